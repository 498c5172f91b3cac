/*
 * Fills a full-screen popup with nine ranking lists for one market, chosen from three markets, and
 * refreshes all of them with a single RequestZHPM call. updateData writes each list's sort code
 * into the shared mMyApp.mZHPMData slots, empties the slots, sends main-handler replies to this
 * popup and makes the request. Each reply redraws the adapters whose sort code matches arg2. Every
 * ZHPMAdapter reads its own slot by index, so TYPES, TITLES, TITLE_IDS, LIST_IDS and mAdapters
 * must keep the same order. Dismissing returns the main handler to mBaseActivity, and tapping a
 * row opens that stock's detail.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.MarketDialog;

/**
 * 综合排名: nine top lists of one market in a popup over the tab host, all asked for in one request.
 */
public class PopupSortZHPM extends PopupWindow {
	/**
	 * The number of rows requested for each list.
	 */
	private static final int REQ_NUM = 10;
	// sort codes of the nine lists; bit 7 asks for the smallest first
	private static final int[] TYPES = {1, 1 | 0x80, 22, 22 | 0x80, 20, 20 | 0x80, 18, 19, 7};
	private static final String[] TITLES = {"今日涨幅排名", "今日跌幅排名", "5分钟涨幅排名", "5分钟跌幅排名",
			"今日委比前排名", "今日委比后排名", "今日振幅排名", "今日量比排名", "今日总金额排名"};
	/**
	 * Parallel to MARKETS by position, and mMarketIndex indexes both arrays.
	 */
	private static final String[] MARKET_NAMES = {"沪深A股", "上证A股", "深证A股"};
	private static final int[] MARKETS = {100, 1, 2};
	private static final int STYLE = 2;

	private static final int[] TITLE_IDS = {R.id.zhpm_title1, R.id.zhpm_title2, R.id.zhpm_title3, R.id.zhpm_title4,
			R.id.zhpm_title5, R.id.zhpm_title6, R.id.zhpm_title7, R.id.zhpm_title8, R.id.zhpm_title9};
	private static final int[] LIST_IDS = {R.id.zhpm_list1, R.id.zhpm_list2, R.id.zhpm_list3, R.id.zhpm_list4,
			R.id.zhpm_list5, R.id.zhpm_list6, R.id.zhpm_list7, R.id.zhpm_list8, R.id.zhpm_list9};

	private QLMobile mMyApp;
	private Context mContext;
	private MainTabHost mTabHost;
	private TextView mTitle;
	private ZHPMAdapter[] mAdapters = new ZHPMAdapter[9];
	/**
	 * The popup starts on the first market, 沪深A股.
	 */
	private int mMarketIndex = 0;

	public PopupSortZHPM(QLMobile mainApp, View popup, MainTabHost tabHost) {
		// The popup is focusable and fills its parent until setLayoutParams gives it explicit
		// sizes.
		super(popup, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mMyApp = mainApp;
		// The tab host serves as the context for the market dialog and for inflating rows.
		mContext = tabHost;
		mTabHost = tabHost;
		setBackgroundDrawable(mMyApp.getResources().getDrawable(R.drawable.bg_popup_2));
		initViews(popup);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// pushes go back to the screen under the popup
				mMyApp.setMainHandler(mMyApp.mBaseActivity.mHandler);
			}
		});
	}

	private void initViews(View popup) {
		mTitle = (TextView) popup.findViewById(R.id.zhpm_title);
		Button btn_close = (Button) popup.findViewById(R.id.btn_zhpm_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button btn_market = (Button) popup.findViewById(R.id.btn_zhpm_market);
		btn_market.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the current index so it can mark the market already chosen.
				MarketDialog dialog = new MarketDialog(mContext, R.style.Theme_NoTitleDialog, MARKET_NAMES, mMarketIndex);
				dialog.setOnListItemClickListener(new MarketDialog.OnListItemClickListener() {
					public void onItemClick(View view, int position) {
						// Choosing a market stores its index and requests that market's data
						// straight away.
						mMarketIndex = position;
						updateData(true);
					}
				});
				dialog.show();
			}
		});
		for (int i = 0; i < 9; i++) {
			((TextView) popup.findViewById(TITLE_IDS[i])).setText(TITLES[i]);
			// Each adapter is also its list's click listener, so a tap reaches the stock list of
			// the matching slot.
			mAdapters[i] = new ZHPMAdapter(i);
			ListView listview = (ListView) popup.findViewById(LIST_IDS[i]);
			listview.setAdapter(mAdapters[i]);
			listview.setOnItemClickListener(mAdapters[i]);
		}
	}

	/**
	 * Leaves the margin of the orientation around the popup.
	 */
	public void setLayoutParams(int orientation) {
		int margin = (int) mMyApp.getResources().getDimension(orientation == Configuration.ORIENTATION_PORTRAIT
				? R.dimen.zhpm_margin_port : R.dimen.zhpm_margin_land);
		// For example, a 1280×800 screen with a 40 px margin gives a 1200×720 popup.
		int width = mMyApp.mScreenSize.widthPixels - 2 * margin;
		int height = mMyApp.mScreenSize.heightPixels - 2 * margin;
		setWidth(width);
		setHeight(height);
		// A popup that is not showing takes the new size when it is next shown.
		if (isShowing()) {
			update(width, height);
		}
	}

	/**
	 * true asks the server for all nine lists of the chosen market; false only redraws them.
	 */
	public void updateData(boolean request) {
		mTitle.setText("综合排名 - " + MARKET_NAMES[mMarketIndex]);
		if (request) {
			// The slots live on the application object and are filled in place by the request,
			// which requires at least nine entries.
			PublicData.ZHPMData[] data = mMyApp.mZHPMData;
			for (int i = 0; i < 9; i++) {
				data[i].type = (byte) TYPES[i];
				// The lists stay empty on screen until each list's reply arrives.
				data[i].stockList.clear();
			}
			mMyApp.setMainHandler(mHandler);
			globalNetProcess.RequestZHPM(mMyApp.mNetClass, MARKETS[mMarketIndex], STYLE, REQ_NUM, data);
		}
		// Runs in both cases, so with false the title and the lists are redrawn from the data
		// already held.
		for (int i = 0; i < 9; i++) {
			mAdapters[i].notifyDataSetChanged();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg2 is the sort code of the list that the reply filled
			if (msg.what == 100 && msg.arg1 == 17) {
				for (int i = 0; i < 9; i++) {
					// Both sides are cast to byte, so sort codes with bit 7 set compare correctly
					// with arg2.
					if ((byte) TYPES[i] == (byte) msg.arg2) {
						mAdapters[i].notifyDataSetChanged();
					}
				}
			} else if (msg.what == 102) {
				String err = (String) msg.obj;
				// A what-102 message carries a string, and only a non-empty one is shown in the
				// prompt.
				if (err.length() > 0) {
					MsgPrompt.showMsg(mContext, "提示", err);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Name, price and the list's own value; a tap opens the stock's detail.
	 */
	class ZHPMAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private int index;

		ZHPMAdapter(int index) {
			this.index = index;
		}

		private ArrayList<tagLocalStockData> getList() {
			// Reads the shared slot on every call, so a redraw shows whatever the request has
			// filled in by then.
			return mMyApp.mZHPMData[index].stockList;
		}

		public int getCount() {
			return getList().size();
		}

		public Object getItem(int position) {
			return getList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_simple_list_item_for_zhpm, null);
			}
			tagLocalStockData stock = getList().get(position);
			TextView name = (TextView) convertView.findViewById(R.id.zhpm_item_0);
			TextView price = (TextView) convertView.findViewById(R.id.zhpm_item_1);
			TextView value = (TextView) convertView.findViewById(R.id.zhpm_item_2);
			name.setText(stock.name);
			price.setText(ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot));
			price.setTextColor(ViewTools.getColor(stock.zd));
			// Masking off bit 7 lets both lists of a pair share one format; code 7 and any unknown
			// code fall through to the amount.
			switch (TYPES[index] & 0x7F) {
			case 1:
				value.setText(ViewTools.getRate(stock.zdf, stock.now, false));
				value.setTextColor(ViewTools.getColor(stock.zd));
				break;
			case 22:
				value.setText(ViewTools.getRate(stock.zf5, stock.now, false));
				value.setTextColor(ViewTools.getColor(stock.zf5));
				break;
			case 20:
				value.setText(ViewTools.getRate(stock.index_wb, false));
				value.setTextColor(ViewTools.getColor(stock.index_wb));
				break;
			case 18:
				value.setText(ViewTools.getZHENFU(stock.zhenfu, false));
				// Takes the colour that was just set on the price text.
				value.setTextColor(price.getCurrentTextColor());
				break;
			case 19:
				value.setText(ViewTools.getStringByInt(stock.lb, 2, 10000, true));
				value.setTextColor(0xffeeec81);
				break;
			default:
				value.setText(ViewTools.getStringByVolume(stock.amount, stock.market, 100, 6, false));
				value.setTextColor(0xffeeec81);
				break;
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The stock is copied before dismiss, and dismiss hands the main handler back to
			// mBaseActivity before the detail view opens.
			mMyApp.getCurrStockData().copy(getList().get(position));
			dismiss();
			// the detail screen already in front takes the new stock by a refresh
			if (!mTabHost.changeToStockInfoView(33)) {
				mMyApp.mBaseActivity.Refresh();
			}
		}
	}
}
