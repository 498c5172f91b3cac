package obnonia.qlmobile.model;

public class NewStockHint {
	
	public String code;
	public String sgdm;                         //申购代码
	public String sgrq;                          //申购日期, 格式为YYYYMMDD
	public String zqmc;                 //证券名称
	public String zql;                  //中签率
	public int sgzt;                           //  申购状态
	public String djzj;                         //冻结资金
	public String ssrq;                  //  上市日期
	public String syl;
	public String wsfxsl;   //未上市发行数量
	public String fxsl;                  //发行数量
	public String fxjg;                   //发行价格
	public int market;                        //市场
	

}
