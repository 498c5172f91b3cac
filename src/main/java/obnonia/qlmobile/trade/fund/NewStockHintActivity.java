/*
 * Activity that lists new-stock records fetched over the network, 25 per page, and lets the user
 * open the buy screen for rows whose sgzt is 1. onCreate installs a handler, builds the list and
 * requests the first page. Replies with what 100 or 101 and arg1 10 are unpacked into NewStockHint
 * objects, appended to the shared list and shown through the adapter. When scrolling stops on the
 * final row, the next page is requested from the row after it. Each buy image carries its market
 * and sgdm in its tag.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.NewStockHint;
import obnonia.qlmobile.net.QS_NetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.HomePageActivity2;
import obnonia.qlmobile.ui.LoginActivity2;
import obnonia.qlmobile.ui.MyHandler;

public class NewStockHintActivity extends BaseActivity {

	private SimpleListAdapter adapter;
	private ListView listview;
	/**
	 * Written by doCommand10 and read by the adapter; it is never cleared, so each page is
	 * appended after the earlier ones.
	 */
	ArrayList<NewStockHint> list = new ArrayList<NewStockHint>();
	/**
	 * Set once a scroll-triggered page load starts, after which notifyDataChanged stops jumping to
	 * the saved position; onResume clears it again.
	 */
	private boolean isDrag = false;// 判断滚动是否因为拖动而滚动 
	/**
	 * Index of the last visible row, refreshed on every scroll callback.
	 */
	private int lastPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.shiji_new_stock_hint);
		// Handler subclass that routes each message to doHandleMessage before the base handling
		// runs.
		mHandler = new MyHandler(this) {
			public void handleMessage(android.os.Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};

		initViews();
		// The first page starts at position 0 with 25 rows and qqlb 1.
		RequestNewStockHint(startPos, count, qqlb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initValues();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returns false without calling super, so the activity's default key handling, such as back,
	 * is not run here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;// 此界面禁用按键
	}

	public void initViews() {
		super.initViews();

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		listview.setSelector(R.drawable.list_select_bg);
		adapter = new SimpleListAdapter(mContext);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(onScrollListener);
	}

	private void initValues() {
		isDrag = false;
		// setSelection only moves the list when it already has rows.
		setSelection();
	}

	private void doBack() {
		mMyApp.mTabHost.Back();
	}

	private int startPos = 0;
	private int count = 25;
	private int qqlb = 1;

	/**
	 * Registers mHandler as the app's info handler before sending, so the reply reaches
	 * doHandleMessage; the offset sent is the startPos field.
	 */
	private void RequestNewStockHint(int start, int count, int qqlb) {
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request10(mMyApp.mInfoClass,
				mMyApp.m_AccountInfo.QS_Passport, startPos, count, qqlb);
	}

	private void doHandleMessage(Message msg) {

		// Both 100 and 101 are dispatched on arg1, and only command 10 is handled.
		switch (msg.what) {
		case 100:
		case 101:

			switch (msg.arg1) {
			case 10:
				doCommand10(msg);
				break;

			default:
				break;
			}

			break;

		}

	}

	/**
	 * Expects msg.obj to be an MDBF; each record is read by field number, with sgzt and market
	 * read as ints, and the progress dialog closes after the list refreshes.
	 */
	private void doCommand10(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;
		int num = mdbf.GetRecNum();
		for (int i = 0; i < num; i++) {
			mdbf.Goto(i);
			NewStockHint instance = new NewStockHint();
			instance.code = mdbf.GetFieldValueString(27);
			instance.zqmc = mdbf.GetFieldValueString(63);
			instance.sgdm = mdbf.GetFieldValueString(40);
			instance.fxsl = mdbf.GetFieldValueString(41);
			instance.wsfxsl = mdbf.GetFieldValueString(42);
			instance.syl = mdbf.GetFieldValueString(44);
			instance.sgrq = mdbf.GetFieldValueString(45);
			instance.djzj = mdbf.GetFieldValueString(46);

			instance.fxjg = mdbf.GetFieldValueString(43);
			instance.zql = mdbf.GetFieldValueString(47);
			instance.ssrq = mdbf.GetFieldValueString(48);

			instance.sgzt = mdbf.GetFieldValueINT(67);

			instance.market = mdbf.GetFieldValueINT(26);

			list.add(instance);
		}

		// 通知数据变化
		notifyDataChanged();
		closeProgress();
	}

	public class SimpleListAdapter extends BaseAdapter {
		
		SimpleListAdapter(Context context){
			this.context = context;
		}

		/**
		 * Returning false makes the rows themselves unclickable, so only the buy image reacts to
		 * taps.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		Context context;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are rebound in full; the click listener is set or cleared on every bind
		 * so a reused row never keeps an earlier row's action.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.shiji_new_stock_hint_body, null);
			}
			TextView[] tv = new TextView[] {
					(TextView) convertView.findViewById(R.id.simple_item_0),
					(TextView) convertView.findViewById(R.id.simple_item_1),
					(TextView) convertView.findViewById(R.id.simple_item_2),
					(TextView) convertView.findViewById(R.id.simple_item_3),
					(TextView) convertView.findViewById(R.id.simple_item_4),// 第五
					(TextView) convertView.findViewById(R.id.simple_item_5),
					(TextView) convertView.findViewById(R.id.simple_item_6),
					(TextView) convertView.findViewById(R.id.simple_item_7),
					(TextView) convertView.findViewById(R.id.simple_item_8),
					(TextView) convertView.findViewById(R.id.simple_item_9),
					(TextView) convertView.findViewById(R.id.simple_item_10)// 中签冻结资金
			};
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.simple_item_11);

			NewStockHint instance = list.get(position);
			tv[0].setText(instance.code);
			tv[1].setText(instance.zqmc);
			tv[2].setText(instance.sgdm);
			tv[3].setText(instance.fxsl);
			tv[4].setText(instance.wsfxsl);
			tv[5].setText(instance.fxjg);
			tv[6].setText(instance.zql);
			tv[7].setText(instance.syl);
			tv[8].setText(instance.sgrq);
			tv[9].setText(instance.ssrq);
			tv[10].setText(instance.djzj);

			// Tag packs market and sgdm, e.g. market 1 and sgdm "730001" give "1|730001", which
			// the click handler splits back apart.
			iv.setTag(instance.market + "|" + instance.sgdm);
			if (instance.sgzt == 1) {
				iv.setImageResource(R.drawable.shiji_bg_btn_buy);
				iv.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						if (isShowing()) {
							return;
						}
						// Service types 100 to 103 continue, 104 always shows the trade login, and
						// any other type shows it only when accountType is 16.
						switch (mMyApp.m_AccountInfo.ServiceType) {
						case 100:
						case 101:
						case 102:
						case 103:
							break;
						case 104:
							mMyApp.mTabHost.popupTradeLogin(false);
							return;
						default:
							if (LoginActivity2.accountType != 1) {
								if (LoginActivity2.accountType == 16) {
									mMyApp.mTabHost.popupTradeLogin(false);
									return;
								}
							}
						}
						// split takes a regex, so the pipe is escaped; a tag that does not split
						// into exactly two parts is ignored.
						String[] temp = ((String) v.getTag()).split("\\|");
						if (temp.length != 2) {
							return;
						}
						int market = Integer.parseInt(temp[0]);
						String code = temp[1];
						String account = mMyApp.m_AccountInfo
								.getAccount(market);
						// When logged in, switches to the menu 6 tab, then trade tab 1, and
						// prefills the buy form with the account and code; otherwise sets
						// whichPage to 3 and shows the login.
						if (mMyApp.mTradeLoginFlag) {
							mMyApp.mTabHost.setCurrentTabByMenuId(6);
							if (mMyApp.mTradeActivity != null) {
								mMyApp.mTradeActivity.setCurrentTab(1);
								mMyApp.mSH_TradeBuySellActivity.m_Layout_Buy
										.initFromNewStock(account, code);
								mMyApp.mSH_TradeBuySellActivity
										.clickTab(mMyApp.mSH_TradeBuySellActivity.m_btn_1);
								mMyApp.mSH_TradeBuySellActivity.mViewType = 1;
							}
						} else {
							QLMobile.whichPage = 3;
							mMyApp.mTabHost.popupTradeLogin(false);
						}
					}
				});
			} else {
				iv.setImageResource(R.drawable.shiji_buy_dismiss);
				iv.setOnClickListener(null);
			}
			return convertView;
		}
	}

	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// For example, first visible row 10 with 15 rows visible gives lastPos 24.
			lastPos = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止且到达末尾时自动加载下一页
			if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
				// Loads only when idle, no progress dialog is open and the final row is visible,
				// which stops duplicate requests; with 25 rows, lastPos 24 gives startPos 25.
				if (!isShowing() && lastPos == adapter.getCount() - 1) {
					isDrag = true;
					startPos = lastPos + 1;
					RequestNewStockHint(startPos, count, qqlb);
				}
			}
		}

	};

	private void notifyDataChanged() {
		adapter.notifyDataSetChanged();

		// 如非通过拖动改变ListView都设置到所保存的位置
		if (!isDrag) {
			// A list changed by a scroll-triggered load keeps its place instead of jumping back.
			listview.setSelection(HomePageActivity2.savePosition);
		}
	}

	private void setSelection() {
		if (listview.getChildCount() > 0) {
			listview.setSelection(HomePageActivity2.savePosition);
		}
	}

	/**
	 * Shows a centred long toast with the fixed message.
	 */
	private void showToast() {
		Toast toast = Toast.makeText(mContext, "体验用户不享受此服务。", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
