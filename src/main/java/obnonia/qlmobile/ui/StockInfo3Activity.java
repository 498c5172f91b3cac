/*
 * Shows the app's current stock, which lives in mMyApp and is shared with other screens. The
 * screen has a name panel, a flipper holding today's or historical trend and a K-line, an index
 * panel for indexes, trade buttons and a list of radar items, F10 titles or ticks. onResume,
 * Refresh and prev/next moves each run initStock to reset the views and cached chart data, then
 * requestData to send the network requests. Every request first makes mHandler the app's main
 * handler, and replies come back through doHandlerMessage, which uses msg.arg1 to choose what to
 * redraw or which list to rebuild. Tapping a radar or F10 row requests its content and shows it in
 * a dialog titled with that row.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.model.News;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuick_Wnd;
import obnonia.qlmobile.view.IndexPanel;
import obnonia.qlmobile.view.KLineView;
import obnonia.qlmobile.view.RadarDetailAdapter;
import obnonia.qlmobile.view.StockNamePanel;
import obnonia.qlmobile.view.TrendView;
import obnonia.qlmobile.view.ViewEventListener;

/**
 * 个股详情: name panel, today/history trend and K-line in a flipper, index panel for indexes, and a
 * list below for radar, F10 or ticks.
 */
public class StockInfo3Activity extends BaseActivity implements ViewEventListener {
	/**
	 * Function code passed with both today's and historical trend requests.
	 */
	private static final int FUNC_TREND = 101;
	// page of the K-line request; page 102 would bring main-force fields in place of volume and amount
	private static final int FUNC_KLINE = 31;
	/**
	 * Bars asked for in each K-line request, counted from start 0.
	 */
	private static final int KLINE_NUM = 200;
	/**
	 * Tick count for the tick list, also passed with the index quote request.
	 */
	private static final int DEAL_NUM = 30;
	/**
	 * Passed as both count arguments of the radar list request.
	 */
	private static final int RADAR_NUM = 20;
	/**
	 * Length asked for, from offset 0, when an F10 entry is opened.
	 */
	private static final int F10_LEN = 3900;
	/**
	 * The list types also index btn_lists, so their order must follow tab_0, tab_1 and tab_2.
	 */
	private static final int LIST_RADAR = 0;
	private static final int LIST_F10 = 1;
	private static final int LIST_DEAL = 2;

	private StockNamePanel mNamePanel;
	private IndexPanel mIndexPanel;
	private ViewFlipper mFlipper;
	private TrendView mTrendView;
	private KLineView mKLineView;
	private Button btn_trend;
	private Button btn_kline;
	private Button btn_buy;
	private Button btn_sell;
	private Button[] btn_lists;
	private ListView listview;
	private RadarDetailAdapter mListAdapter;
	private ArrayList<News> mListDatas = new ArrayList<News>();
	private int mListType = LIST_RADAR;
	/**
	 * K-line cycle; starts at 1 and is replaced by the segment events of the K-line view.
	 */
	private int mCycle = 1;
	/**
	 * Title of the row last tapped, kept for the dialog that its content reply opens.
	 */
	private String mTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stockinfo3);
		// Replies go to doHandlerMessage first and then to the base handler's own handling.
		mHandler = new MyHandler(this){
			public void handleMessage(Message msg) {
				doHandlerMessage(msg);
				super.handleMessage(msg);
			}
		};
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared search adapter is pointed at this screen's handler each time the screen
		// becomes visible.
		mMyApp.mSearchAdapter.setHandler(mHandler);
		// The reset comes before the requests, so replies arrive into emptied views.
		initStock();
		requestData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTrendView.DismissInfo();
		mKLineView.DismissInfo();
		// Each request sets the main handler again before it is sent, so resuming needs no
		// separate restore.
		mMyApp.setMainHandler(null);
	}

	/**
	 * The current stock was replaced from outside (index marquee, ranking popup), so everything is
	 * shown and requested again.
	 */
	public void Refresh() {
		super.Refresh();
		initStock();
		requestData();
	}

	protected void initViews() {
		super.initViews();
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(listener);

		mNamePanel = (StockNamePanel) findViewById(R.id.name_panel);
		mNamePanel.setViewEventListener(this);
		mIndexPanel = (IndexPanel) findViewById(R.id.index_panel);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mTrendView = new TrendView(this);
		mTrendView.setViewEventListener(this);
		mKLineView = new KLineView(this);
		mKLineView.setViewEventListener(this);
		mFlipper.addView(mTrendView);
		mFlipper.addView(mKLineView);

		btn_trend = (Button) findViewById(R.id.bottom_root_btn_0);
		btn_trend.setOnClickListener(listener);
		btn_kline = (Button) findViewById(R.id.bottom_root_btn_1);
		btn_kline.setOnClickListener(listener);
		btn_buy = (Button) findViewById(R.id.button_1);
		btn_buy.setOnClickListener(listener);
		btn_sell = (Button) findViewById(R.id.button_2);
		btn_sell.setOnClickListener(listener);
		btn_lists = new Button[]{(Button) findViewById(R.id.tab_0), (Button) findViewById(R.id.tab_1), (Button) findViewById(R.id.tab_2)};
		for (int i = 0; i < btn_lists.length; i++) {
			btn_lists[i].setOnClickListener(listener);
		}

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer ("暂无资讯信息") and tick rows open nothing
				if (position >= mListDatas.size() || mListType == LIST_DEAL) {
					return;
				}
				News item = mListDatas.get(position);
				mListAdapter.setSelectedItem(position);
				mListAdapter.notifyDataSetChanged();
				// Field 1 is the row title for both radar and F10 rows.
				mTitle = item.getField_1();
				tagLocalStockData stock = mMyApp.getCurrStockData();
				showProgress();
				mMyApp.setMainHandler(mHandler);
				if (mListType == LIST_RADAR) {
					// Field 3 holds the radar node, stored as text by loadRadarList, so it is
					// parsed back to a long here.
					globalNetProcess.RequestRadarContent(mMyApp.mNetClass, Long.parseLong(item.getField_3()));
				} else {
					// For F10 rows, field 3 holds the entry's addition value; content is asked for
					// from offset 0 up to F10_LEN.
					globalNetProcess.RequestF10Content(mMyApp.mNetClass, stock.market, stock.code, item.getField_3(), 0, F10_LEN);
				}
			}
		});
		updateButtons();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				mMyApp.mTabHost.Back();
				break;
			case R.id.bottom_root_btn_0:
				showView(0);
				break;
			case R.id.bottom_root_btn_1:
				showView(1);
				break;
			case R.id.button_1:
				doQuickTrade(SH_TradeQuick_Wnd.VIEW_QUICK_BUY);
				break;
			case R.id.button_2:
				doQuickTrade(SH_TradeQuick_Wnd.VIEW_QUICK_SELL);
				break;
			case R.id.tab_0:
				showList(LIST_RADAR);
				break;
			case R.id.tab_1:
				showList(LIST_F10);
				break;
			case R.id.tab_2:
				showList(LIST_DEAL);
				break;
			default:
				break;
			}
		}
	};

	public void onViewEvent(View src, int event) {
		switch (event) {
		case StockNamePanel.STOCK_ADD:
			doAddMyStock();
			break;
		case StockNamePanel.STOCK_DEL:
			doDelMyStock();
			break;
		case StockNamePanel.STOCK_PREV:
			doMoveStock(-1);
			break;
		case StockNamePanel.STOCK_NEXT:
			doMoveStock(1);
			break;
		case TrendView.HISTREND_TODAY:
			RequestTrend();
			break;
		case TrendView.HISTREND_PREV_2:
		case TrendView.HISTREND_PREV_3:
		case TrendView.HISTREND_PREV_4:
		case TrendView.HISTREND_PREV_5:
			// days before today: 102 asks for one, 105 for four
			RequestHisTrend(event - TrendView.HISTREND_TODAY);
			break;
		default:
			// K-line segment ids are the cycles 1-7
			if (src == mKLineView) {
				mCycle = event;
				mKLineView.setCycle(mCycle);
				// Parameters are reset before the request, as initStock does for a new stock.
				mKLineView.resetKLineParam();
				RequestKLine();
			}
			break;
		}
	}

	/**
	 * Shows the shared current stock from scratch: today's trend only, K-line zoom reset, add or
	 * delete button by watch-list membership.
	 */
	private void initStock() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		mTrendView.DismissInfo();
		// Historical trend and cached K-line data belong to the previous stock, so they are
		// cleared before any view redraws.
		stock.resetHisTrendData();
		mTrendView.resetTrendDays();
		mMyApp.getKLineData().clear();
		mKLineView.resetKLineParam();
		mNamePanel.updateAddDel(isMyStock(stock));
		mIndexPanel.setVisibility(stock.IsIndex() ? View.VISIBLE : View.GONE);
		// Trade buttons show only when trading is on, bHS is set and the stock is not an index.
		int trade = QLMobile.hasTrade && QLMobile.bHS && !stock.IsIndex() ? View.VISIBLE : View.GONE;
		btn_buy.setVisibility(trade);
		btn_sell.setVisibility(trade);
		updatePanels();
		mTrendView.updateView();
		mKLineView.updateView();
		// An empty list with a fresh adapter keeps the empty footer until the list reply arrives.
		mListDatas.clear();
		setListAdapter();
	}

	private void updatePanels() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		mNamePanel.updateData(stock);
		if (stock.IsIndex()) {
			mIndexPanel.updateData(stock);
		}
	}

	private void updateButtons() {
		// Child 0 of the flipper is the trend view and child 1 is the K-line, in the order added
		// in initViews.
		btn_trend.setSelected(mFlipper.getDisplayedChild() == 0);
		btn_kline.setSelected(mFlipper.getDisplayedChild() == 1);
		for (int i = 0; i < btn_lists.length; i++) {
			btn_lists[i].setSelected(i == mListType);
		}
	}

	private void showView(int index) {
		// Choosing the page already shown does nothing. Otherwise the info popups close and the
		// chart for that page is requested again.
		if (mFlipper.getDisplayedChild() != index) {
			mTrendView.DismissInfo();
			mKLineView.DismissInfo();
			mFlipper.setDisplayedChild(index);
			updateButtons();
			if (index == 0) {
				RequestTrend();
			} else {
				RequestKLine();
			}
		}
	}

	private void showList(int type) {
		// Choosing the list already shown does nothing. Otherwise the list is emptied at once and
		// refilled when its reply arrives.
		if (mListType != type) {
			mListType = type;
			updateButtons();
			mListDatas.clear();
			setListAdapter();
			RequestList();
		}
	}

	/**
	 * The list is sent before the chart except for ticks: F10 moves the link's page, and ticks are
	 * scaled with the price unit that the chart's quote reply sets. An index first gets the full
	 * quote of its panel (委差, rising/flat/falling counts).
	 */
	private void requestData() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		if (stock.IsIndex()) {
			mMyApp.setMainHandler(mHandler);
			globalNetProcess.Request10_14(mMyApp.mNetClass, stock.market, stock.code, stock.zqlb, DEAL_NUM, false);
		}
		if (mListType != LIST_DEAL) {
			RequestList();
		}
		if (mFlipper.getDisplayedChild() == 0) {
			RequestTrend();
		} else {
			RequestKLine();
		}
		if (mListType == LIST_DEAL) {
			RequestList();
		}
	}

	private void RequestTrend() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		// The progress shown here closes when the reply with arg1 13 arrives.
		showProgress();
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestTrendData(mMyApp.mNetClass, stock.market, stock.code, stock.zqlb, FUNC_TREND);
	}

	private void RequestHisTrend(int days) {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		// Old days are dropped before asking. days is sent negated, counting back from the quote
		// date hqdate. No progress is shown, and the arg1 18 reply only redraws the trend.
		stock.resetHisTrendData();
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestHistTrendData(mMyApp.mNetClass, stock, -days, stock.hqdate, FUNC_TREND);
	}

	private void RequestKLine() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		showProgress();
		mMyApp.setMainHandler(mHandler);
		// Progress closes on the reply with arg1 31.
		globalNetProcess.RequestKLineData(mMyApp.mNetClass, stock.market, stock.code, stock.zqlb, mCycle, 0, KLINE_NUM, FUNC_KLINE);
	}

	private void RequestList() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		mMyApp.setMainHandler(mHandler);
		if (mListType == LIST_RADAR) {
			globalNetProcess.RequestRadarList(mMyApp.mNetClass, stock.market, stock.code, RADAR_NUM, RADAR_NUM);
		} else if (mListType == LIST_F10) {
			globalNetProcess.RequestF10List(mMyApp.mNetClass, stock.market, stock.code);
		} else {
			globalNetProcess.Request14(mMyApp.mNetClass, stock.market, stock.code, DEAL_NUM);
		}
	}

	private void doHandlerMessage(Message msg) {
		switch (msg.what) {
		// Both message codes are handled alike; arg1 names the kind of reply.
		case 100:
		case 101:
			switch (msg.arg1) {
			case 10:
				// pushes also extend today's trend
				updatePanels();
				// The trend view is redrawn only while it is the page shown.
				if (mFlipper.getDisplayedChild() == 0) {
					mTrendView.updateView();
				}
				break;
			case 13:
				updatePanels();
				mTrendView.updateView();
				closeProgress();
				break;
			case 18:
				mTrendView.updateView();
				break;
			case 31:
				updatePanels();
				mKLineView.updateView();
				closeProgress();
				break;
			case 14:
				// List replies are loaded only if that list is still selected, so a late reply for
				// a list the user has left is dropped.
				if (mListType == LIST_DEAL) {
					loadDealList();
				}
				break;
			case 81:
				if (mListType == LIST_RADAR) {
					loadRadarList();
				}
				break;
			case 92:
				if (mListType == LIST_F10) {
					loadF10List();
				}
				break;
			case 82:
				closeProgress();
				// Content replies end the progress started by the row tap and open the dialog with
				// mTitle.
				showContent(mMyApp.getRadarContent().content);
				break;
			case 93:
				closeProgress();
				showContent(mMyApp.getF10Content().content);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void loadRadarList() {
		mListDatas.clear();
		ArrayList<PublicData.RADARINFO> list = mMyApp.getRadarList();
		for (int i = 0; i < list.size(); i++) {
			PublicData.RADARINFO radar = list.get(i);
			// Date and time are formatted separately and joined with a space to form the first
			// column.
			String time = ViewTools.formatDate(String.valueOf(radar.date)) + " " + ViewTools.formatTime(String.valueOf(radar.time));
			// The node goes into field 3 as text, and the row tap handler parses it back.
			mListDatas.add(new News(time, radar.title, radar.content, String.valueOf(radar.node), LIST_RADAR));
		}
		setListAdapter();
	}

	private void loadF10List() {
		mListDatas.clear();
		ArrayList<PublicData.F10TITLE> list = mMyApp.getF10TitleList();
		for (int i = 0; i < list.size(); i++) {
			PublicData.F10TITLE f10 = list.get(i);
			mListDatas.add(new News("", f10.title, "", f10.addition, LIST_F10));
		}
		setListAdapter();
	}

	/**
	 * Newest tick first: time (seconds of the day) in the first column, price and volume (lots) in
	 * the second.
	 */
	private void loadDealList() {
		mListDatas.clear();
		tagLocalStockData stock = mMyApp.getCurrStockData();
		ArrayList<tagLocalDealData> list = mMyApp.getDealData();
		// Reading from the end reverses the stored order of the ticks.
		for (int i = list.size() - 1; i >= 0; i--) {
			tagLocalDealData deal = list.get(i);
			// Example: time_hms 34230 gives 34230 / 3600 = 9, 34230 / 60 % 60 = 30 and 34230 % 60
			// = 30, so the cell reads 09:30:30.
			String time = String.format("%02d:%02d:%02d", deal.time_hms / 3600, deal.time_hms / 60 % 60, deal.time_hms % 60);
			// The price is formatted against the current price with the stock's price decimals.
			String text = ViewTools.getStringByPrice(deal.price, stock.now, stock.pricedot) + "    "
					+ ViewTools.getStringByVolume(deal.volume, stock.market, 1, 6, false);
			mListDatas.add(new News(time, text, "", "", LIST_DEAL));
		}
		setListAdapter();
	}

	/**
	 * A fresh adapter per list: the old one's empty footer is taken off first, and the new one's
	 * only stays while the list is empty.
	 */
	private void setListAdapter() {
		if (mListAdapter != null) {
			mListAdapter.removeListNull();
		}
		// Radar and tick lists both use the adapter's radar mode; only F10 has its own.
		mListAdapter = new RadarDetailAdapter(this, mListDatas,
				mListType == LIST_F10 ? RadarDetailAdapter.LIST_F10 : RadarDetailAdapter.LIST_RADAR, listview);
		if (mListDatas.size() > 0) {
			mListAdapter.removeListNull();
		}
		listview.setAdapter(mListAdapter);
	}

	private void showContent(String content) {
		// The dialog cannot be dismissed with Back; only the OK button closes it.
		new AlertDialog.Builder(StockInfo3Activity.this)
		.setTitle(mTitle)
		.setMessage(content)
		.setIcon(android.R.drawable.ic_menu_more)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.show();
	}

	private boolean isMyStock(tagLocalStockData stock) {
		return indexOf(mMyApp.getMyStockList(), stock) >= 0;
	}

	private int indexOf(ArrayList<tagLocalStockData> list, tagLocalStockData stock) {
		for (int i = 0; i < list.size(); i++) {
			// Stocks match on market and code only, without the name, and the first match is
			// returned; -1 means not found.
			if (list.get(i).market == stock.market && list.get(i).code.equals(stock.code)) {
				return i;
			}
		}
		return -1;
	}

	private void doAddMyStock() {
		tagLocalStockData stock = mMyApp.getCurrStockData();
		PublicData.STOCKINFO info = new PublicData.STOCKINFO();
		info.code = stock.code;
		info.market = stock.market;
		info.name = stock.name;
		info.zqlb = stock.zqlb;
		// The button switches to delete only when addToMyStock returns 0.
		if (addToMyStock(info) == 0) {
			mNamePanel.updateAddDel(true);
		}
	}

	private void doDelMyStock() {
		int pos = indexOf(mMyApp.getMyStockList(), mMyApp.getCurrStockData());
		// Only the first match is removed. The button shows add again even when no entry was
		// found.
		if (pos >= 0) {
			mMyApp.RemoveFromMyStock(pos);
		}
		mNamePanel.updateAddDel(false);
	}

	/**
	 * The list the screen was opened from, by page: watch list, rankings or search, boards, board
	 * members, indexes. Other pages (index marquee, ranking popup) have none.
	 */
	private ArrayList<tagLocalStockData> getStockList() {
		switch (QLMobile.pageId) {
		case 12:
			return mMyApp.getMyStockList();
		case 17:
		case 19:
			return mMyApp.getStockDataList();
		case 18:
			return BoardActivity.stockDataList_bak;
		case 21:
			return mMyApp.getIndexDataList();
		default:
			return null;
		}
	}

	/**
	 * Steps through the source list, wrapping at both ends; a stock not in the list steps to the
	 * first (or last) entry.
	 */
	private void doMoveStock(int step) {
		ArrayList<tagLocalStockData> list = getStockList();
		// With no source list, or an empty one, prev and next have no effect.
		if (list == null || list.size() == 0) {
			return;
		}
		tagLocalStockData curStockData = mMyApp.getCurrStockData();
		// Example: with 5 stocks and the current one at 4, step 1 gives 5, which wraps to 0. A
		// stock not in the list gives -1 + 1 = 0, or -1 - 1 = -2, which wraps to 4.
		int pos = indexOf(list, curStockData) + step;
		if (pos < 0) {
			pos = list.size() - 1;
		} else if (pos >= list.size()) {
			pos = 0;
		}
		// The shared current stock is overwritten in place, so anything holding that object now
		// sees the new stock.
		curStockData.copy(list.get(pos));
		initStock();
		requestData();
	}

	private void doQuickTrade(int type) {
		// The trade window gets its own copy, so a later move to another stock leaves it
		// unchanged.
		tagLocalStockData stock = new tagLocalStockData();
		stock.copy(mMyApp.getCurrStockData());
		String price = ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot);
		// Without a ready trade login, the login window opens first with the same trade type,
		// stock and price.
		if (mMyApp.mTradeLoginFlag && mMyApp.mTradeLoginIsReady) {
			mMyApp.mTabHost.popupQuickTradeWnd(type, stock, price);
		} else {
			mMyApp.mTabHost.popupTradeLogin_QuickTrade(type, stock, price);
		}
	}
}
