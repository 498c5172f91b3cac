/*
 * Holds seven public string fields and defines no methods.
 */
package obnonia.qlmobile.model;

/** 客服中心信息数据基类*/
public class ZXXX {
	
	public String hfnr;
	
	public String title;
	public String time;
	public String date;
	public String content;
	
	public String hfrq;
	public String hfsj;
	
}
