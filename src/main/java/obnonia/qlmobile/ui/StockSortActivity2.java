/*
 * Shows a stock ranking screen as two linked tables: a fixed left column with code and name, and a
 * horizontally scrolling right block of 17 figures whose order comes from column ids saved in the
 * "App" preferences. onCreate builds the title styles, reads the saved order and builds the views.
 * onResume resets market and sort from QLMobile.sortHK, clears the rows and starts a 5-second
 * schedule that re-sends the current sort request. Replies arrive on mHandler as message 100 or
 * 101, and createOrUpdateTableContent turns mMyApp's stock list into rows. Scrolling, header
 * clicks and the market panel each change the request fields (market, stock type, sort code,
 * start, count) before asking again.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.model.Stock;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.Schedule;
import obnonia.qlmobile.tools.Schedule.OnScheduleTaskListener;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.LazyScrollView;
import obnonia.qlmobile.view.LazyScrollView.OnScrollListener;
import obnonia.qlmobile.view.LeftPanel;
import obnonia.qlmobile.view.LeftPanel.Bean;
import obnonia.qlmobile.view.LeftPanel.OnListItemClickListener;
import obnonia.qlmobile.view.LeftPanel.OnPanelStatusChangedListener;
import obnonia.qlmobile.view.SyncHorizontalScrollView;

/**
 * The sort state, the row models and the right title styles are static, so they outlive an
 * instance and other classes can see them.
 */
public class StockSortActivity2 extends BaseActivity {

	private static final String tag = "StockSortActivity2";

	/**
	 * Row height in pixels for every title and data cell; RequestStockSort also divides scroll
	 * offsets by it to get row positions.
	 */
	public static final int height = 50;
	/**
	 * Cell width passed into every FieldStyle built here.
	 */
	public static final int width = 102;
	public static final int textSize = 18;
	public static final int align = Gravity.CENTER;
	public static final int textColor = Color.WHITE;
	/**
	 * Marker value -10001, passed into the FieldStyle slots this screen leaves unset.
	 */
	public static final int NULL = -10000 - 1;

	/**
	 * Separates stock code from name inside the first cell's text; the same string is handed to
	 * highlightColorSize along with that text.
	 */
	private static final String split = "\n";

	// 左右两侧的标题表格与内容表格
	private TableLayout tableTitleLeft, tableContentLeft, tableTitleRight,
			tableContentRight;
	/**
	 * The right header row; refreshHeadTextStyle writes into its cells, so
	 * createRightTitleTableLayout must build it first.
	 */
	private TableRow row;
	private TableLayout.LayoutParams params;
	private Context context;
	/**
	 * Row models in display order; index n matches the n-th child of both content tables.
	 */
	public static ArrayList<Stock> models;

	/**
	 * Entry k-1 is the server sort code for the column whose id is k; code 1 belongs to 涨幅%, the
	 * default sort.
	 */
	public static int[] sortType = { 1, 3, 2, 6, 7, 4, 18, 22, 19, 28, 29, 31,
			20, 33, 34, 5, 21 };// 各标题列对应的排序类型

	/**
	 * Right header styles in display order; each style's id picks which of the 18 data fields
	 * fills that column, and the same objects are the view tags of the header cells.
	 */
	public static FieldStyle[] titleStyleRight;

	public static String[] titlesRight = { "涨幅%", "最新", "涨跌", "总量", "金额",
			"换手%", "振幅%", "涨速%", "量比", "均价", "买入价", "买出价", "委比%", "内盘", "外盘",
			"市盈", "市净" };

	private String[] titlesLeft = { "名称" };

	/**
	 * Total column count: one left column plus 17 right ones.
	 */
	private static int cols = 18;

	/**
	 * Sort code sent with each request; the 0x80 bit is set for the reversed order.
	 */
	public static int mSortType = 0;
	/**
	 * True means the plain sort code was last sent and the header shows ↓; false means 0x80 was
	 * set and the header shows ↑.
	 */
	public static boolean bOrderFlag = true;
	/**
	 * Identifies the sorted column; doSort compares it with a clicked header's id to tell a repeat
	 * click from a new column.
	 */
	public static int mTypeIndex = 1;

	private SyncHorizontalScrollView syncScrollViewTop,
			syncScrollViewBottom;

	private int bg_row;
	private int bg_row_item;

	private FieldStyle[] titlesStyleLeft;

	private ImageButton handle;
	private LinearLayout layout;
	private LeftPanel leftPanel;
	private LazyScrollView lazyScrollView;
	private TextView tv_title;
	private Button btn_setting;

	/**
	 * 设置按钮点击
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				mMyApp.mTabHost.changeToStockSortSettingView(31);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rows asked for per request; it starts at 20 and becomes twice the visible row count once
	 * scrolling recalculates it.
	 */
	private int mRequestNum = 20;
	/**
	 * 初始请求20支股票
	 */
	private static final int LISTNUM_DEFAULT = 20;
	/**
	 * First row index the reply fills; createOrUpdateTableContent writes reply item j to position
	 * mStartPos + j.
	 */
	private int mStartPos = 0;
	private int mShowNum = 0;
	private int mSortMarket = 100;
	private int mStockType = 2;
	/**
	 * Total count copied from mMyApp.mSortNum on each reply; onBottom stops requesting once the
	 * models reach it.
	 */
	private int mTotalNum;

	OnClickListener textListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(tag, ((FieldStyle) v.getTag()).getText() + " clicked.");
			doSort(v);
		}
	};

	/**
	 * 点击行跳转到个股行情界面，行的tag保存对应的股票数据
	 */
	OnClickListener onRowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isShowing()) {
				return;
			} else {
				tagLocalStockData stock = (tagLocalStockData) v.getTag();
				if (stock != null) {
					// Copies the row's stock into the app's current stock object instead of
					// replacing it, then opens stock info view 17.
					tagLocalStockData lastTagLocalStockData = mMyApp
							.getCurrStockData();
					lastTagLocalStockData.copy(stock);
					mMyApp.mTabHost.changeToStockInfoView(17);
				}
			}
		}
	};

	/**
	 * Left row last pressed through a right row's touch; kept so ACTION_CANCEL and onPause can
	 * release it.
	 */
	private TableRow row2;

	/**
	 * 右侧行按下时，让左侧对应的行同样显示按下状态
	 */
	View.OnTouchListener onRowRightTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Both rows of a stock carry the same tagLocalStockData tag, so the tag lookup
				// finds the partner row in the left table.
				row2 = (TableRow) tableContentLeft.findViewWithTag(v.getTag());
				if (row2 != null) {
					row2.setPressed(true);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (row2 != null) {
					row2.setPressed(false);
				}
				break;
			}
			// Returning false lets the row still get its click and its own press state.
			return false;
		}
	};

	private TableRow row1;

	/**
	 * 左侧首列按下时，让右侧对应的行同样显示按下状态
	 */
	View.OnTouchListener onRowLeftTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Mirror of the right-row listener: the shared tag finds the right partner row.
				row1 = (TableRow) tableContentRight.findViewWithTag(v.getTag());
				if (row1 != null) {
					row1.setPressed(true);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (row1 != null) {
					row1.setPressed(false);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * 定时请求数据
	 */
	Schedule schedule = new Schedule();
	/** 更新时间 */
	private long time = 5 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stocksort2);

		context = this;
		Log.d(tag, "onCreate>>>>>>>>>>>>>>>>>>>>>>");

		// Replies from the network layer come here; doHandlerMessage runs before the base
		// handler's own handling.
		mHandler = new MyHandler(this) {
			public void handleMessage(Message msg) {
				doHandlerMessage(msg);
				super.handleMessage(msg);
			}
		};

		// These defaults match market panel entry 0 and sort code 1.
		mSortMarket = 100;
		mStockType = 2;
		mSortType = 1;
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		models = new ArrayList<Stock>();

		// Order matters: load() and initRightTitleData read titlesStyleLeft.length, and
		// initRightTitleData reads the ids load() fills, so left titles come first, then load,
		// then right titles; load also needs context set above.
		initLeftTitleData(titlesLeft);

		load();
		initRightTitleData(titlesRight, sortType);

		bg_row = R.drawable.title_bg;
		bg_row_item = R.drawable.bg_row_item;

		// initViews builds the header cells from both title style arrays, so it must come after
		// them.
		initViews();

	}

	/**
	 * Builds one style per left title, with id equal to its position and sort code 0; the left
	 * header cells get no click listener.
	 */
	private void initLeftTitleData(String[] titlesLeft) {
		titlesStyleLeft = new FieldStyle[titlesLeft.length];
		for (int i = 0; i < titlesStyleLeft.length; i++) {
			titlesStyleLeft[i] = new FieldStyle(i, titlesLeft[i], textColor,
					NULL, textSize, NULL, width, align, NULL, 0);
		}
	}

	/**
	 * Builds the right header in saved order: position i gets column id ids[i], title
	 * titlesRight[ids[i]-1] and sort code sortType[ids[i]-1]. Example: ids[0] = 5 puts 金额 with
	 * sort code 7 at the first right position.
	 */
	private void initRightTitleData(String[] titlesRight, int[] sortType) {
		int c = cols - titlesStyleLeft.length;
		titleStyleRight = new FieldStyle[c];

		for (int i = 0; i < titleStyleRight.length; i++) {
			titleStyleRight[i] = new FieldStyle(ids[i], titlesRight[ids[i]
					- titlesStyleLeft.length], textColor, NULL, textSize, NULL,
					width, align, NULL, sortType[ids[i] - titlesStyleLeft.length]);
			// When a column's sort type is 1, mTypeIndex becomes 1 plus that column's position, which
			// addTableTitle reads; initValues then stores that column's id, which doSort compares.
			if (sortType[ids[i] - titlesStyleLeft.length] == 1) {
				mTypeIndex = titlesStyleLeft.length + i;
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(listener);

		tv_title = (TextView) findViewById(R.id.tv_title);

		initExpandableListView();

		initTable();
	}

	/**
	 * Derives the request window from the scroll position. Example: scrollY 520 and view height
	 * 600 with 50-pixel rows give start 10, 12 visible rows and a request for 24, covering the
	 * visible rows and as many again below.
	 */
	private void RequestStockSort() {

		/* 根据滚动条，重新计算要请求的数据数 */
		mStartPos = lazyScrollView.getScrollY() / height;
		mShowNum = lazyScrollView.getHeight() / height;
		mRequestNum = (mShowNum * 2);

		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos,
				mRequestNum);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(tag, "onResume>>>>>>>>>>>>>>>>>>>>>>");

		// Re-reads the header styles into the header cells when the settings screen flags a
		// change.
		if (StockSortSettingActivity2.isChanged) {
			refreshHeadTextStyle();
		}

		initValues();

		/* 在重新启动时,直接请求数据 */
		showProgress();
		// Removes old rows before the first reply, so that reply appends from position 0.
		clearTableData();
		mStartPos = 0;
		// Marks page 17 as current and routes the search adapter's messages to this screen's
		// handler.
		QLMobile.pageId = 17;
		mMyApp.mSearchAdapter.setHandler(mHandler);
		// Starts the periodic request; onPause stops it.
		startTask();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Releases any partner row left pressed by the touch listeners.
		if (row1 != null) {
			row1.setPressed(false);
		}
		if (row2 != null) {
			row2.setPressed(false);
		}
		schedule.stop();
	}

	/**
	 * Only sortHK values 3 and 12 reset market and sort; any other value returns early and keeps
	 * the current market, sort and header arrow.
	 */
	private void initValues() {
		// 3 selects panel group 0 child 0, 沪深A股, market 100 type 2; 12 selects group 1 child 1,
		// 香港主板, market 3 type 10.
		if (QLMobile.sortHK == 3) {
			int groupPosition = 0;
			int childPosition = 0;
			leftPanel.initValues(groupPosition, childPosition);
			tv_title.setText("沪深A股");
			mSortMarket = 100;
			mStockType = 2;
			mSortType = 1;
			mStartPos = 0;
			mRequestNum = LISTNUM_DEFAULT;
		} else if (QLMobile.sortHK == 12) {
			int groupPosition = 1;
			int childPosition = 1;
			leftPanel.initValues(groupPosition, childPosition);
			tv_title.setText("香港主板");
			mSortMarket = 3;
			mStockType = 10;
			mSortType = 1;
			mStartPos = 0;
			mRequestNum = LISTNUM_DEFAULT;
		} else {
			return;
		}
		// The sort is back to 涨幅% descending: so are the flag, the sorted column's id and the arrow.
		bOrderFlag = true;
		for (int i = 0; i < titleStyleRight.length; i++) {
			if (titleStyleRight[i].getSortType() == 1) {
				mTypeIndex = titleStyleRight[i].getId();
				refreshHeadText(titleStyleRight[i]);
			}
		}
	}

	/**
	 * Adds a left panel at index 0 of the layout, bound to the handle; choosing a child retitles
	 * the screen and switches market by the child's key, and opening or closing swaps the handle
	 * icon.
	 */
	private void initExpandableListView() {
		handle = (ImageButton) findViewById(R.id.handle);
		handle.setOnClickListener(listener);
		handle.bringToFront();
		handle.requestFocus();

		layout = (LinearLayout) findViewById(R.id.layout);

		leftPanel = new LeftPanel(this, 120, Color.WHITE);
		leftPanel.setBindView(handle);

		leftPanel
				.setOnListItemClickListener(new OnListItemClickListener() {
					@Override
					public void onGroupClick(Bean group, int groupPosition) {

					}

					@Override
					public void onChildClick(Bean child, int groupPosition,
							int childPosition) {
						tv_title.setText(child.value);
						doRequestChangeMarket(child.key);
					}
				});
		leftPanel
				.setOnPanelStatusChangedListener(new OnPanelStatusChangedListener() {
					@Override
					public void onPanelOpened(LeftPanel panel) {
						handle.setImageResource(R.drawable.bg_left_off);
					}

					@Override
					public void onPanelClosed(LeftPanel panel) {
						handle.setImageResource(R.drawable.bg_right_on);
					}
				});
		layout.addView(leftPanel, 0);
	}

	private void initTable() {
		tableTitleLeft = (TableLayout) findViewById(R.id.tableTitleLeft);
		tableTitleRight = (TableLayout) findViewById(R.id.tableTitleRight);
		tableContentLeft = (TableLayout) findViewById(R.id.tableContentLeft);
		tableContentRight = (TableLayout) findViewById(R.id.tableContentRight);

		syncScrollViewTop = (SyncHorizontalScrollView) findViewById(R.id.syncScrollViewTop);
		syncScrollViewTop.setHorizontalFadingEdgeEnabled(false);
		syncScrollViewBottom = (SyncHorizontalScrollView) findViewById(R.id.syncScrollViewBottom);
		syncScrollViewBottom.setHorizontalFadingEdgeEnabled(false);

		// 与第一个ScrollView建立关联
		syncScrollViewTop.setScrollView(syncScrollViewBottom);
		// 与第二个ScrollView建立关联
		syncScrollViewBottom.setScrollView(syncScrollViewTop);

		params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		// Paging: top and middle scrolls re-request the visible window quietly; the bottom
		// requests only while fewer models than mTotalNum are loaded, and shows progress. Each
		// callback does nothing while progress is showing, so no request goes out over one in
		// flight.
		lazyScrollView = (LazyScrollView) findViewById(R.id.lazyScrollView);
		lazyScrollView.getView();

		/* 响应滚动事件，根据当前所处的位置自动进行请求【分页功能】 */
		lazyScrollView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onTop() {
				Log.d(tag, "------滚动到最上方------");
				if (isShowing()) {
					return;
				} else {
					RequestStockSort();
				}

			}

			@Override
			public void onScroll() {
				Log.d(tag, "没有到最下方，也不是最上方");
				if (isShowing()) {
					return;
				} else {
					RequestStockSort();
				}

			}

			@Override
			public void onBottom() {
				Log.d(tag, "------滚动到最下方------");
				if (isShowing()) {
					return;
				} else if (models.size() < mTotalNum) {
					showProgress();
					RequestStockSort();
				}
			}
		});

		// The header needs titleStyleRight and mTypeIndex, both set up in onCreate.
		addTableTitle();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 请求股票排行数据[带分页功能]
	 * 
	 * @param market
	 * @param stocktype
	 * @param sorttype
	 * @param startpos
	 * @param num
	 */
	private void RequestStockSort(int market, int stocktype, int sorttype,
			int startpos, int num) {
		// Points the app's main handler at this screen so the reply reaches doHandlerMessage.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestSortList(mMyApp.mNetClass, market, stocktype,
				sorttype, startpos, num);
	}

	/**
	 * 处理请求返回的消息
	 * 
	 * @param msg
	 */
	private void doHandlerMessage(Message msg) {
		// Both reply codes are handled the same way: rows are refreshed from mMyApp's stock list,
		// then progress closes.
		switch (msg.what) {
		case 100:
		case 101:
			createOrUpdateTableContent();
			closeProgress();
			break;

		default:
			break;
		}
	}

	// 处理数据
	private void createOrUpdateTableContent() {
		long begin, end;
		begin = System.currentTimeMillis();

		int c = cols - titlesStyleLeft.length;
		Stock stockModel;
		FieldStyle fields[];
		mTotalNum = mMyApp.mSortNum;
		ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
		ArrayList<tagLocalStockData> mystockDataList = mMyApp.getMyStockList();

		// One scratch array is reused for every stock; each slot gets a new FieldStyle on each
		// pass, so rows never share style objects.
		fields = new FieldStyle[cols];
		for (int j = 0; j < stockDataList.size(); j++) {

			tagLocalStockData stock = stockDataList.get(j);

			stockModel = new Stock(cols);
			int color1;
			int color2;
			String temp;
			String temp1;
			String temp2;

			// First cell is code, newline, name; the name colour is white unless the stock matches
			// a my-stock entry by code and market, then 0xFF38BBFF.
			fields[0] = new FieldStyle(0, stock.code + split + stock.name, 0xFFEEEC81, Color.WHITE,
					14, textSize, width, Gravity.LEFT | Gravity.CENTER_VERTICAL, NULL, NULL);
			// 自选股中的股票名称使用不同的颜色
			for (int i = 0; i < mystockDataList.size(); i++) {
				tagLocalStockData mystock = mystockDataList.get(i);
				if (mystock.code.equals(stock.code)
						&& mystock.market == stock.market) {
					fields[0] = new FieldStyle(0, stock.code + split
							+ stock.name, 0xFFEEEC81, 0xFF38BBFF, 14,
							textSize, width, Gravity.LEFT | Gravity.CENTER_VERTICAL, NULL, NULL);
					break;
				}
			}

			// Fields 1 to 17 follow titlesRight order: field k holds the figure titled
			// titlesRight[k-1], from 涨幅% to 市净. 涨幅%, 最新 and 涨跌 share the colour picked from zd.
			temp = ViewTools.getRate(stock.zdf, false);
			color1 = ViewTools.getColor(stock.zd);
			fields[1] = new FieldStyle(1, temp, color1, NULL, textSize,
					NULL, width, align, NULL, NULL);
			temp1 = ViewTools.getStringByPrice(stock.now, stock.now,
					stock.pricedot);
			fields[2] = new FieldStyle(2, temp1, color1, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByPrice(stock.zd, stock.now,
					stock.pricedot);
			fields[3] = new FieldStyle(3, temp2, color1, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools
					.getStringByVolume(stock.volume, stock.market,
							stock.unit, 6, false);
			// A volume text starting with "--" is drawn white, any other in blue.
			if (temp2.startsWith("--")) {
				color2 = Color.WHITE;
			} else {
				color2 = 0xFF38BBFF;
			}
			fields[4] = new FieldStyle(4, temp2, color2, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByVolume(stock.amount, stock.market,
					100, 6, false);
			if (temp2.startsWith("--")) {
				color2 = Color.WHITE;
			} else {
				color2 = 0xFFEEEC81;
			}
			fields[5] = new FieldStyle(5, temp2, color2, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getHSL(stock.hsl, false);
			fields[6] = new FieldStyle(6, temp2, Color.WHITE, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getZHENFU(stock.zhenfu, false);
			fields[7] = new FieldStyle(7, temp2, Color.WHITE, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getRate(stock.zf5, stock.now, false);
			color1 = ViewTools.getColor(stock.zf5);
			fields[8] = new FieldStyle(8, temp2, color1, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByInt(stock.lb, 2, 10000, true);
			fields[9] = new FieldStyle(9, temp2, 0xFFEEEC81, NULL,
					textSize, NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByPrice(stock.average, stock.now,
					stock.pricedot);
			color1 = ViewTools.getColor(stock.average, stock.yesterday);
			fields[10] = new FieldStyle(10, temp2, color1, NULL, textSize,
					NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByPrice(stock.buyprice10[0], 0,
					stock.pricedot);
			color1 = ViewTools.getColor(stock.buyprice10[0], stock.yesterday);
			fields[11] = new FieldStyle(11, temp2, color1, NULL,
					textSize, NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByPrice(stock.sellprice10[0], 0,
					stock.pricedot);
			color1 = ViewTools.getColor(stock.sellprice10[0], stock.yesterday);
			fields[12] = new FieldStyle(12, temp2, color1, NULL,
					textSize, NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getRate(stock.index_wb, false);
			color1 = ViewTools.getColor(stock.index_wb);
			fields[13] = new FieldStyle(13, temp2, color1, NULL,
					textSize, NULL, width, align, NULL, NULL);

			color1 = resources.getColor(R.color.price_down);
			// 内盘 is total volume minus out, the 外盘 figure; it is drawn in price_down while 外盘 uses
			// price_up.
			temp2 = ViewTools.getStringByVolume(stock.volume - stock.out,
					stock.market, stock.unit, 6, true);
			fields[14] = new FieldStyle(14, temp2, color1, NULL,
					textSize, NULL, width, align, NULL, NULL);

			color1 = resources.getColor(R.color.price_up);
			temp2 = ViewTools.getStringByVolume(stock.out, stock.market,
					stock.unit, 6, true);
			fields[15] = new FieldStyle(15, temp2, color1, NULL,
					textSize, NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByInt(stock.syl, 2, 10000, false);
			fields[16] = new FieldStyle(16, temp2, Color.WHITE, NULL,
					textSize, NULL, width, align, NULL, NULL);

			temp2 = ViewTools.getStringByInt(stock.sjl, 2, 10000, false);
			color2 = 0xFFEEEC81;
			if (temp2.startsWith("--")) { // 判断数据是否可用
				color2 = Color.WHITE;
			}
			fields[17] = new FieldStyle(17, temp2, color2, NULL,
					textSize, NULL, width, align, NULL, NULL);

			// 按右侧标题列的顺序放入各列数据
			stockModel.list.add(fields[0]);
			// The model keeps field 0, then the fields in right-header order, so list index n
			// shows at header position n-1. Example: if titleStyleRight[0] has id 5, list index 1
			// holds the 金额 field.
			for (int k = 0; k < c; k++) {
				stockModel.list.add(fields[titleStyleRight[k].getId()]);
			}

			// Reply item j lands at position mStartPos + j: an existing position is overwritten
			// and its rows updated, a new one is appended. Example: mStartPos 10, 24 items and 20
			// models overwrite positions 10 to 19 and append 14 more.
			if (mStartPos + j < models.size()) {
				models.set(mStartPos + j, stockModel);
				updateRow(mStartPos + j, stockModel, stock);
			} else {
				models.add(stockModel);
				addRow(stockModel, stock);
			}
		}

		end = System.currentTimeMillis();
		Log.i(tag, "spent time:" + (end - begin));

	}

	/**
	 * 创建标题
	 */
	private void addTableTitle() {
		createLeftTitleTableLayout();
		createRightTitleTableLayout();

		// Here mTypeIndex is 1 plus the sorted column's position, so subtracting the left count
		// gives the header index that gets the arrow.
		refreshHeadText(titleStyleRight[mTypeIndex - titlesStyleLeft.length]);
	}

	private void createLeftTitleTableLayout() {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row);

		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < titlesStyleLeft.length; j++) {
				FieldStyle style = titlesStyleLeft[j];
				TextView col = new TextView(context);
				col.setWidth(style.getCellWidth());
				col.setHeight(height);
				col.setGravity(style.getAlign());
				col.setText(style.getText());
				col.setTextColor(style.getColor1());
				col.setTextSize(style.getSize1());

				row.addView(col);
			}
		}
		tableTitleLeft.addView(row);
	}

	private void createRightTitleTableLayout() {
		row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row);

		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < titleStyleRight.length; j++) {
				FieldStyle style = titleStyleRight[j];
				TextView col = new TextView(context);
				// The style object is the cell's tag, so a click hands doSort the live header
				// style with its id and sort code.
				col.setTag(style);
				col.setWidth(style.getCellWidth());
				col.setHeight(height);
				col.setGravity(style.getAlign());
				col.setText(style.getText());
				col.setTextColor(style.getColor1());
				col.setTextSize(style.getSize1());
				col.setOnClickListener(textListener);
				row.addView(col);
			}
		}
		tableTitleRight.addView(row);
	}

	/**
	 * Adds a left and a right row for one stock, both tagged with the stock and linked through the
	 * touch listeners; list index 0 fills the left row and the rest fill the right row in order.
	 */
	private void addRow(Stock stockModel, tagLocalStockData stock) {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_item);
		row.setTag(stock);
		row.setOnClickListener(onRowClickListener);
		row.setOnTouchListener(onRowLeftTouchListener);

		for (int j = 0; j < titlesStyleLeft.length; j++) {
			FieldStyle style = stockModel.list.get(j);
			TextView col = new TextView(context);
			col.setWidth(style.getCellWidth());
			col.setHeight(height);

			col.setGravity(style.getAlign());
			col.setPadding(10, 0, 0, 0);// 设置左边距
			col.setText(ViewTools.highlightColorSize(split, style.getText(),style.getColor1(), style.getColor2(), style.getSize1(), style.getSize2()));
			row.addView(col);
		}

		tableContentLeft.addView(row);

		row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_item);
		row.setTag(stock);
		row.setOnClickListener(onRowClickListener);
		row.setOnTouchListener(onRowRightTouchListener);

		for (int j = titlesStyleLeft.length; j < titleStyleRight.length + titlesStyleLeft.length; j++) {
			FieldStyle style = stockModel.list.get(j);
			TextView col = new TextView(context);
			col.setWidth(style.getCellWidth());
			col.setHeight(height);
			col.setGravity(style.getAlign());
			col.setText(style.getText());
			col.setTextColor(style.getColor1());
			col.setTextSize(style.getSize1());
			row.addView(col);
		}

		tableContentRight.addView(row);

	}

	/**
	 * Rewrites the texts of the existing rows at position i; rows are added in left-right pairs,
	 * so a present left row means a right row at the same index.
	 */
	private void updateRow(int i, Stock stockModel, tagLocalStockData stock) {
		TableRow row = (TableRow) tableContentLeft.getChildAt(i);// 这里可能没有那么多行，所以会为空

		if (null != row) {
			row.setTag(stock);

			for (int j = 0; j < titlesStyleLeft.length; j++) {
				TextView col = (TextView) row.getChildAt(j);
				FieldStyle style = stockModel.list.get(j);
				col.setText(ViewTools.highlightColorSize(split, style.getText(), style.getColor1(), style.getColor2(), style.getSize1(), style.getSize2()));
			}

			row = (TableRow) tableContentRight.getChildAt(i);
			row.setTag(stock);

			for (int j = titlesStyleLeft.length; j < titleStyleRight.length + titlesStyleLeft.length; j++) {
				TextView col = (TextView) row.getChildAt(j - titlesStyleLeft.length);
				FieldStyle style = stockModel.list.get(j);
				col.setText(style.getText());
				col.setTextColor(style.getColor1());
				col.setTextSize(style.getSize1());
			}
		}
	}

	/**
	 * For a new column the flag is set false, so the toggle in doRequestWhenChangeSortType sends
	 * the plain code and shows ↓; a repeat click keeps the flag as it is, so the order flips.
	 */
	private void doSort(View v) {
		FieldStyle style = (FieldStyle) v.getTag();

		int id = ((FieldStyle) v.getTag()).getId();
		if (mTypeIndex != id) {
			bOrderFlag = false;
			mTypeIndex = id;
		} else if (!bOrderFlag) {
			bOrderFlag = false;
		}

		doRequestWhenChangeSortType(style);

	}

	/**
	 * Strips the arrow from the first right title that ends in one and turns it white, then
	 * appends ↓ (flag true) or ↑ (flag false) to the given style in yellow. If the given style
	 * held the arrow, it is stripped first, so it never shows two.
	 */
	private void resetFieldStyleRight(FieldStyle style) {
		for (int j = 0; j < titleStyleRight.length; j++) {
			FieldStyle field = titleStyleRight[j];
			if (field.getText().endsWith("↓")
					|| field.getText().endsWith("↑")) {
				field.setText(field.getText().substring(0,
						field.getText().length() - 1));
				field.setColor1(Color.WHITE);
				break;
			}
		}

		if (bOrderFlag) {
			style.setText(style.getText() + "↓");
			style.setColor1(0xFFFFFF00);
		} else {
			style.setText(style.getText() + "↑");
			style.setColor1(0xFFFFFF00);
		}

	}

	/**
	 * 刷新排序界面上的样式
	 */
	private void refreshHeadTextStyle() {
		for (int i = 0; i < titleStyleRight.length; i++) {
			// Cell i of the header row shows titleStyleRight[i]; re-tagging keeps each click tied
			// to the current style object.
			TextView tv = (TextView) row.getChildAt(i);
			tv.setTag(titleStyleRight[i]);
			tv.setText(titleStyleRight[i].getText());
			tv.setTextColor(titleStyleRight[i].getColor1());
		}
	}

	private void refreshHeadText(FieldStyle style) {
		resetFieldStyleRight(style);
		refreshHeadTextStyle();
	}

	/**
	 * Sort code 0 makes the click do nothing. Otherwise the list restarts at row 0 with 20 rows
	 * and scrolls up, and the flag flips: true goes to false with 0x80 set, false goes to true
	 * with 0x80 cleared. Example: code 3 with flag true sends 131 and shows ↑; clicking again
	 * sends 3 and shows ↓.
	 */
	private void doRequestWhenChangeSortType(FieldStyle style) {
		mSortType = style.getSortType();
		if (mSortType != 0) {
			mStartPos = 0;
			mRequestNum = LISTNUM_DEFAULT;
			showProgress();
			lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (bOrderFlag) {
				bOrderFlag = false;
				mSortType |= 0x80;

			} else {
				bOrderFlag = true;
				mSortType &= 0x7f;
			}

			RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos,
					mRequestNum);

			// Runs after the flip, so the arrow matches the order just requested.
			refreshHeadText(style);
		}
	}

	/**
	 * Empties both the local models and mMyApp's stock list and removes every content row, so the
	 * next reply appends from position 0.
	 */
	private void clearTableData() {
		lazyScrollView.setBackgroundResource(R.color.bg_listview);
		models.clear();
		mMyApp.getStockDataList().clear();
		tableContentLeft.removeAllViews();
		tableContentRight.removeAllViews();
	}

	/**
	 * Maps a panel key to market and stock type; an unknown key keeps the current pair. The
	 * current sort code, 0x80 bit included, is kept.
	 */
	private void doRequestChangeMarket(int index) {
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		showProgress();

		clearTableData();

		switch (index) {
		case 0:
			mSortMarket = 100;
			mStockType = 2;
			break;
		case 1:
			mSortMarket = 1;
			mStockType = 2;
			break;
		case 2:
			mSortMarket = 1;
			mStockType = 3;
			break;
		case 3:
			mSortMarket = 1;
			mStockType = 5;
			break;
		case 4:
			mSortMarket = 1;
			mStockType = 6;
			break;
		case 5:
			mSortMarket = 2;
			mStockType = 2;
			break;
		case 6:
			mSortMarket = 2;
			mStockType = 3;
			break;
		case 7:
			mSortMarket = 2;
			mStockType = 5;
			break;
		case 8:
			mSortMarket = 2;
			mStockType = 6;
			break;
		case 9:
			mSortMarket = 2;
			mStockType = 4;
			break;
		case 10:
			mSortMarket = 2;
			mStockType = 8;
			break;
		case 11:
			mSortMarket = 2;
			mStockType = 9;
			break;
		case 12:
			mSortMarket = 3;
			mStockType = 1;
			break;
		case 13:
			mSortMarket = 3;
			mStockType = 10;
			break;
		case 14:
			mSortMarket = 3;
			mStockType = 11;
			break;
		case 15:
			mSortMarket = 3;
			mStockType = 127;
			break;
		default:
			break;
		}
		RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos,
				mRequestNum);
	}

	/**
	 * Saved column id for each right header position; load() fills it.
	 */
	private int ids[];

	private void load() {
		// This opens the file in private mode. clear() opens the same "App" file with the same
		// mode.
		SharedPreferences data = context.getSharedPreferences("App", Context.MODE_PRIVATE);

		// 读取上次保存的列数
		int _cols = data.getInt("COLS", cols - titlesStyleLeft.length);

		// A saved count other than 17 discards all saved settings; after the clear, each ID_ read
		// falls back to its default i+1, which is the title order.
		if (_cols != cols - titlesStyleLeft.length) { // 如果列数不一致
			// 删除重新生成所有列
			Log.i(tag, "列数不一致，删除重新生成所有列。");
			clear();

			ids = new int[cols - titlesStyleLeft.length];
		} else {
			ids = new int[_cols];
		}

		for (int i = 0; i < ids.length; i++) {
			// 重新读取列ID
			ids[i] = data.getInt("ID_" + i, i + titlesStyleLeft.length);
		}

	}

	private void clear() {
		getSharedPreferences("App", Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	/**
	 * Each tick re-sends the current market, type, sort code and window, so the refresh covers the
	 * rows the last scroll asked for; the schedule is given 0 and time, which is 5000 ms.
	 */
	private void startTask() {
		schedule.setOnScheduleTaskListener(new OnScheduleTaskListener() {

			@Override
			public void run() {
				RequestStockSort(mSortMarket, mStockType, mSortType, mStartPos,
						mRequestNum);
			}
		});
		schedule.start(0, time);
	}
}
