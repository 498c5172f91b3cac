/*
 * Builds fund-trading requests for the network layer. Each static method creates a fresh MDBF,
 * puts account.ZJZH in field 1 and account.PassWord in field 2, adds its own arguments under fixed
 * field numbers, and passes the record to netClass.AddRequest with main code 146 and a subcode
 * unique to that method. The int that AddRequest returns is passed straight back to the caller.
 * None of the methods keeps any state, so calls are independent, but account.PassWord must be set
 * beforehand because AccountInfo.SetAccountInfo never fills it.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.data.MDBF;

public class Fund_Trade_Request
{
	/**
	 * The private constructor stops instances from being created, so the class is used only
	 * through its static methods.
	 */
	private Fund_Trade_Request(){};
	
	/**
	 * Subcode 50. Besides the caller's arguments, field 7 is always set to the constant 7.
	 */
	public static int Request_Entrust(Trade_Request netClass, AccountInfo account, String jjzh, String zqdm, int mmlb,
			String wtsl, String wtjg, String jjgsdm, int sffs, int shbz)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldINT(7, 7);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldINT(21, mmlb);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(22, wtsl);
		mdbf.AddFieldString(23, wtjg);
		mdbf.AddFieldINT(25, shbz);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldINT(28, sffs);
		return netClass.AddRequest(146, 50, mdbf);
	}
	
	/**
	 * Subcode 51. The order to cancel is given by wtbh in field 10 and wtrq in field 33.
	 */
	public static int Request_DisEntrust(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm,
			String zqdm, String wtrq, String wtbh)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(10, wtbh);
		mdbf.AddFieldString(33, wtrq);
		return netClass.AddRequest(146, 51, mdbf);
	}
	
	/**
	 * Subcode 52. Sends fhfs in field 29 and sffs in field 28, the same field numbers
	 * Request_Entrust uses for its sffs.
	 */
	public static int Request_SetBonus(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm,
			String zqdm, int fhfs, int sffs)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldINT(29, fhfs);
		mdbf.AddFieldINT(28, sffs);
		return netClass.AddRequest(146, 52, mdbf);
	}
	
	/**
	 * Subcode 53. zhdm and zhfe go in fields 34 and 35.
	 */
	public static int Request_ExChange(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm,
			String zqdm, String zhdm, String zhfe)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(34, zhdm);
		mdbf.AddFieldString(35, zhfe);
		return netClass.AddRequest(146, 53, mdbf);
	}
	
	/**
	 * Subcode 54. cxfhfs goes in field 36.
	 */
	public static int Request_QueryHold(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm,
			String zqdm, int cxfhfs)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldINT(36, cxfhfs);
		return netClass.AddRequest(146, 54, mdbf);
	}
	
	/**
	 * Subcodes 55 (here) and 62 (Request_QueryDisEntrust) send the same fields and differ only in
	 * subcode.
	 */
	public static int Request_QueryEntrust(Trade_Request netClass, AccountInfo account, String jjzh, 
			String jjgsdm, String zqdm, String htbh)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(10, htbh);
		return netClass.AddRequest(146, 55, mdbf);
	}
	
	public static int Request_QueryDisEntrust(Trade_Request netClass, AccountInfo account, String jjzh, 
			String jjgsdm, String zqdm, String htbh)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(10, htbh);
		return netClass.AddRequest(146, 62, mdbf);
	}
	
	/**
	 * Subcode 56. Adds start and end as strings in fields 56 and 57; Request_QueryBargain uses the
	 * same two fields under subcode 57.
	 */
	public static int Request_QueryHisEntrust(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm,
			String zqdm, String htbh, String start, String end)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(10, htbh);
		mdbf.AddFieldString(56, start);
		mdbf.AddFieldString(57, end);
		return netClass.AddRequest(146, 56, mdbf);
	}
	
	public static int Request_QueryBargain(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm,
			String zqdm, String start, String end)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(56, start);
		mdbf.AddFieldString(57, end);
		return netClass.AddRequest(146, 57, mdbf);
	}
	
	/**
	 * Subcode 58. Sends only the two account fields.
	 */
	public static int Request_QueryAccount(Trade_Request netClass, AccountInfo account)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		return netClass.AddRequest(146, 58, mdbf);
	}
	
	public static int Request_QueryCode(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm, 
			String zqdm, int start, int num)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(8, zqdm);
		// The paging fields are added only when num is positive. For example, num = 0 leaves both
		// out, and start is then ignored.
		if( num > 0 ){
			mdbf.AddFieldINT(11, start);
			mdbf.AddFieldINT(12, num);
		}
		return netClass.AddRequest(146, 59, mdbf);
	}
	
	public static int Request_QueryCompany(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		return netClass.AddRequest(146, 60, mdbf);
	}
	
	/**
	 * Subcode 61. The personal details go in fields 79 to 90, with Sex as the only int among them.
	 */
	public static int Request_OpenAccount(Trade_Request netClass, AccountInfo account, String jjzh, String jjgsdm, 
			String ClientName, String CertType, String CertNO, int Sex, String Address, String Zip, 
			String Email, String Phone, String WorkPhone, String HomePhone, String Mobile,
			String Fax)
	{
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, account.ZJZH);
		mdbf.AddFieldString(2, account.PassWord);
		mdbf.AddFieldString(20, jjzh);
		mdbf.AddFieldString(30, jjgsdm);
		mdbf.AddFieldString(79, ClientName);
		mdbf.AddFieldString(80, CertType);
		mdbf.AddFieldString(81, CertNO);
		mdbf.AddFieldINT(82, Sex);
		mdbf.AddFieldString(83, Address);
		mdbf.AddFieldString(84, Zip);
		mdbf.AddFieldString(85, Email);
		mdbf.AddFieldString(86, Phone);
		mdbf.AddFieldString(87, WorkPhone);
		mdbf.AddFieldString(88, HomePhone);
		mdbf.AddFieldString(89, Mobile);
		mdbf.AddFieldString(90, Fax);
		return netClass.AddRequest(146, 61, mdbf);
	}
};
