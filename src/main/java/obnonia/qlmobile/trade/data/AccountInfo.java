/*
 * Holds one trading account's data as parsed from MDBF record sets. Each Set method clears one
 * list (or, for SetAccountInfo, a group of scalar fields) and refills it by moving to each record
 * with Goto and copying numbered fields into a new inner-class object. The lookup helpers then
 * scan those lists in order and return the first match or a default, so they see data only after
 * the matching setter has run. Calling a setter again replaces its list rather than adding to it.
 */
package obnonia.qlmobile.trade.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.STD;

public class AccountInfo
{
	public int ServiceType = 0;
	/**
	 * Fee rules rebuilt by SetFeeInfo, one TradeFeeCal.stFeeInfo per record.
	 */
	public ArrayList<TradeFeeCal.stFeeInfo> stFee = new ArrayList<TradeFeeCal.stFeeInfo>();
	public String Service_type_name;//服务类型名称
	public String ZJZH = new String();
	public String NAME = new String();
	/**
	 * SetAccountInfo never assigns this, so it must be set directly; every Fund_Trade_Request
	 * method sends it as field 2.
	 */
	public String PassWord = new String(); //用户登录密码
	public String DLPassWord = new String(); //用户的交易代理密码
	public String YYBDM = new String();
	public String YYB_name;//营业部名称
	public String IDCARD = new String();//身份证号码
	public String Address = new String();//地址
	public String PostCode = new String();//邮政编码
	public String EMail = new String();
	public String Phone = new String();//电话
	public String Mobile = new String();//手机号码
	public int NeedTradePassword; //是否需要交易密码
	public int FirstLogin; //是否首次登录
	public int IsLoginSuccessFlag;//是否登录成功
	public String QS_Passport;//券商的通行证
	public String QL_Passport;//平台的通行证
	public String Trade_Date = new String();
	/**
	 * StockHolderNum, StockNum and BankNum are set at the end of their setters to that call's
	 * record count; moneyInfo and the fund lists have no such counter.
	 */
	public int StockHolderNum;
	public int StockNum;
	public int BankNum;
	public ArrayList<MoneyInfo> moneyInfo = new ArrayList<MoneyInfo>();
	public ArrayList<StockHolderInfo> stockHolderInfo = new ArrayList<StockHolderInfo>();
	public ArrayList<StockInfo> stockInfo = new ArrayList<StockInfo>();
	public ArrayList<BankInfo> bankInfo = new ArrayList<BankInfo>();
	/**
	 * Maps each bank name (yhmc) to the currency names (hbmc) of its bank records, in record
	 * order; filled only by SetBankInfo.
	 */
	public Map<String,ArrayList<String>> mapBankMoney=new HashMap<String,ArrayList<String>>();
	public ArrayList<OFAccountInfo> OFAccountInfo = new ArrayList<OFAccountInfo>();
	public ArrayList<OFundInfo> OFundInfo = new ArrayList<OFundInfo>();
	
	/**
	 * One entry per currency record from SetMoneyInfo; getAvailableMoney matches on hbdm.
	 */
	public class MoneyInfo{
		public String hbmc = new String();
		public int hbdm;
		public String zjye = new String();
		public String kyzj = new String();
		public String zzc = new String();
		public String zsz = new String();
		public String djzj = new String();
		public String jsye = new String();
		public String xyed = new String();
		public String ajjz = new String();
		public String qsszjz = new String();
		public String kqzj = new String();
	};
	
	/**
	 * One entry per record from SetStockHolderInfo; getAccount matches on jysc and returns gdzh.
	 */
	public class StockHolderInfo{
		public String gdzh = new String();
		public int jysc;
		public int hbdm;
	};
	
	/**
	 * Returns the gdzh of the first holder whose jysc equals market, or "" when none matches or
	 * nothing has been loaded.
	 */
	public String getAccount(int market)
	{
		// Bounded by StockHolderNum, which SetStockHolderInfo sets to the list size, so it must be
		// called before this lookup.
		for (int i = 0; i < StockHolderNum; i ++)					
		{
			if (market == stockHolderInfo.get(i).jysc)
			{
				return stockHolderInfo.get(i).gdzh;
			}
		}
		return "";
	}
	
	/**
	 * zqye, kyye, wssye, sskyyekz, hbdm and dqygs are read as ints, and every other field keeps
	 * the string form of its record field.
	 */
	public class StockInfo{
		public String mrcb = new String();
		public String ykbl = new String();
		public String scmc = new String();
		public int jysc;
		public String zqdm = new String();	//证券代码
		public String zqmc = new String();	//证券名称
		public int zqye;	//证券余额
		public int kyye;	//可用余额
		public String ccjj = new String();
		public String zxj = new String();
		public String sszqsz = new String();
		public String fdyk = new String();
		public String mrdj = new String();
		public String mcdj = new String();
		public String ycdj = new String();
		public int wssye;
		public String wssjg = new String();	// 未税实际盈亏
		public String wsssz = new String();	// 未税实际市值
		public String ccbl = new String();
		public String cbj = new String();
		public int sskyyekz;
		public int hbdm;
		public String hbmc = new String();
		public String ysxyk = new String(); //预算信用卡
		public int dqygs;
	};
	
	/**
	 * The flag and length fields are copied as ints exactly as read, and nothing here interprets
	 * them.
	 */
	public class BankInfo{
		public String yhbm = new String();
		public String yhmc = new String();
		public String yhzh = new String();
		public int hbdm;
		public String hbmc = new String();
		public int cxmm_flag;
		public int qsmm_flag;
		public int qzy_zjmm_flag;
		public int qzy_yhmm_flag;
		public int yzq_zjmm_flag;
		public int yzq_yhmm_flag;
		public int xgyhmm_flag;
		public int yhmmcd;
		public int cxzzjg_flag;
	};

	/**
	 * One entry per record from setOFAccountInfo, looked up by TACode in getOFAccount.
	 */
	public class OFAccountInfo
	{
		public String OFAccount = new String();
		public String TACode = new String();
		public String TAName = new String(); 
	}
	
	/**
	 * One entry per record from SetOFundInfo, looked up by zqdm in getOFundKYFE.
	 */
	public class OFundInfo
	{
		public String zqdm = new String();
		public String zqmc = new String();
		public String sjfe = new String();
		public String kyfe = new String();
		public String ccjj = new String();
		public String zrjz = new String();
		public String jjsz = new String();
		public String fdyk = new String();
		public String cbj = new String();
		public String mrcb = new String();
		public String jjgs = new String();
		public String jjgsmc = new String();
		public int fhfs;
		public String jjzh = new String();
	}
	
	/**
	 * Reads only the first record; any later records are ignored. Each field is assigned outright,
	 * so values from an earlier call are overwritten.
	 */
	public void SetAccountInfo(MDBF dbf)
	{
		dbf.GotoFirst();
		this.ZJZH = dbf.GetFieldValueString(1);			    
		this.NAME = dbf.GetFieldValueString(23);
		this.YYBDM = dbf.GetFieldValueString(4);
		this.NeedTradePassword = dbf.GetFieldValueINT(34);
		this.FirstLogin = dbf.GetFieldValueINT(35);
		this.Trade_Date = dbf.GetFieldValueString(21);
		this.ServiceType = dbf.GetFieldValueINT(36);
		this.IDCARD = dbf.GetFieldValueString(28);//身份证号码
		this.Address= dbf.GetFieldValueString(29);//地址
		this.PostCode= dbf.GetFieldValueString(30);//邮政编码
		this.EMail= dbf.GetFieldValueString(31);
		this.Phone= dbf.GetFieldValueString(32);//电话
		this.Mobile= dbf.GetFieldValueString(33);//手机号码
		this.YYB_name=dbf.GetFieldValueString(37);//营业部名称
		this.Service_type_name=dbf.GetFieldValueString(42);//服务类型名称
		this.IsLoginSuccessFlag=dbf.GetFieldValueINT(38);//是否登陆成功
		this.QS_Passport=dbf.GetFieldValueString(40);//券商通行证
		this.QL_Passport=dbf.GetFieldValueString(39);//平台通行证
		// Logs only true or false for whether each passport is present and non-empty, not the
		// passport text.
		Log.i("tag", "券商通行证:"+(this.QS_Passport != null && this.QS_Passport.length() > 0));
		Log.i("tag", "星河通行证:"+(this.QL_Passport != null && this.QL_Passport.length() > 0));
	}
	
	/**
	 * Replaces the holder list with one entry per record, in record order.
	 */
	public void SetStockHolderInfo(MDBF dbf)
	{
		stockHolderInfo.clear();

		int num = dbf.GetRecNum();

		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			StockHolderInfo si = new StockHolderInfo();
			si.gdzh = dbf.GetFieldValueString(5);			    
			si.jysc = dbf.GetFieldValueINT(7);
			si.hbdm = dbf.GetFieldValueINT(6);
			stockHolderInfo.add(si);
		}
		// Set after the loop so getAccount's bound equals the number of entries just added.
		StockHolderNum = num;
	}

	
	/**
	 * Rebuilds bankInfo and mapBankMoney together, so both are cleared first to keep them in step.
	 */
	public void SetBankInfo(MDBF dbf)
	{
		bankInfo.clear();
		mapBankMoney.clear();

		int num = dbf.GetRecNum();
		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			BankInfo bi = new BankInfo();
			bi.yhbm = dbf.GetFieldValueString(20);
			bi.yhmc = dbf.GetFieldValueString(21);
			bi.yhzh = dbf.GetFieldValueString(22);
			bi.hbdm = dbf.GetFieldValueINT(6);
			bi.hbmc = dbf.GetFieldValueString(15);
			bi.cxmm_flag = dbf.GetFieldValueINT(23);
			bi.qsmm_flag = dbf.GetFieldValueINT(42);
			bi.qzy_zjmm_flag = dbf.GetFieldValueINT(24);
			bi.qzy_yhmm_flag = dbf.GetFieldValueINT(25);
			bi.yzq_zjmm_flag = dbf.GetFieldValueINT(26);
			bi.yzq_yhmm_flag = dbf.GetFieldValueINT(27);
			bi.xgyhmm_flag = dbf.GetFieldValueINT(28);
			bi.yhmmcd = dbf.GetFieldValueINT(29);
			bi.cxzzjg_flag = dbf.GetFieldValueINT(30);
			// Runs once per record, so the same count is logged num times.
			Log.d("BankInfo", "count = " + num);
			Log.d("BankInfo", bi.yhbm + ", " + bi.yhmc + ", " + bi.yhzh + ", " + bi.hbdm + ", " 
			+ bi.hbmc + ", " + bi.cxmm_flag+ ", " + bi.qsmm_flag+ ", " + bi.qzy_zjmm_flag + ", " 
			+ bi.qzy_yhmm_flag + ", " + bi.yzq_zjmm_flag + ", " + bi.yzq_yhmm_flag + ", "
			+ bi.xgyhmm_flag + ", " + bi.yhmmcd + ", " + bi.cxzzjg_flag);
			bankInfo.add(bi);
			// Groups by bank name: records (A, x), (A, y), (B, x) give {A: [x, y], B: [x]}. Two
			// records with the same bank and currency add that currency twice.
			ArrayList<String> ary = mapBankMoney.get(bi.yhmc);
			if(ary != null){
				ary.add(bi.hbmc);
			}else{
				ArrayList<String> ary1 = new ArrayList<String>();
				ary1.add(bi.hbmc);
				mapBankMoney.put(bi.yhmc, ary1);
			}
		}

		BankNum = num;
	}
	
	/**
	 * Replaces moneyInfo with one entry per currency record. No counter is updated here.
	 */
	public void SetMoneyInfo(MDBF dbf)
	{
		moneyInfo.clear();

		int num = dbf.GetRecNum();
		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			MoneyInfo mi = new MoneyInfo();
			mi.hbdm = dbf.GetFieldValueINT(6);
			mi.hbmc = dbf.GetFieldValueString(15);
			mi.zjye = dbf.GetFieldValueString(20);
			mi.kyzj = dbf.GetFieldValueString(21);
			mi.zzc = dbf.GetFieldValueString(22);
			mi.zsz = dbf.GetFieldValueString(23);
			mi.djzj = dbf.GetFieldValueString(24);
			mi.jsye = dbf.GetFieldValueString(25);
			mi.xyed = dbf.GetFieldValueString(26);
			mi.ajjz = dbf.GetFieldValueString(27);
			mi.qsszjz = dbf.GetFieldValueString(28);
			mi.kqzj = dbf.GetFieldValueString(29);
			moneyInfo.add(mi);
		}
	}

	//查询对应币种可用资金
	public String getAvailableMoney(int mtype)
	{
		// Returns the kyzj of the first entry whose hbdm equals mtype, or "" if none does.
		String value="";
		for(int i=0;i<moneyInfo.size();i++)
		{
			 MoneyInfo mi=moneyInfo.get(i);
			 if(mi.hbdm==mtype)
			 {
				 value=mi.kyzj;
				 break;
			 }
		}
		return value;
	}

	/**
	 * Replaces stockInfo with one entry per position record and sets StockNum to the count.
	 */
	public void SetStockInfo(MDBF dbf)
	{
		stockInfo.clear();

		int num = dbf.GetRecNum();
		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			StockInfo si = new StockInfo();
			si.jysc = dbf.GetFieldValueINT(7);
			si.scmc = dbf.GetFieldValueString(17);
			si.zqdm = dbf.GetFieldValueString(8);
			si.zqmc = dbf.GetFieldValueString(9);
			si.zqye = dbf.GetFieldValueINT(21);
			si.kyye = dbf.GetFieldValueINT(22);
			si.ccjj = dbf.GetFieldValueString(23);
			si.zxj = dbf.GetFieldValueString(24);
			si.sszqsz = dbf.GetFieldValueString(25);
			si.fdyk = dbf.GetFieldValueString(26);
			si.mrdj = dbf.GetFieldValueString(27);
			si.mcdj = dbf.GetFieldValueString(28);
			si.ycdj = dbf.GetFieldValueString(29);
			si.wssye = dbf.GetFieldValueINT(30);
			si.wssjg = dbf.GetFieldValueString(31);
			si.wsssz = dbf.GetFieldValueString(32);
			si.ccbl = dbf.GetFieldValueString(33);
			si.cbj = dbf.GetFieldValueString(34);//成本价
			si.sskyyekz = dbf.GetFieldValueINT(35);
			si.hbdm = dbf.GetFieldValueINT(6);
			si.hbmc = dbf.GetFieldValueString(15);
			si.ysxyk=dbf.GetFieldValueString(36);//预算信用卡
			si.dqygs = dbf.GetFieldValueINT(37);
			si.mrcb = dbf.GetFieldValueString(38);
			si.ykbl = dbf.GetFieldValueString(39);
			//处理股票价格
			String temp=si.zxj;
			// Only zxj and cbj go through STD.ValueString with argument 3. The other price
			// strings, such as ccjj and mrcb, are stored as read.
			si.zxj=STD.ValueString(temp, 3);
			temp=si.cbj;
			si.cbj=STD.ValueString(temp, 3);
			stockInfo.add(si);
		}
		StockNum = num;
	
	}

	
	//手续费 stFee
	public void SetFeeInfo(MDBF dbf)
	{
		// Replaces the fee list. Each record becomes one stFeeInfo built from exchange, currency,
		// direction, rate, max, min and name.
		stFee.clear();

		int num = dbf.GetRecNum();
		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			String strSFBL = dbf.GetFieldValueString(22);		// 手续费比例
			String strZDSF = dbf.GetFieldValueString(23);		// 最高收费
			String strZXSF = dbf.GetFieldValueString(24);		// 最小收费
			
			// A blank field becomes "0" so Double.valueOf gets a number: "" turns into "0" and
			// then 0.0. Any other non-numeric text still throws NumberFormatException.
			if( strSFBL.length() <= 0 )
				strSFBL = "0";
			if( strZDSF.length() <= 0 )
				strZDSF = "0";
			if( strZXSF.length() <= 0 )
				strZXSF = "0";
			
			// The int fields are widened to long to match the stFeeInfo constructor.
			long lExchangeNum = dbf.GetFieldValueINT(7);
			long lMoneyType   = dbf.GetFieldValueINT(6);
			long BSType       = dbf.GetFieldValueINT(21);		// 买卖方向
			double dFeeRate = Double.valueOf(strSFBL).doubleValue();
			double MaxFee   = Double.valueOf(strZDSF).doubleValue();
			double MinFee   = Double.valueOf(strZXSF).doubleValue();
			String szFeeName = dbf.GetFieldValueString(20);		// 费用名称

			TradeFeeCal.stFeeInfo si = new TradeFeeCal.stFeeInfo(
					lExchangeNum, 
					lMoneyType, 
					BSType, 
					dFeeRate, 
					MaxFee, 
					MinFee, 
					szFeeName );										
			stFee.add(si);
		}
	}
	
	/**
	 * Replaces the fund-account list with one entry per record. The TA code and name come from
	 * fields 30 and 31.
	 */
	public void setOFAccountInfo(MDBF dbf)
	{
		OFAccountInfo.clear();

		int num = dbf.GetRecNum();
		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			OFAccountInfo si = new OFAccountInfo();
			si.OFAccount = dbf.GetFieldValueString(20);	//获取基金帐号
			si.TACode = dbf.GetFieldValueString(30);	//获取TA代码
			si.TAName = dbf.GetFieldValueString(31);	//获取TA名称
			OFAccountInfo.add(si);
		}
	}

	/**
	 * Returns the OFAccount of the first entry whose TACode equals the argument exactly (compareTo
	 * == 0), or "" if none matches.
	 */
	public String getOFAccount(String TACode)
	{
		String ofAccount = "";
		for(int i=0;i<OFAccountInfo.size(); i++)
		{
			if (OFAccountInfo.get(i).TACode.compareTo(TACode) == 0)
			{
				ofAccount = OFAccountInfo.get(i).OFAccount;
				break;
			}
		}
		return ofAccount;
	}
	
	/**
	 * Replaces the fund-holding list with one entry per record. fhfs is the only int field.
	 */
	public void SetOFundInfo(MDBF dbf)
	{
		OFundInfo.clear();

		int num = dbf.GetRecNum();
		for(int i = 0; i < num; i++)
		{
			dbf.Goto(i);
			OFundInfo si = new OFundInfo();
			si.jjzh = dbf.GetFieldValueString(20);
			si.sjfe = dbf.GetFieldValueString(38);
			si.kyfe = dbf.GetFieldValueString(39);
			si.zqdm = dbf.GetFieldValueString(8);
			si.zqmc = dbf.GetFieldValueString(9);
			si.ccjj = dbf.GetFieldValueString(40);
			si.zrjz = dbf.GetFieldValueString(41);
			si.jjsz = dbf.GetFieldValueString(42);
			si.fdyk = dbf.GetFieldValueString(43);
			si.cbj = dbf.GetFieldValueString(44);
			si.mrcb = dbf.GetFieldValueString(45);
			si.jjgs = dbf.GetFieldValueString(30);
			si.jjgsmc = dbf.GetFieldValueString(31);
			si.fhfs = dbf.GetFieldValueINT(29);
			OFundInfo.add(si);
		}
	}

	/**
	 * Returns the kyfe of the first holding whose zqdm equals the argument exactly.
	 */
	public String getOFundKYFE(String zqdm){
		// The default here is "0", unlike the "" returned by the other lookups, so a caller sees a
		// missing fund as zero shares.
		String kyfe = "0";
		int i;
		for(i = 0; i < OFundInfo.size(); i++){
			if(OFundInfo.get(i).zqdm.compareTo(zqdm) == 0){
				kyfe = OFundInfo.get(i).kyfe;
				break;
			}
		}
		return kyfe;
	}
	
}
