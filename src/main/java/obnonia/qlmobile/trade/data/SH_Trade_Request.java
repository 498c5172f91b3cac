/*
 * Builds trade request packets for the account held in mMyApp.m_AccountInfo. Each override fills a
 * new MDBF with numbered fields and passes it to the inherited AddRequest under main code 146 and
 * a sub-code per operation, returning the int AddRequest yields. Besides ordinary queries and
 * orders it covers bank-securities transfers (sub-codes 40 to 44), new-share subscription and its
 * cancellation (103, 102), and repo reporting and cancellation (100, 101). The credentials are the
 * account (field 1) and, in all but Request_QueryHoldStock, the trade password (field 2); no login
 * password is sent in field 16.
 */
package obnonia.qlmobile.trade.data;

import android.util.Log;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;

/**
 * For the same-named methods this class uses the same sub-codes 2, 3, 4, 10, 20, 26 and 28 as
 * HK_Trade_Request, but fills them with different field sets.
 */
public class SH_Trade_Request extends Trade_Request {

    public SH_Trade_Request(QLMobile app) {
	super(app);
    }
    @Override
    public int Request_QueryMoney() {
	MDBF mdbf = new MDBF();
	mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	return AddRequest(146, 2, mdbf);
    }

    @Override
    public int Request_QueryStock(String gddm, int zqsc) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldString(8, gddm);
	// An empty byte array is sent as field 0, where HK_Trade_Request sends a fixed non-empty
	// array. The same empty field 0 ends the stock, entrust, bargain, history, list and hold-stock
	// queries, but none of the order, password, transfer or repo requests.
	mdbf_request.AddFieldString(0, new byte[]{});
	return AddRequest(146, 20, mdbf_request);
    }

    @Override
    public int Request_QueryEntrust(int startPos, int requestNum) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	// This is the paging pair: field 11 is the start position and field 12 the number of records
	// wanted. Every paged request here uses it, Request103 and Request102 included.
	mdbf_request.AddFieldINT(11, startPos);
	mdbf_request.AddFieldINT(12, requestNum);
	mdbf_request.AddFieldString(0, new byte[]{});
	return AddRequest(146, 5, mdbf_request);
    }
    
    @Override
    public int Request_QueryBargain(int startPos, int requestNum) {
	MDBF mdbf_request = new MDBF();
	// Field[1]资金账号
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldINT(11, startPos);
	mdbf_request.AddFieldINT(12, requestNum);
	mdbf_request.AddFieldString(0, new byte[]{});
	return AddRequest(146, 3, mdbf_request);
    }

    @Override
    public int Request_QueryHistoryBargain(int startPos, int requestNum,
	    String qsrq, String zzrq) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldINT(11, startPos);
	mdbf_request.AddFieldINT(12, requestNum);
	// The dates use fields 31 and 32, the same numbering as the HK history query.
	mdbf_request.AddFieldString(31, qsrq);
	mdbf_request.AddFieldString(32, zzrq);
	mdbf_request.AddFieldString(0, new byte[]{});
	return AddRequest(146, 4, mdbf_request);
    }
     
    @Override
    public int Request_QueryMList(int startPos, int requestNum, String qsrq,
	    String zzrq) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldINT(11, startPos);
	mdbf_request.AddFieldINT(12, requestNum);
	// The dates go into fields 33 and 34 and the sub-code is 9. Both differ from the HK list
	// query, which uses fields 20 and 21 and sub-code 13.
	mdbf_request.AddFieldString(33, qsrq);
	mdbf_request.AddFieldString(34, zzrq);
	mdbf_request.AddFieldString(0, new byte[]{});
	return AddRequest(146, 9, mdbf_request);
    }
    @Override
    public int Request_QueryHoldStock(int startPos, int requestNum) {
	MDBF mdbf_request = new MDBF();
	// Only the account is sent as a credential; this is the one request in this class without the
	// trade password.
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldINT(11, startPos);
	mdbf_request.AddFieldINT(12, requestNum);
	mdbf_request.AddFieldString(0, new byte[]{});
	return AddRequest(146, 10, mdbf_request);
    }
    @Override
    public int Request_QueryMaxNum(String gddm, int zqsc, String zqdm,
	    String wtjg, int mmlb, int hbdm, int Nouse) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldString(5, gddm);
	mdbf_request.AddFieldINT(7, zqsc);
	mdbf_request.AddFieldString(8, zqdm);
	// The price is field 20 and the buy/sell type field 21, the same numbers Request_Entrust uses
	// for them.
	mdbf_request.AddFieldString(20, wtjg);
	mdbf_request.AddFieldINT(21, mmlb);
	return AddRequest(146, 26, mdbf_request);
    }

    @Override
    public int Request_Entrust(String gddm, int zqsc, String zqdm, String wtjg,
	    int wtsl, int mmlb) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldString(5, gddm);
	mdbf_request.AddFieldINT(7, zqsc);
	mdbf_request.AddFieldString(8, zqdm);
	mdbf_request.AddFieldString(20, wtjg);
	// The order quantity goes to field 23, between the price in 20 and the type in 21.
	mdbf_request.AddFieldINT(23, wtsl);
	mdbf_request.AddFieldINT(21, mmlb);
	return AddRequest(146, 27, mdbf_request);
    }
    
    @Override
    public int Request_DisEntrust(String gddm, String wth, String wtsj,
	    String zqdm, int zqsc, int mmlb, int wtsl, String wtjg, int LSSwitch) {
	MDBF mdbf_request = new MDBF();
	mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
	mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
	mdbf_request.AddFieldINT(7, zqsc);
	mdbf_request.AddFieldString(5, gddm);
	mdbf_request.AddFieldString(10, wth);
	// Unlike the HK cancel request, the order time wtsj is sent here, in field 21.
	mdbf_request.AddFieldString(21, wtsj);
	mdbf_request.AddFieldString(8, zqdm);
	mdbf_request.AddFieldINT(25, mmlb);
	mdbf_request.AddFieldINT(22, wtsl);
	mdbf_request.AddFieldString(23, wtjg);
	return AddRequest(146, 28, mdbf_request);
    }
    
    /**
	 * 改密码
	 */
    @Override
	public int Request_ChangePsw(String oldPwd, String newPwd, int pwdType) {
		MDBF mdbf = new MDBF();
		// Field[1]资金账号
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// Field [20]:原密码
		mdbf.AddFieldString(20, oldPwd);
		// Field [21]:新密码
		mdbf.AddFieldString(21, newPwd);
		// Field [22]:改密类别
		mdbf.AddFieldINT(22, pwdType);
		// Only the change type is written to the debug log, never oldPwd or newPwd.
		Log.d("Password", "type="+pwdType);
		return AddRequest(146, 25, mdbf);
	}
    /**
     * 查询银行账号
     * @param bankType 银行编码，为空时不上送
     * @return
     */
    @Override
	public int Request_YZZZ_QueryBankAccount(String bankType) {
		MDBF mdbf = new MDBF();
		// Field[1]资金账号
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field[2]密码
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// Field [20]:银行编码
		if (bankType != null && bankType.length() > 0) {
			mdbf.AddFieldString(20, bankType);
		}
		return AddRequest(146, 40, mdbf);
	}
    /**
     * 银证转账
     * @param bankType 	银行编码
     * @param bankAccount       银行账号
     * @param currencyType	货币代码
     * @param tranNum	转账金额
     * @param tranType	转账方向：1外转内（银行转证券），0内转外
     * @param zzpwd   资金密码
     * @param bankPwd   银行密码
     * @return
     */
    @Override
	public int Request_YZZZ_Transfer(String bankType, String bankAccount,
			int currencyType, String tranNum, int tranType, String zzpwd,
			String bankPwd) {
		// Every argument is sent unconditionally, including both passwords in fields 13 and 14.
		// The amount stays a String in field 33, and tranType is passed through as an int without
		// a check that it is 0 or 1.
		MDBF mdbf = new MDBF();
		// Field[1]资金账号
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field[2]密码
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// Field [20]:银行编码
		mdbf.AddFieldString(20, bankType);
		// Field[22]银行账号
		mdbf.AddFieldString(22, bankAccount);
		// Field [6]:货币代码
		mdbf.AddFieldINT(6, currencyType);
		// Field[33]转账金额
		mdbf.AddFieldString(33, tranNum);
		// Field[34]转账方向  1外转内，0内转外
		mdbf.AddFieldINT(34, tranType);
		// Field [13]:资金密码
		mdbf.AddFieldString(13, zzpwd);
		// Field [14]:银行密码
		mdbf.AddFieldString(14, bankPwd);
		return AddRequest(146, 41, mdbf);
	}
    /**
     * 银行密码修改
     * @param bankType 	银行编码
     * @param bankAccount       银行账号
     * @param oldBankPwd	原银行密码
     * @param newBankPwd	修改银行密码
     * @return
     */
    @Override
	public int Request_YZZZ_ChangeBankPsw(String bankType,
			String bankAccount, String oldBankPwd, String newBankPwd) {
		// The old bank password reuses field 14, which carries the bank password in the transfer
		// and balance requests; the new password goes to field 31.
		MDBF mdbf = new MDBF();
		// Field[1]资金账号
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field[2]密码
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// Field [20]:银行编码
		mdbf.AddFieldString(20, bankType);
		// Field[22]银行账号
		mdbf.AddFieldString(22, bankAccount);
		// Field [14]:原银行密
		mdbf.AddFieldString(14, oldBankPwd);
		// Field[31]修改银行密码
		mdbf.AddFieldString(31, newBankPwd);
		return AddRequest(146, 42, mdbf);
	}
    /**
     * 银行余额查询
     * @param bankType 	银行编码
     * @param bankAccount       银行账号
     * @param currencyType	货币代码
     * @param bankPwd	银行密码
     * @param zzpwd		资金密码
     * @return
     */
    @Override
	public int Request_YZZZ_QueryBankMoney(String bankType,
			String bankAccount, int currencyType, String bankPwd, String zzpwd) {
		// Uses the same bank code, bank account, currency and two password fields as
		// Request_YZZZ_Transfer, without the amount and direction.
		MDBF mdbf = new MDBF();
		// Field[1]资金账号
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field[2]密码
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// Field [20]:银行编码
		mdbf.AddFieldString(20, bankType);
		// Field[22]银行账号
		mdbf.AddFieldString(22, bankAccount);
		mdbf.AddFieldINT(6, currencyType);
		// Field [14]:银行密码
		mdbf.AddFieldString(14, bankPwd);
		//Field [13]:资金密码
		mdbf.AddFieldString(13, zzpwd);
		return AddRequest(146, 43, mdbf);
	}
    /**
     * 查询银行转账流水
     * @param liushuihao 	银证转账流水号
     * @return
     */
    @Override
	public int Request_YZZZ_QueryTransfer(String liushuihao) {
		MDBF mdbf = new MDBF();
		// Field[1]资金账号
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		// Field[2]密码
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// Field [35]: 流水号
		if (liushuihao != null && liushuihao.length() > 0) {
			mdbf.AddFieldString(35, liushuihao);
		}
		return AddRequest(146, 44, mdbf);
	}
    /**
	 * 新股认购
	 * 
	 * @param startPos
	 *            起始位置
	 * @param requestNum
	 *            请求个数
	 * @return
	 */
    @Override
	public int Request103(int flag, String zqdm, int startPos, int requestNum) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		// flag goes into field 22 and the security code into field 8. The sub-code equals the
		// number in the method name, as it does for Request100 to Request102.
		mdbf_request.AddFieldINT(22, flag);
		mdbf_request.AddFieldString(8, zqdm);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);
		return AddRequest(146, 103, mdbf_request);
	}
    /**
	 * 新股认购撤单
	 * 
	 * @param startPos
	 *            起始位置
	 * @param requestNum
	 *            请求个数
	 * @return
	 */
    @Override
	public int Request102(String gddm, String wth, String zqdm, int market,
			int startPos, int requestNum) {
		// Combines the order's identification (shareholder code 5, order number 10, code 8, market
		// 7) with the paging fields 11 and 12.
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(5, gddm);
		mdbf_request.AddFieldString(10, wth);
		mdbf_request.AddFieldString(8, zqdm);
		mdbf_request.AddFieldINT(7, market);
		mdbf_request.AddFieldINT(11, startPos);
		mdbf_request.AddFieldINT(12, requestNum);
		return AddRequest(146, 102, mdbf_request);
	}
    /**
     * 回购上报
     * @param gddm 
     * @param market 证券市场
     * @param zqdm   证券代码
     * @param number  买卖数量
     * @param price   买卖价格
     * @param buytype 买卖类别
     * @param sbyyb    上报营业部
     * @param operateStaff   上报人
     * @return
     */
    @Override
	public int Request100(String gddm, int market, String zqdm, int number,
			String price, int buytype,  String sbyyb, String operateStaff ) {
		MDBF mdbf_request = new MDBF();
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(5, gddm);
		mdbf_request.AddFieldINT(7, market);
		mdbf_request.AddFieldString(8, zqdm);
		// The quantity is an int in field 20 and the price a String in field 21, unlike
		// Request_Entrust, which puts the price in 20. Fields 24 and 25 carry the branch and staff
		// strings exactly as passed.
		mdbf_request.AddFieldINT(20, number);
		mdbf_request.AddFieldString(21, price);
		mdbf_request.AddFieldINT(22, buytype);
		mdbf_request.AddFieldString(24, sbyyb);
		mdbf_request.AddFieldString(25, operateStaff);
		return AddRequest(146, 100, mdbf_request);
    }
    /**
     * 回购撤单
     * @param gddm 
     * @param market 证券市场
     * @param wth   委托编号
     * @return
     */
    @Override
	public int Request101(String gddm, int market, String wth) {
		MDBF mdbf_request = new MDBF();
		// Beyond the credentials it needs only shareholder code, market and order number; no
		// security code or quantity is sent.
		mdbf_request.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf_request.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		mdbf_request.AddFieldString(5, gddm);
		mdbf_request.AddFieldINT(7, market);
		mdbf_request.AddFieldString(10, wth);
		return AddRequest(146, 101, mdbf_request);
	}
}
