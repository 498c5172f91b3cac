/*
 * Lists open funds from information-server request 11 and appends every record of each reply to
 * the list view. Each row's button stores that row's fund code on the application and switches to
 * the trade tab with menu id 7. When logged in, it then selects tab index 1 of the fund trade
 * container; otherwise it opens the trade login popup. OrderPlaceActivity picks up the stored code
 * on its next resume.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.OpenFund;
import obnonia.qlmobile.net.QS_NetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MyHandler;
import obnonia.qlmobile.view.HeadListViewHasImage;

/**
 * 基金产品：资讯服务器的开放式基金列表(Request11)，每行的"购买"转到基金交易的下单页。
 */
public class ProductActivity extends BaseActivity {

	private HeadListViewHasImage listview;
	private ArrayList<OpenFund> list = new ArrayList<OpenFund>();
	/**
	 * The one request, sent from onCreate, asks from record 0 for at most 50 records.
	 */
	private int startPos = 0;
	private int count = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.shiji_product);
		mHandler = new MyHandler(this) {
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};

		initViews();
		RequestProduct();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the screen takes no action of its
		// own on key presses.
		return false;// 此界面禁用按键
	}

	public void initViews() {
		super.initViews();

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mMyApp.mTabHost.Back();
			}
		});

		listview = (HeadListViewHasImage) findViewById(R.id.listview);
		listview.setIds(new int[] { R.id.simple_item_0, R.id.simple_item_1, R.id.simple_item_2 });
		listview.setList(list);
		listview.setOnButtonItemClickListener(new HeadListViewHasImage.OnButtonItemClickListener() {
			@Override
			public void onButtonItemClick(View v) {
				// 设置基金代码，转到基金交易的下单页
				mMyApp.fundCode = (String) v.getTag();
				mMyApp.mTabHost.setCurrentTabByMenuId(7);

				if (mMyApp.mTradeLoginFlag) {
					if (mMyApp.mFundTradeActivity != null) {
						mMyApp.mFundTradeActivity.setCurrentTab(1);
					}
				} else {
					// Without a login the code stays stored, and the order page uses it when it
					// next resumes.
					mMyApp.mTabHost.popupTradeLogin(false);
				}
			}
		});
	}

	private void RequestProduct() {
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		// Sent on the info connection. setInfoHandler routes its reply to this screen's handler.
		QS_NetProcess.Request11(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, startPos, count);
	}

	private void doHandleMessage(Message msg) {
		// Both 100 and 101 carry data for request 11; each reply's records are appended, never
		// replacing earlier ones.
		if ((msg.what == 100 || msg.what == 101) && msg.arg1 == 11) {
			MDBF bf = (MDBF) msg.obj;
			int num = bf.GetRecNum();
			for (int i = 0; i < num; i++) {
				bf.Goto(i);
				OpenFund openFund = new OpenFund();
				openFund.jjdm = bf.GetFieldValueString(51);
				openFund.jjjc = bf.GetFieldValueString(52);
				list.add(openFund);
			}
			// The empty view shows only when no reply has brought any record.
			if (num == 0 && list.isEmpty()) {
				listview.setEmptyView();
			}
			listview.notifyDataChanged();
			closeProgress();
		}
	}
}
