/*
 * Builds the request packets for trading on this account. Each override fills a fresh MDBF with
 * numbered fields and passes it to the inherited AddRequest under main code 146 and a sub-code per
 * operation, then returns the int that AddRequest gives back. The account number, trade password
 * and login password are read from mMyApp.m_AccountInfo each time a method runs, so whatever that
 * object holds then is what gets sent. Field numbers only mean something within one sub-code: the
 * same number carries different values in different requests, so check the numbering before
 * copying a field from one method to another.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;

/**
 * Every builder here except Request_ChangePsw sends the login password in field 16 next to the
 * account in field 1. Several queries send field 16 without the trade password in field 2.
 */
public class HK_Trade_Request extends Trade_Request {

	public HK_Trade_Request(QLMobile app) {
		super(app);
	}

	@Override
	public int Request_QueryMoney() {
		// Takes no parameters: the request is identified only by sub-code 2 and the three
		// credential fields.
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);

		return AddRequest(146, 2, mdbf);
	}

	/**
	 * 获取持股查询的DBF请求包
	 */
	@Override
	public int Request_QueryStock(String gddm, int zqsc) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		// Field 7 gets the fixed value 9, the same constant Request_QueryHoldStock sends in field
		// 7.
		mdbf_request.AddFieldINT(7, 9);
		mdbf_request.AddFieldString(8, gddm);

		// A fixed byte array ending in a zero byte is sent as field 0 through the byte[] overload
		// of AddFieldString. It is built anew on each call and does not depend on any argument.
		byte[] tt = new byte[]{'\t','\7','\37','\25','\31','\6','\42','\62','\50','\43','\17','\0'};
		mdbf_request.AddFieldString(0, tt);

		return AddRequest(146, 20, mdbf_request);
	}

	/**
	 * 当日成交
	 * 
	 * @param startPos
	 *            起始位置
	 * @param requestNum
	 *            请求个数
	 * @return
	 */
	@Override
	public int Request_QueryBargain(int startPos, int requestNum) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		// startPos and requestNum page through the result in fields 11 and 12. Every paged request
		// in this class uses this same pair of field numbers.
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);

		return AddRequest(146, 3, mdbf_request);
	}

	/**
	 * 历史成交
	 * 
	 * @param startPos
	 *            起始位置
	 * @param requestNum
	 *            请求记录个数
	 * @param qsrq
	 *            起始日期
	 * @param zzrq
	 *            终止日期
	 * @return
	 */
	@Override
	public int Request_QueryHistoryBargain(int startPos, int requestNum,
			String qsrq, String zzrq) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);
		// The start and end dates are sent as given in fields 31 and 32, with no format check and
		// no check that qsrq comes before zzrq.
		mdbf_request.AddFieldString(31, qsrq);
		mdbf_request.AddFieldString(32, zzrq);

		return AddRequest(146, 4, mdbf_request);
	}

	/**
	 * 查询持仓信息
	 * 
	 * @param startPos
	 *            起始位置
	 * @param requestNum
	 *            请求个数
	 * @return
	 */
	@Override
	public int Request_QueryHoldStock(int startPos, int requestNum) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		// Unlike Request_QueryBargain, this packet leaves out the trade password (field 2) and
		// carries the fixed 9 in field 7.
		mdbf_request.AddFieldINT(7, 9);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);

		return AddRequest(146, 10, mdbf_request);
	}

	/**
	 * 获取最大值
	 * 
	 * @param gddm
	 *            股东代码
	 * @param zqsc
	 *            证券市场
	 * @param zqdm
	 *            证券代码
	 * @param price
	 *            价格
	 * @param mmlb
	 *            买卖类别
	 * @param hbdm
	 *            货币代码
	 * @param LSSwitch
	 *            零股切换标志
	 */
	@Override
	public int Request_QueryMaxNum(String gddm, int zqsc, String zqdm,
			String price, int mmlb, int hbdm, int LSSwitch) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		mdbf_request.AddFieldString(5, gddm);
		mdbf_request.AddFieldINT(7, zqsc);
		mdbf_request.AddFieldString(8, zqdm);
		// In this request the price is field 20 and the buy/sell type is field 21.
		// Request_Entrust_HK and Request_ChangeEntrust instead put the type in 20, the quantity in
		// 21 and the price in 22.
		mdbf_request.AddFieldString(20, price);
		mdbf_request.AddFieldINT(21, mmlb);
		mdbf_request.AddFieldINT(6, hbdm);
		// Example: LSSwitch 0 adds field 30 with value 0, while LSSwitch -1 leaves field 30 out of
		// the packet entirely.
		if (LSSwitch != -1) // -1 时不上送零股切换标志
			mdbf_request.AddFieldINT(30, LSSwitch);

		return AddRequest(146, 26, mdbf_request);
	}

	/**
	 * 委托后的数据请求包
	 * 
	 * @param mmlb
	 *            买卖类别
	 * @param zqdm
	 *            证券代码
	 * @param price
	 *            委托价格
	 * @param wtsl
	 *            委托数量
	 * @param zqsc
	 *            证券市场
	 * @param LSSwitch
	 *            零股切换标志
	 */
	@Override
	public int Request_Entrust_HK(int mmlb, String zqdm, String price, int wtsl,
			int zqsc, int LSSwitch) {
		MDBF mdbf_request = new MDBF();

		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		// The shareholder code is not a parameter: it is looked up with getAccount(9), and
		// whatever that lookup returns is sent as field 5.
		String gddm = mMyApp.m_AccountInfo.getAccount(9);

		mdbf_request.AddFieldString(5, gddm);
		mdbf_request.AddFieldINT(20, mmlb);
		mdbf_request.AddFieldString(8, zqdm);
		mdbf_request.AddFieldINT(21, wtsl);
		mdbf_request.AddFieldString(22, price);
		mdbf_request.AddFieldINT(7, zqsc);
		// Field 23 is added for every LSSwitch value, -1 included, unlike the optional field 30 in
		// Request_QueryMaxNum.
		mdbf_request.AddFieldINT(23, LSSwitch);

		return AddRequest(146, 32, mdbf_request);
	}

	@Override
	public int Request_DisEntrust(String gddm, String wth, String wtsj,
			String zqdm, int zqsc, int mmlb, int wtsl, String wtjg, int LSSwitch) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		// The cancel request names the order by shareholder code (5) and order number (10). Its
		// numbering differs from the entrust request: type in 25, quantity in 22, price string in
		// 23 and switch in 24.
		mdbf_request.AddFieldINT(7, zqsc);
		mdbf_request.AddFieldString(5, gddm);
		mdbf_request.AddFieldString(10, wth);

		mdbf_request.AddFieldString(8, zqdm);

		mdbf_request.AddFieldINT(25, mmlb);
		mdbf_request.AddFieldINT(22, wtsl);
		mdbf_request.AddFieldString(23, wtjg);
		mdbf_request.AddFieldINT(24, LSSwitch);

		return AddRequest(146, 28, mdbf_request);
	}

	/**
	 * 港股改单
	 */
	@Override
	public int Request_ChangeEntrust(String wth, String zqdm, String price,
			int wtsl, int mmlb) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		// The order to amend is addressed by its number in field 10. Price (22), quantity (21) and
		// type (20) use the same numbers as Request_Entrust_HK, but neither shareholder code nor
		// market is sent.
		mdbf_request.AddFieldString(10, wth);
		mdbf_request.AddFieldString(8, zqdm);
		mdbf_request.AddFieldString(22, price);
		mdbf_request.AddFieldINT(21, wtsl);
		mdbf_request.AddFieldINT(20, mmlb);
		return AddRequest(146, 31, mdbf_request);
	}

	@Override
	public int Request_QueryBargainMerge(int startPos, int requestNum,
			String qsrq, String zzrq) {
		// Uses the same paging and date fields (11, 12, 31, 32) as Request_QueryHistoryBargain,
		// but sends no trade password and uses sub-code 11.
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);
		mdbf_request.AddFieldString(31, qsrq);
		mdbf_request.AddFieldString(32, zzrq);

		return AddRequest(146, 11, mdbf_request);
	}

	/**
	 * 港股查询最新新闻
	 */
	@Override
	public int Request_QuerySList(int startPos, int requestNum, String qsrq,
			String zzrq) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);
		// Here the dates go into fields 20 and 21, not 31 and 32 as in the bargain history
		// queries. Request_QueryMList builds an identical packet and differs only in sub-code 13.
		mdbf_request.AddFieldString(20, qsrq);
		mdbf_request.AddFieldString(21, zzrq);
		return AddRequest(146, 12, mdbf_request);
	}

	/**
	 * 港股查历史新闻
	 */
	@Override
	public int Request_QueryMList(int startPos, int requestNum, String qsrq,
			String zzrq) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);
		mdbf_request.AddFieldString(20, qsrq);
		mdbf_request.AddFieldString(21, zzrq);
		return AddRequest(146, 13, mdbf_request);
	}

	/**
	 * 港股改密码
	 */
	@Override
	public int Request_ChangePsw(String mm, String xmm, String jym,
			String xjym) {
		MDBF mdbf = new MDBF();
		// Carries the account plus the old and new values of both passwords, all taken from the
		// arguments. Neither stored password from m_AccountInfo is added, and nothing checks that
		// the old and new values differ.
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field [20]:旧等陆密码
		mdbf.AddFieldString(20, mm);
		// Field [21]:新等陆密码
		mdbf.AddFieldString(21, xmm);
		// Field [22]:旧交易密码
		mdbf.AddFieldString(22, jym);
		// Field [23]:新交易密码
		mdbf.AddFieldString(23, xjym);
		return AddRequest(146,30, mdbf);
	}
	
	/**
	 * 手续费设置查询
	 */
	@Override
	public int Request_QueryExpense() {
		MDBF mdbf = new MDBF();
		// Sends only the account and login password, with no paging or date fields.
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field [16]:等陆密码
		mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		return AddRequest(146,34, mdbf);
	}

}
