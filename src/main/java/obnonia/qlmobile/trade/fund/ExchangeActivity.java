/*
 * Drives a fund conversion screen: the ExchangeLayout view reports a typed fund code and a commit
 * tap, and the activity turns these into trade requests and feeds the replies back into the view.
 * Replies reach doHandleMessage through the handler built in onCreate. A type 59 reply fills the
 * fields jjgsdm, zqdm, zqmc and zrjz from its first record, and then triggers either a fund
 * account query or a holdings query. A commit is first checked and then confirmed in a dialog
 * before it is sent, using those stored fields with the target code and share count read from the
 * layout.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.view.fund.ExchangeLayout;

public class ExchangeActivity extends TradeBaseActivity {

	// 基金公司代码
	private String jjgsdm;
	// 基金代码
	private String zqdm;
	// 证券名称
	private String zqmc;
	// 最近净值
	private String zrjz;
	// 界面控件
	private ExchangeLayout layout;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_exchange);

		// Each message is handled here first and then passed on to MyHandler's own handleMessage.
		mHandler = new MyHandler(this) {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};
		// initViews finds the layout by id, so it has to run after setContentView; it also
		// attaches the listeners through which this screen's requests start.
		initViews();
	}

	/**
	 * 处理handler返回消息
	 * 
	 * @param msg
	 */
	private void doHandleMessage(Message msg) {

		L.i("msg.what====" + msg.what);
		L.i("msg.arg1====" + msg.arg1);

		// Only what values 200 and 201 are acted on; under 200 the reply type in arg1 picks the
		// method, and any other arg1 is ignored.
		switch (msg.what) {
		case 200 // 交易信息提示
				:
			switch (msg.arg1) {
			case 59 // 59
					:
				doCommand59(msg);
				break;
			case 53 // 53
					:
				doCommand53(msg);
				break;
			case 58 // 58可转换基金列表
					:
				doCommand58(msg);
				break;
			case 54 // 基金求购最大份额
					:
				doCommand54(msg);
				break;
			}
			break;
		// Type 201 resets the layout and removes its focus.
		case 201:
			layout.doReset();
			layout.clearFocus();
			break;
		}
	}

	/**
	 * 初始化界面控件
	 */
	public void initViews() {
		layout = (ExchangeLayout) findViewById(R.id.exchangeLayout);
		layout.setOnButtonClickListener(onButtonClickListener);
		layout.setOnNetWorkListener(onNetWorkListener);

	}

	/**
	 * 初始化 公共数据
	 */
	private void initValues() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		L.i("-----------onResume------------------");
		initValues();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 发送请求查询资金账户
	 */
	private void Request_QueryAccount() {
		// Each request method here hands mHandler to the app as the trade handler before it sends
		// anything.
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
	}

	private void Request_QueryPrice(String code) {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet,
				 mMyApp.m_AccountInfo, "", "", code, 0, 0);
	}

	/**
	 * 可转换基金
	 */
	private void Request_ExChange(AccountInfo accountInfo,
			String zhdm, String zhfe) {
		mMyApp.setTradeHandler(mHandler);

		// The fund account is looked up by jjgsdm, so this depends on doCommand59 having stored a
		// company code; before any such reply jjgsdm is null.
		String jjzh = accountInfo.getOFAccount(jjgsdm);
		L.i("基金帐号jjzh=" + jjzh);

		Fund_Trade_Request.Request_ExChange(
				mMyApp.mTradeNet, accountInfo, jjzh,
				jjgsdm, zqdm, zhdm, zhfe);
	}

	/**
	 * 持仓请求
	 */
	private void Request_QueryHold(AccountInfo accountInfo) {
		mMyApp.setTradeHandler(mHandler);

		String jjzh = accountInfo.getOFAccount(jjgsdm);
		L.i("基金帐号jjzh=================" + jjzh);

		// Holdings are queried for the account, company and fund code last stored by doCommand59.
		Fund_Trade_Request.Request_QueryHold(
			     mMyApp.mTradeNet,accountInfo, jjzh,
				jjgsdm, zqdm, 0);

	}

	/**
	 * 提交
	 */
	private void doCommit() {
		// 基金代码
		if (layout.getCode().length() == 6) {
			// 基金代码zqdm
			String zqdm = layout.getCode();
			L.i("基金代码zqdm=====" + zqdm);

			// 转还代码zhdm
			String zhdm = layout.getZHDM();
			L.i("转还代码zhdm=====" + zhdm);

			// 转换份额
			String zhfe = layout.getZHFE();
			L.i("转换zqdm=====" + zhfe);

			// The request uses the field zqdm from the last type 59 reply, not the local zqdm read
			// above, which is only logged; the length-6 check applies only to the code in the
			// layout.
			Request_ExChange(mMyApp.m_AccountInfo, zhdm, zhfe);

		}
	}

	/**
	 * 型号命令59
	 * 
	 * @param msg
	 */
	private void doCommand59(Message msg) {

		MDBF mdbf = (MDBF) msg.obj;
		// Only the first record is read, and fields 30, 8, 9 and 41 fill company code, fund code,
		// name and latest net value.
		mdbf.GotoFirst();

		jjgsdm = mdbf.GetFieldValueString(30);
		zqdm = mdbf.GetFieldValueString(8);
		zqmc = mdbf.GetFieldValueString(9);
		zrjz = mdbf.GetFieldValueString(41);
		layout.setValues(zqmc, zrjz);

		// When no fund accounts are loaded yet, accounts are requested instead of holdings;
		// otherwise holdings are requested straight away.
		if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {

			Request_QueryAccount();

		} else {
			L.i("OFAccountInfo.size===" + mMyApp.m_AccountInfo.OFAccountInfo.size());

			Request_QueryHold(mMyApp.m_AccountInfo);

		}
	}

	/**
	 * 回报命令53
	 * 
	 * @param msg
	 */
	private void doCommand53(Message msg) {

		MDBF mdbf = (MDBF) msg.obj;
		mdbf.GotoFirst();

		// Field 10 of the first record is only logged, and nothing on screen changes.
		String value = mdbf.GetFieldValueString(10);

		L.i("合同序号value=====" + value);

	}

	/**
	 * 主消息58反馈
	 * 
	 * @param msg
	 */
	private void doCommand58(Message msg) {
		// A type 58 reply only triggers a holdings query for the stored fund.
		Request_QueryHold(mMyApp.m_AccountInfo);
	}

	/**
	 * 转换可用份额查询
	 */
	private void doCommand54(Message msg) {
		// Shows the available shares that the account info holds for the stored zqdm.
		layout.setKYFE(mMyApp.m_AccountInfo.getOFundKYFE(zqdm));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see obnonia.qlmobile.trade.fund.TradeBaseActivity#showAlertDialog(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void showAlertDialog(String title, String content) {

		// The confirm button commits: "确定" dismisses the dialog and then calls doCommit, while
		// "取消" only dismisses it. setCancelable(false) stops the dialog from closing any other
		// way.
		AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
			.setTitle(title)
			.setMessage(content)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					doCommit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialogInterface, final int n) {
					dialogInterface.dismiss();
				}
			}).create();
		mNoticeDlg.show();
	}

	/**
	 * 提示框
	 */
	private void showAlertDialog(ExchangeLayout layout, Button btn) {

		// Both codes must be exactly 6 characters long and the share count must not be empty; for
		// example, a code "00001" fails. The error goes through super.showAlertDialog, so it does
		// not get this class's committing confirm button.
		if (layout.getCode().length() != 6
				|| layout.getZHDM().length() != 6
				|| layout.getZHFE().equals("")) {

			super.showAlertDialog("提示", "基金代码或转换份额不正确！");

		} else {

			String t = "";

			t = t + btn.getText();
			// The title is "开放式基金" followed by the button text, so a button reading "转换" gives
			// "开放式基金转换".
			String title = "开放式基金" + t;

			StringBuffer sb = new StringBuffer();

			// The source code shown is the stored field zqdm, while the target code and share
			// count are read from the layout.
			sb.append("转换代码：").append(zqdm).append("\n")
					.append("目标代码：").append(layout.getZHDM()).append("\n")
					.append("转换份额：").append(layout.getZHFE()).append("\n")
					.append("\n").append("您确认转换吗？");

			// This two-String call reaches the override above, whose confirm button calls
			// doCommit.
			showAlertDialog(title, sb.toString());
		}
	}
	
	/**
	 * Button点击监听事件
	 */
	ExchangeLayout.OnButtonClickListener onButtonClickListener = new ExchangeLayout.OnButtonClickListener() {
		@Override
		public void onCommitButtonClick(ExchangeLayout rl, Button btn) {
			showAlertDialog(rl, btn);
		}
	};
	
	/**
	 * 联网获取业务数据
	 */
	ExchangeLayout.OnNetWorkListener onNetWorkListener = new ExchangeLayout.OnNetWorkListener() {
		
		@Override
		public void onNetWork(String code) {
			
			Request_QueryPrice(code);
			
		}
	}; 
}
