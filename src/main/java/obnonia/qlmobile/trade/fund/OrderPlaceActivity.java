/*
 * Order form for open-end funds, where the three order types share two pages. Entering six
 * characters sends query 59, and its reply fills the name and net value. If no fund account is
 * known yet, query 58 runs first, and its reply then leads on to holdings query 54 for a
 * redemption. The 54 reply fills the available shares. Commit shows a confirm dialog and then
 * sends entrust 50, whose reply shows the contract number and empties the form. Before each
 * request the screen sets the application's trade handler to its own handler, so that the reply
 * comes back here.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;

/**
 * 开放式基金下单：认购、申购(按金额，shiji_orderplace_view_0)与赎回(按份额，shiji_orderplace_view_3)。
 * 代码满6位查询基金(59)，必要时先查基金账号(58)，赎回再查可用份额(54)，确认后委托(50)。
 */
public class OrderPlaceActivity extends TradeBaseActivity {

	/**
	 * Indexed by selectedPosition. The entrust type that is sent is the position plus 1 (1 认购, 2
	 * 申购, 3 赎回).
	 */
	private static final String[] TYPES = { "认购", "申购", "赎回" };
	// 买卖类别：认购1、申购2、赎回3
	private int selectedPosition = 1;

	private Button[] btns;
	private LinearLayout container;
	/**
	 * content is the page now in the container. view_0 and view_3 are each inflated once and
	 * swapped, never recreated.
	 */
	private View view_0, view_3, content;
	private EditText et_code, et_amount;
	private TextView tv_name, tv_jz, tv_kyfe;

	// 基金公司代码、基金代码、名称、最近净值 (来自59)
	private String jjgsdm = "";
	private String zqdm = "";
	private String zqmc = "";
	private String zrjz = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_orderplace);

		// Data replies go to doHandleMessage first. The base MyHandler then closes the progress
		// dialog and handles error, lock, timeout and disconnect codes.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			selectedPosition = bundle.getInt("selectedPosition", selectedPosition);
		initViews();
	}

	public void initViews() {
		container = (LinearLayout) findViewById(R.id.container);
		view_0 = LayoutInflater.from(mContext).inflate(R.layout.shiji_orderplace_view_0, null);
		view_3 = LayoutInflater.from(mContext).inflate(R.layout.shiji_orderplace_view_3, null);
		btns = new Button[] { (Button) findViewById(R.id.btn_0), (Button) findViewById(R.id.btn_1),
				(Button) findViewById(R.id.btn_2) };
		for (int i = 0; i < btns.length; i++) {
			final int position = i;
			btns[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectType(position);
				}
			});
		}
		// Binds the field references and resets the form, so it must run before onResume touches
		// et_code.
		selectType(selectedPosition);
	}

	/**
	 * 认购/申购共用按金额的页面，赎回用按份额的页面；换页后清空表单。
	 */
	private void selectType(int position) {
		selectedPosition = position;
		for (int i = 0; i < btns.length; i++)
			btns[i].setSelected(i == position);
		// Positions 0 and 1 share view_0, so switching between 认购 and 申购 keeps the page and only
		// resets the form.
		View next = (position == 2) ? view_3 : view_0;
		if (content != next) {
			content = next;
			container.removeAllViews();
			container.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			// Rebound on each page swap. findViewById returns null for an id a page lacks, which
			// is why tv_kyfe is checked before use.
			et_code = (EditText) content.findViewById(R.id.simple_text_0);
			tv_name = (TextView) content.findViewById(R.id.simple_text_1);
			tv_jz = (TextView) content.findViewById(R.id.simple_text_2);
			et_amount = (EditText) content.findViewById(R.id.simple_text_3);
			tv_kyfe = (TextView) content.findViewById(R.id.simple_text_4);
			// The tag marks a page as already wired, so listeners are attached once per page
			// rather than on every swap.
			if (content.getTag() == null) {
				content.setTag(TYPES[position]);
				et_code.addTextChangedListener(codeWatcher);
				content.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doConfirm();
					}
				});
				content.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doReset();
					}
				});
			}
		}
		// Runs on every selection, even when the same type is chosen again.
		doReset();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从基金产品列表点"购买"进来：代码已记在 fundCode
		if (mMyApp.fundCode.length() > 0) {
			// fundCode is cleared so a later resume does not fill the code again. setText fires
			// codeWatcher, which sends query 59 for six characters.
			String code = mMyApp.fundCode;
			mMyApp.fundCode = "";
			et_code.setText(code);
		}
	}

	private TextWatcher codeWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			clearFund();
			// Any other length only clears the previous fund. zqdm therefore stays empty, and
			// doConfirm refuses the order.
			if (s.length() == 6) {
				mMyApp.setTradeHandler(mHandler);
				Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", s.toString(), 0, 0);
			}
		}
	};

	private void clearFund() {
		jjgsdm = zqdm = zqmc = zrjz = "";
		tv_name.setText("");
		tv_jz.setText("");
		if (tv_kyfe != null)
			tv_kyfe.setText("");
	}

	private void doReset() {
		et_code.setText("");
		et_amount.setText("");
		clearFund();
	}

	private void doHandleMessage(Message msg) {
		L.i("msg.what====" + msg.what + ", msg.arg1====" + msg.arg1);
		// Non-data codes are left to the base handler.
		if (msg.what != 200)
			return;
		switch (msg.arg1) {
		case 59:
			doCommand59(msg);
			break;
		case 58:
			// Only a redemption needs the holdings; for purchases the 58 reply ends the chain.
			if (selectedPosition == 2)
				Request_QueryHold();
			break;
		case 54:
			// the holdings reply also comes while the purchase page (no available shares) shows
			if (tv_kyfe != null)
				tv_kyfe.setText(mMyApp.m_AccountInfo.getOFundKYFE(zqdm));
			break;
		case 50:
			doCommand50(msg);
			break;
		}
	}

	/**
	 * 基金信息：只读第一条。没有基金账号时先查账号(58)，赎回再查持仓(54)得可用份额。
	 */
	private void doCommand59(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;
		// Only the first record is read; any further records are ignored.
		mdbf.GotoFirst();
		jjgsdm = mdbf.GetFieldValueString(30);
		zqdm = mdbf.GetFieldValueString(8);
		zqmc = mdbf.GetFieldValueString(9);
		zrjz = mdbf.GetFieldValueString(41);
		tv_name.setText(zqmc);
		tv_jz.setText(zrjz);

		// With no fund accounts known, query 58 goes first, and the case 58 branch then continues
		// to 54 for a redemption.
		if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {
			mMyApp.setTradeHandler(mHandler);
			Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
		} else if (selectedPosition == 2) {
			Request_QueryHold();
		}
	}

	private void Request_QueryHold() {
		mMyApp.setTradeHandler(mHandler);
		// The fund account is looked up by the fund company code taken from the 59 reply.
		Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
				mMyApp.m_AccountInfo.getOFAccount(jjgsdm), jjgsdm, zqdm, 0);
	}

	private void doCommand50(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;
		mdbf.GotoFirst();
		String htxh = mdbf.GetFieldValueString(10);
		// The form is emptied before the dialog shows, so a second tap cannot resend the same
		// order.
		doReset();
		super.showAlertDialog("提示", "委托已提交！合同序号：" + htxh);
	}

	private void doConfirm() {
		String amount = et_amount.getText().toString();
		// zqdm is set only by a 59 reply, so the code must have been looked up. The amount is only
		// checked for being non-empty, not parsed.
		if (zqdm.length() != 6 || amount.length() == 0) {
			super.showAlertDialog("提示", "基金代码或" + (selectedPosition == 2 ? "赎回份额" : "金额") + "不正确！");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("基金代码：").append(zqdm).append("\n")
				.append("基金名称：").append(zqmc).append("\n")
				.append(selectedPosition == 2 ? "赎回份额：" : "委托金额：").append(amount).append("\n")
				.append("\n").append("您确认").append(TYPES[selectedPosition]).append("吗？");

		new AlertDialog.Builder(mContext)
			.setTitle("开放式基金" + TYPES[selectedPosition])
			.setMessage(sb.toString())
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					doCommit();
				}
			})
			.setNegativeButton("取消", null).create().show();
	}

	private void doCommit() {
		mMyApp.setTradeHandler(mHandler);
		// Sends type selectedPosition+1 and the net value zrjz from 59 as the price. The amount
		// text is read at the moment of confirmation.
		Fund_Trade_Request.Request_Entrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
				mMyApp.m_AccountInfo.getOFAccount(jjgsdm), zqdm, selectedPosition + 1,
				et_amount.getText().toString(), zrjz, jjgsdm, 0, 0);
	}
}
