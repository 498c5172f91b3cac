/*
 * Shows a scrollable table of boards with their market fields, keeps it filled through paged
 * network requests, and lets the user sort by a column or switch board category. onCreate builds
 * the title styles and header rows. onResume clears the rows and starts a repeating request, and
 * each reply message makes createOrUpdateTableContent turn the app's stock list into Stock rows.
 * Those rows are written into three parallel tables: name, data columns and detail arrow. Rows in
 * the three tables share one tag object, which ties their pressed state and click targets
 * together. Sort type, direction and column are static fields, and the header arrow is kept in
 * step with them.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.GraphView;
import obnonia.qlmobile.view.LazyScrollView;
import obnonia.qlmobile.view.PopupMarket;
import obnonia.qlmobile.view.SyncHorizontalScrollView;

public class BoardActivity extends BaseActivity {
	/**
	 * Number of rows requested after a reset, a sort change or a board change.
	 */
	private static final int LISTNUM_DEFAULT = 30;
	/**
	 * One Stock per shown row, in the same order as the rows of the three content tables; index i
	 * here must match child i of each table.
	 */
	public static ArrayList<Stock> models;
	/**
	 * Name column plus data columns; the right-side count is derived as cols minus the left
	 * titles, 18 - 1 = 17.
	 */
	private static int cols = 18;
	/**
	 * Sort type sent in requests; doRequestWhenChangeSortType may set bit 0x80 on it for the
	 * direction.
	 */
	public static int mSortType = 1;	// 涨幅，默认
	/**
	 * Flipped by doRequestWhenChangeSortType before each column request; resetFieldStyleRight
	 * reads it to choose the arrow.
	 */
	public static boolean bOrderFlag	// true 降序；false 升序 默认降序
		= true;
	/**
	 * Id of the currently sorted title's FieldStyle, so 1 for the first data column.
	 */
	public static int mTypeIndex = 1;
	
	/**
	 * Copy of the app's stock list taken on each reply; it is cleared and refilled, not replaced,
	 * so holders of this list see the new contents.
	 */
	public static ArrayList<tagLocalStockData> stockDataList_bak = new ArrayList<tagLocalStockData>();
	
	private Context context;

	private TableLayout tableTitleLeft, tableTitleRight, tableContentLeft,
			tableContentRight, tableArrow, tableArrowTop;

	private LazyScrollView lazyScrollView;

	private SyncHorizontalScrollView syncScrollViewTop;
	private SyncHorizontalScrollView syncScrollViewBottom;

	private TableLayout.LayoutParams params;

	/**
	 * Height 50 is also the row height used to turn scroll offsets into row indexes.
	 */
	public static final int textColor = -1;
	public static final int textSize = 18;
	public static final int height = 50;
	/**
	 * 17 equals Gravity.CENTER.
	 */
	public static final int align = 17;
	/**
	 * Sentinel for unset FieldStyle values; a second color equal to NULL means a cell is drawn as
	 * plain text, any other value gives two-part highlighted text.
	 */
	public static final int NULL = -10001;
	public static final int width = 96;
	/**
	 * Width of the detail-arrow column and its header cell.
	 */
	private static final int last_col_width = 50;
	
	private Button btn_category;
	private PopupMarket popup;
	private TextView tv_title;

	private FieldStyle[] titlesStyleLeft;
	public static FieldStyle[] titleStyleRight;
	private String[] titlesLeft = {"\u540d\u79f0"};
	
	/**
	 * Data-column titles indexed by column id minus the left-column count; sortType holds the sort
	 * type for the same index, and the value 1 marks the default sorted column.
	 */
	public static String[] titlesRight = {"\u6da8\u5e45%", "\u4e0a\u6da8/\u4e0b\u8dcc", "\u6700\u65b0", "\u6da8\u8dcc",
			"\u603b\u91cf", "\u91d1\u989d", "\u5e02\u76c8", "\u5f00\u76d8", "\u6700\u9ad8", "\u6700\u4f4e",
			"\u6362\u624b%", "\u6da8\u901f%", "\u632f\u5e45%", "\u6d41\u901a\u5e02\u503c", "\u603b\u5e02\u503c",
			"\u5f3a\u5f31\u5ea6", "\u6628\u6536"};
	/**
	 * Each value is copied into its column's FieldStyle and becomes mSortType when that title is
	 * clicked; 0 means the column does not sort.
	 */
	public static int[] sortType = {1, 23, 3, 2, 6, 7, 5, 24, 16, 17, 4, 22, 18, 25, 26, 27, 15};
	/**
	 * Column ids in display order for the right side; load fills them so that ids[i] = i + 1.
	 */
	private int[] ids;

	/**
	 * Drawable ids for header rows and content rows, set in onCreate before the tables are built.
	 */
	private int bg_row, bg_row_item;
	
	// tag
	private static final String tag = "BoardActivity";
	/**
	 * Total item count from the last reply; onBottom asks for more rows only while fewer than this
	 * are shown.
	 */
	private int mTotalNum;

	/**
	 * Separator for the up/down/same counts in column 2 and for two-part highlight text in data
	 * cells.
	 */
	private static final String split = "/";
	private static final String arraw_asc = "↑";	// 升序
	private static final String arraw_desc = "↓"; 	// 降序

	// 事件
	View.OnClickListener listener = new View.OnClickListener() {
		// The category button opens the board popup below itself once initPopupWindow has created
		// it; the setting button opens the sort-setting view.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_category:
				if (popup != null) {
					popup.showAsDropDown(v, 0, 0);
				}

				break;
			case R.id.btn_setting:
				mMyApp.mTabHost.changeToStockSortSettingView(31);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Paging window for requests; mStartPos also decides where reply rows are written in models.
	 */
	private int mRequestNum = LISTNUM_DEFAULT;
	private int mStartPos = 0;
	private int mVisiblePos = 0;
	private int mShowNum = 0;

	/**
	 * Index into boardType; it is also sent as the board id.
	 */
	private int mBoardType = 0;
	
	
	View.OnClickListener textListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Header cells carry their FieldStyle as tag, which doSort reads.
			doSort(v);
		}
	};

	/**
	 * Ignored while the progress dialog shows; otherwise the row's tagged record is copied into
	 * the app's current stock data and the stock-info view opens.
	 */
	View.OnClickListener onRowClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isShowing()) {
				tagLocalStockData stock = (tagLocalStockData) v.getTag();
				if (stock != null) {
					tagLocalStockData curStockData = mMyApp.getCurrStockData();
					curStockData.copy(stock);
					
					changeToStockInfoView();
				}
			}
		}
	};
	
	/**
	 * Stores the tagged record itself, not a copy, as mCurrStockData_bak, then opens the board
	 * sort view.
	 */
	View.OnClickListener onTableArrowRowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!isShowing()) {
				tagLocalStockData stock = (tagLocalStockData) v.getTag();
				if (stock != null) {
					mMyApp.mCurrStockData_bak = stock;
					changeToBoardSortView();
				}
			}
		}
	};
	

	/**
	 * rowLeft, rowRight and rowArrow hold the rows last pressed through the touch listeners so
	 * onPause can unpress them; row holds the right header row used by refreshHeadTextStyle.
	 */
	private TableRow row, rowLeft = null, rowRight = null, rowArrow = null;
	/**
	 * Mirrors a press on a data row onto the name row and arrow row with the same tag, since
	 * addRow gives all three the same object. Returning false lets the row's click listener still
	 * run.
	 */
	View.OnTouchListener onRowRightTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rowLeft = (TableRow) tableContentLeft.findViewWithTag(v
						.getTag());
				if (rowLeft != null)
					rowLeft.setPressed(true);

				rowArrow = (TableRow) tableArrow.findViewWithTag(v.getTag());
				if (rowArrow != null)
					rowArrow.setPressed(true);

				break;
			case MotionEvent.ACTION_CANCEL:
				if (rowLeft != null)
					rowLeft.setPressed(false);
				
				if (rowArrow != null)
					rowArrow.setPressed(false);
				break;
			}

			return false;
		}
	};

	/**
	 * Same as onRowRightTouchListener, but from a name row to the data row and arrow row.
	 */
	View.OnTouchListener onRowLeftTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rowRight = (TableRow) tableContentRight.findViewWithTag(v
						.getTag());
				if (rowRight != null)
					rowRight.setPressed(true);

				rowArrow = (TableRow) tableArrow.findViewWithTag(v.getTag());
				if (rowArrow != null)
					rowArrow.setPressed(true);
				
				break;
			case MotionEvent.ACTION_CANCEL:
				if (rowRight != null)
					rowRight.setPressed(false);
				
				if (rowArrow != null)
					rowArrow.setPressed(false);
				break;
			}

			return false;
		}
	};

	/**
	 * Board names shown in the popup and in the title, indexed by mBoardType.
	 */
	private String[] boardType = new String[] { 
			"全部板块", 
			"行业板块", 
			"地域板块",
			"概念板块"
	};

	/**
	 * Drives the repeating request; started by startTask in onResume and stopped in onPause, with
	 * time passed as the second start argument.
	 */
	Schedule schedule = new Schedule();
	private long time = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.boardsort);
		context = this;

		Log.d(tag, "onCreate>>>>>>>>>>>>>>>>>>>>>>");
		
		// Reply messages reach doHandlerMessage before the base handling runs.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				doHandlerMessage(msg);
				super.handleMessage(msg);
			}
		};

		// Sort type is reset to 1 on each creation; bOrderFlag is not reset here.
		mSortType = 1;		// 默认类型
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;

		// init
		models = new ArrayList<Stock>();
		// Order matters: load needs the left-title count to size ids, initRightTitleData needs
		// ids, and initViews builds the headers from both style arrays.
		initLeftTitleData(titlesLeft);
		load();
		initRightTitleData(titlesRight, sortType);
		
		bg_row = R.drawable.title_bg;
		bg_row_item = R.drawable.bg_row_item;

		initViews();
		initPopupWindow(boardType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(tag, "onResume>>>>>>>>>>>>>>>>>>>>>>");

		// When StockSortSettingActivity2.isChanged is set, the existing header cells are reloaded
		// from titleStyleRight.
		if (StockSortSettingActivity2.isChanged) {
			refreshHeadTextStyle();
		}
		
		initValues();
		
		showProgress();
		// Rows are dropped and rebuilt from the next reply; because models is now empty, that
		// reply appends every record whatever mStartPos holds.
		clearTableData();

		QLMobile.pageId = 18;
		
		mMyApp.mSearchAdapter.setHandler(mHandler);
		
		startTask();
	}

	/**
	 * 初始化行业板块左栏标题数据
	 * 
	 * @param titlesLeft
	 */
	private void initLeftTitleData(String[] titlesLeft) {
		// One style per left title, with id equal to its index; width 86 matches the name cells
		// built in createOrUpdateTableContent.
		titlesStyleLeft = new FieldStyle[titlesLeft.length];
		for (int i = 0; i < titlesStyleLeft.length; i++) {
			titlesStyleLeft[i] = new FieldStyle(i, titlesLeft[i], textColor,
					NULL, textSize, NULL, 86, align,
					NULL, 0);
		}
	}

	/**
	 * 初始化行业板块右栏标题数据
	 * 
	 * @param titlesRight
	 * @param sortType
	 */
	private void initRightTitleData(String[] titlesRight, int[] sortType) {
		// With the defaults, count = 18 - 1 = 17 and ids[i] = i + 1, so column i uses
		// titlesRight[i] and sortType[i]; only i = 0 has sort type 1, giving mTypeIndex = 1.
		int count = cols - titlesStyleLeft.length;
		titleStyleRight = new FieldStyle[count];
		for (int i = 0; i < titleStyleRight.length; i++) {
			titleStyleRight[i] = new FieldStyle(ids[i], 
					titlesRight[ids[i] - titlesStyleLeft.length], textColor,
					NULL, textSize, NULL, width, align, NULL,
					sortType[ids[i] - titlesStyleLeft.length]);
			
			if (sortType[ids[i] - titlesStyleLeft.length] == 1) {
				mTypeIndex = titlesStyleLeft.length + i;		// 默认选中列
			}
		}
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		super.initViews();
		
		btn_category = (Button) findViewById(R.id.btn_category);
		btn_category.setOnClickListener(listener);

		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// 初始化表格
		initTable();
	}

	private void Request17() {
		// Requests twice the visible rows, starting at the first visible row. Example: scrollY
		// 1000 and view height 600 give start 1000 / 50 = 20, 600 / 50 = 12 visible rows, and 24
		// requested.
		mStartPos = lazyScrollView.getScrollY() / height;
		mShowNum = lazyScrollView.getHeight() / height;
		mRequestNum = mShowNum * 2;

		Request17(mBoardType, mSortType, mStartPos, mRequestNum);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Unpresses rows left pressed by the touch listeners; stopping the schedule halts the
		// repeating requests while paused.
		if (rowLeft != null)
			rowLeft.setPressed(false);
		
		if (rowRight != null)
			rowRight.setPressed(false);
		
		if (rowArrow != null)
			rowArrow.setPressed(false);
		
		schedule.stop();		// 定时器
	}

	private void initValues() {
	}

	@SuppressWarnings("deprecation")
	/**
	 * 初始化表格
	 */
	private void initTable() {
		tableTitleLeft = (TableLayout) findViewById(R.id.tableTitleLeft);
		tableTitleRight = (TableLayout) findViewById(R.id.tableTitleRight);

		tableContentLeft = (TableLayout) findViewById(R.id.tableContentLeft);
		tableContentRight = (TableLayout) findViewById(R.id.tableContentRight);

		syncScrollViewTop = (SyncHorizontalScrollView) findViewById(R.id.syncScrollViewTop);
		syncScrollViewTop.setHorizontalFadingEdgeEnabled(false);
		
		syncScrollViewBottom = (SyncHorizontalScrollView) findViewById(R.id.syncScrollViewBottom);
		syncScrollViewBottom.setHorizontalFadingEdgeEnabled(false);
		
		// Each horizontal scroller is given the other so the header and the content scroll
		// together.
		syncScrollViewTop.setScrollView(syncScrollViewBottom);
		syncScrollViewBottom.setScrollView(syncScrollViewTop);
		
		tableArrow = (TableLayout) findViewById(R.id.tableArrow);
		tableArrowTop = (TableLayout) findViewById(R.id.tableArrowTop);

		params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

		lazyScrollView = (LazyScrollView) findViewById(R.id.lazyScrollView);
		lazyScrollView.getView();
		
		// While no progress dialog shows, scrolling only moves mStartPos, which the repeating
		// request then uses; reaching the bottom also loads more rows.
		lazyScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
				Log.d(tag, "------滚动到最上方------");

				if (!isShowing()) {
					mStartPos = lazyScrollView.getScrollY() / height;
				}
			}

			@Override
			public void onScroll() {
				Log.d(tag, "没有到最下方，也不是最上方" );
				
				if (!isShowing()) {
					mStartPos = lazyScrollView.getScrollY() / height;

				}
			}

			@Override
			public void onBottom() {
				Log.d(tag, "------滚动到最下方------");
				// 如果没有弹出进度框，且列表数目小于总数
				if (!isShowing() && models.size() < mTotalNum) {
					// 弹出进度框，请求个股，动态更新列表
					showProgress();
					Request17();
				}
			}
		});
		
		// Needs titleStyleRight, so initRightTitleData must run first.
		addTableTitle();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void Request17(int mBoardID, int sorttype, int startpos, int num) {
		// Market is fixed at 9 and the board index is the board id; the app's main handler is set
		// to this activity's handler before sending.
		int market = 9;
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request17(mMyApp.mNetClass, market, mBoardID, sorttype, startpos, num);
	}

	private void doHandlerMessage(Message msg) {
		// Messages 100 and 101 both rebuild rows from the app's stock list, set the title to the
		// current board name and close the progress dialog; other messages are ignored.
		switch (msg.what) {
		case 100:
		case 101:
			createOrUpdateTableContent();
			
			tv_title.setText(boardType[mBoardType]);
			
			closeProgress();
			
			break;
		default:
			break;
		}
	}

	/**
	 * 创建或更新表格
	 */
	private void createOrUpdateTableContent() {
		// Converts each record into 18 cell styles, keeps the name cell plus the data cells in
		// titleStyleRight order, and writes the result at row mStartPos + i.
		long start = System.currentTimeMillis();

		int count = cols - titlesStyleLeft.length;
		// Stored for the onBottom check that decides whether more rows exist.
		mTotalNum = mMyApp.mSortNum;
		
		ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
		stockDataList_bak.clear();
		stockDataList_bak.addAll(stockDataList);
		
		ArrayList<tagLocalStockData> mystockDataList = mMyApp.getMyStockList();

		// Reused for every record, but each slot gets a new FieldStyle on every pass, so rows
		// never share styles.
		FieldStyle[] fields = new FieldStyle[cols];
		for (int i = 0; i < stockDataList.size(); i++) {
			tagLocalStockData stock = stockDataList.get(i);
			Stock stock2 = new Stock(cols);

			// 股票名称（带自选股标识）
			fields[0] = new FieldStyle(0, stock.code + "\n" + stock.name,
					-1119103, -1, 14, textSize, 86, 19, NULL, NULL);

			// A record whose code and market match an entry in the app's my-stock list gets second
			// color -13059073 on its name cell instead of -1; the first match ends the search.
			for (int j = 0; j < mystockDataList.size(); j++) {
				tagLocalStockData instance = mystockDataList.get(j);
				if (instance.code.equals(stock.code)
						&& instance.market == stock.market) {
					fields[0] = new FieldStyle(0, stock.code + "\n" + stock.name,
							-1119103, -13059073,
							14, textSize, 86, 19,
							NULL, NULL);
					
					break;
				}
			}

			// 涨幅%
			String temp = ViewTools.getRate(stock.zdf, false);
			// This color is reused for the latest price and change cells.
			int color = ViewTools.getColor(stock.zd);	// 根据正负获取对应涨跌颜色ID
			fields[1] = new FieldStyle(1, temp, color, NULL, textSize, NULL,
					width, align, NULL, NULL);

			// 上涨、下跌、平盘
			temp = stock.index_up + "/" + stock.index_down
					+ "/" + stock.index_same;
			// Up, down and same counts joined by '/'; addRow splits them into three parts for a
			// GraphView.
			fields[2] = new FieldStyle(2, temp, -767671, -13395712,
					textSize, textSize, width, align, NULL, NULL);

			// 最新
			temp = ViewTools.getStringByPrice(stock.now, stock.now,stock.pricedot);
			fields[3] = new FieldStyle(3, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);

			// 涨跌
			temp = ViewTools.getStringByPrice(stock.zd, stock.now,stock.pricedot);
			fields[4] = new FieldStyle(4, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 总量
			temp = ViewTools.getStringByVolume(stock.volume, stock.market, stock.unit, 6, false);
			// Text starting with '--' is drawn white (0xFFFFFFFF); the same rule is used for
			// amount and both market values.
			color = temp.startsWith("--") ? 0xFFFFFFFF : -13059073;
			fields[5] = new FieldStyle(5, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);

			// 金额
			temp = ViewTools.getStringByVolume(stock.amount, stock.market, 100, 6, false);
			color = temp.startsWith("--") ? 0xFFFFFFFF : -1119103;
			fields[6] = new FieldStyle(6, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);

			// 市盈
			temp = ViewTools.getStringByInt(stock.syl, 2, 10000, false);
			color = -1;
			fields[7] = new FieldStyle(7, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);

			// 开盘
			temp = ViewTools.getStringByPrice(stock.open, stock.open,stock.pricedot);
			color = ViewTools.getColor(stock.open, stock.yesterday);
			fields[8] = new FieldStyle(8, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);

			// 最高
			temp = ViewTools.getStringByPrice(stock.high, stock.high,stock.pricedot);
			color = ViewTools.getColor(stock.high, stock.yesterday);
			fields[9] = new FieldStyle(9, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 最低
			temp = ViewTools.getStringByPrice(stock.low, stock.low,stock.pricedot);
			color = ViewTools.getColor(stock.low, stock.yesterday);
			fields[10] = new FieldStyle(10, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 换手%
			temp = ViewTools.getHSL(stock.hsl, false);
			color = -1;
			fields[11] = new FieldStyle(11, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);

			// 涨速
			temp = ViewTools.getRate(stock.zf5, stock.now, false);
			color = ViewTools.getColor(stock.zf5);
			fields[12] = new FieldStyle(12, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 振幅
			temp = ViewTools.getZHENFU(stock.zhenfu, false);
			fields[13] = new FieldStyle(13, temp, -1, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 流通市值
			temp = ViewTools.getStringByVolume(stock.ltsz, stock.market, 100, 6, false);
			color = temp.startsWith("--") ? 0xFFFFFFFF : -1119103;
			fields[14] = new FieldStyle(14, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 总市值
			temp = ViewTools.getStringByVolume(stock.zsz, stock.market, 100, 6, false);
			color = temp.startsWith("--") ? 0xFFFFFFFF : -1119103;
			fields[15] = new FieldStyle(15, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 强弱度
			color = ViewTools.getColor(stock.qrd);
			temp = ViewTools.getStringByInt(stock.qrd, 2, 100, true);
			fields[16] = new FieldStyle(16, temp, color, NULL, textSize, NULL, width, align,
					NULL, NULL);
			
			// 昨收
			temp = ViewTools.getStringByPrice(stock.yesterday, stock.yesterday,stock.pricedot);
			fields[17] = new FieldStyle(17, temp, 0xFFFFFFFF, NULL, textSize,
					NULL, width, align, NULL, NULL);

			

			// Right cells follow titleStyleRight order by id, so reordering those styles reorders
			// the columns; with ids 1..17 the list is fields[0] through fields[17].
			stock2.list.add(fields[0]);
			for (int j = 0; j < count; j++) {
				stock2.list.add(fields[titleStyleRight[j].getId()]);
			}

			
			// Example: with 30 rows shown, mStartPos 20 and 24 records, records 0-9 update rows
			// 20-29 and records 10-23 are appended.
			if (mStartPos + i < models.size()) {
				models.set(mStartPos + i, stock2);
				updateRow(mStartPos + i, stock2, stock);
			} else {
				models.add(stock2);
				addRow(stock2, stock);
			}
		}

		long end = System.currentTimeMillis();
		Log.i(tag, "spent time:" + (end - start));
	}
	
	
	/**
	 * Builds the three header rows, then marks the sorted column; mTypeIndex - 1 is its index in
	 * titleStyleRight, 0 by default.
	 */
	private void addTableTitle() {
		createLeftTitleTableLayout();
		createRightTitleTableLayout();
		createArrowTopTableLayout();
		refreshHeadText(titleStyleRight[mTypeIndex - titlesStyleLeft.length]);
	}

	private void createLeftTitleTableLayout() {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row);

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
		tableTitleLeft.addView(row);
	}

	
	private void createRightTitleTableLayout() {
		// The header row is kept in the row field so refreshHeadTextStyle can reach its cells
		// later.
		row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row);
		
		for (int j = 0; j < titleStyleRight.length; j++) {
			FieldStyle style = titleStyleRight[j];
			TextView col = new TextView(context);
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
		tableTitleRight.addView(row);
	}

	
	/**
	 * Adds one row to each content table, all tagged with the same record so the touch and click
	 * handlers can find the matching rows.
	 */
	private void addRow(Stock instance, Object obj) {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_item);
		row.setTag(obj);
		row.setOnClickListener(onRowClickListener);
		row.setOnTouchListener(onRowLeftTouchListener);

		for (int j = 0; j < titlesStyleLeft.length; j++) {
			FieldStyle style = instance.list.get(j);

			TextView col = new TextView(context);
			col.setWidth(style.getCellWidth());
			col.setHeight(height);
			col.setGravity(style.getAlign());
			col.setPadding(10, 0, 0, 0);

			// With a NULL second color the text is plain; otherwise it is split at the newline
			// into two parts with their own color and size.
			if (style.getColor2() == NULL) {
				col.setText(style.getText());
				col.setTextColor(style.getColor1());
				col.setTextSize(style.getSize1());
			} else {
				col.setText(ViewTools.highlightColorSize("\n", style.getText(),
						style.getColor1(), style.getColor2(), style.getSize1(),
						style.getSize2()));
			}

			row.addView(col);
		}

		tableContentLeft.addView(row);

		row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_item);
		row.setTag(obj);
		row.setOnClickListener(onRowClickListener);
		row.setOnTouchListener(onRowRightTouchListener);

		int cols = titleStyleRight.length + titlesStyleLeft.length;
		for (int j = titlesStyleLeft.length; j < cols; j++) {
			FieldStyle style = instance.list.get(j);

			// Column id 2 becomes a GraphView built from the three '/'-separated counts; every
			// other id becomes a text cell.
			if (style.getId() == 2) {
				GraphView col = null;
				String datas[] = style.getText().split(split);
				if (datas.length == 3) {
					col = new GraphView(context);
					col.setUp(datas[0]);
					col.setDown(datas[1]);
					col.setSame(datas[2]);
				}
				row.addView(col);
			} else {
				TextView col = new TextView(context);
				col.setWidth(style.getCellWidth());
				col.setHeight(height);
				col.setGravity(style.getAlign());

				if (style.getColor2() == NULL) {
					col.setText(style.getText());
					col.setTextColor(style.getColor1());
					col.setTextSize(style.getSize1());
				} else {
					col.setText(ViewTools.highlightColorSize(split, style
							.getText(), style.getColor1(), style.getColor2(),
							style.getSize1(), style.getSize2()));
				}

				row.addView(col);
			}
		}

		tableContentRight.addView(row);
		
		row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_item);
		row.setTag(obj);
		row.setOnClickListener(onTableArrowRowClickListener);
		
		
		// The local cols is reused for the single arrow cell.
		cols = 1;			// 右表 1 列， 行业板块
		for (int j = 0; j < cols; j++) {
			ImageView col = new ImageView(context);
			col.setMinimumHeight(height);
			col.setMaxHeight(height);
			col.setMinimumWidth(last_col_width);
			col.setMaxWidth(last_col_width);
			col.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			col.setImageResource(R.drawable.cheng);
			
			row.addView(col);
		}
		
		tableArrow.addView(row);
	}
	
	private void createArrowTopTableLayout() {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row);
		
		int cols = 1;			// 右表 1 列， 行业板块
		TextView col;
		for (int j = 0; j < cols; j++) {
			col = new TextView(context);
			col.setWidth(last_col_width);
			col.setHeight(height);
			col.setGravity(Gravity.CENTER);
			col.setText("详情");
			col.setTextColor(0xFFFFFFFF);
			col.setTextSize(18f);

			row.addView(col);
		}
		
		tableArrowTop.addView(row);
	}

	/**
	 * Rewrites an existing row in place; position must be below the child count of all three
	 * tables, which grow and clear together with models.
	 */
	private void updateRow(int position, Stock instance, Object obj) {
		// 左列表
		TableRow row = (TableRow) tableContentLeft.getChildAt(position);
		row.setTag(obj);

		TextView col = null;
		FieldStyle style = null;

		for (int j = 0; j < titlesStyleLeft.length; j++) {
			col = (TextView) row.getChildAt(j);
			style = instance.list.get(j);

			if (style.getColor2() == NULL) {
				col.setText(style.getText());
				col.setTextColor(style.getColor1());
				col.setTextSize(style.getSize1());
			} else {
				col.setText(ViewTools.highlightColorSize("\n", style.getText(),
						style.getColor1(), style.getColor2(), style.getSize1(),
						style.getSize2()));
			}
		}

		// 右列表
		row = (TableRow) tableContentRight.getChildAt(position);
		row.setTag(obj);
		
		View view = null;

		int cols = titleStyleRight.length + titlesStyleLeft.length;
		for (int j = titlesStyleLeft.length; j < cols; j++) {
			style = instance.list.get(j);

			// Child index is the data-column index, because the right row has no name cell.
			view = row.getChildAt(j - titlesStyleLeft.length);
			// The graph is updated only when the text splits into exactly three parts.
			if (view instanceof GraphView) {
				String datas[] = style.getText().split(split);
				if (datas.length == 3) {
					GraphView col1;
					col1 = (GraphView) view;
					col1.setUp(datas[0]);
					col1.setDown(datas[1]);
					col1.setSame(datas[2]);
					col1.updateView();
				}
			} else {
				col = (TextView) view;
				if (style.getColor2() == NULL) {
					col.setText(style.getText());
					col.setTextColor(style.getColor1());
					col.setTextSize(style.getSize1());
				} else {
					col.setText(ViewTools.highlightColorSize(split, style
							.getText(), style.getColor1(), style.getColor2(),
							style.getSize1(), style.getSize2()));
				}
			}
		}
		
		// 右中列表
		row = (TableRow) tableArrow.getChildAt(position);
		row.setTag(obj);
	}

	private void changeToStockInfoView() {
		mMyApp.mTabHost.changeToStockInfoView(18);
	}
	
	
	private void changeToBoardSortView() {
		mMyApp.mTabHost.changeToBoardSortView(19);
	}

	private void doSort(View v) {
		// For a new column bOrderFlag is set false, so the toggle in doRequestWhenChangeSortType
		// makes it true and sends the plain type with the descending arrow. For the current column
		// the flag is left as is, so the toggle reverses the direction.
		FieldStyle style = (FieldStyle) v.getTag();
		int id = style.getId();
		if (mTypeIndex != id) {
			bOrderFlag = false;
			mTypeIndex = id;		
		} else {
			if (!bOrderFlag) {
				bOrderFlag = false;
			}
		}
		
		doRequestWhenChangeSortType(style);
	}

	private void resetFieldStyleRight(FieldStyle style) {
		// Strips the arrow and highlight from the first title ending in an arrow, so one title
		// carries the arrow at a time, then appends the arrow for bOrderFlag to style with color
		// -256.
		for (int j = 0; j < titleStyleRight.length; j++) {
			FieldStyle instance = titleStyleRight[j];
			if (instance.getText().endsWith(arraw_desc)
					|| instance.getText().endsWith(arraw_asc)) {
				instance.setText(instance.getText().substring(0,
						instance.getText().length() - 1));
				instance.setColor1(textColor);
				break;
			}
		}
		if (bOrderFlag) {
			style.setText(style.getText() + arraw_desc);
			style.setColor1(-256);
		} else {
			style.setText(style.getText() + arraw_asc);
			style.setColor1(-256);
		}
	}
	
	private void refreshHeadTextStyle() {
		// The row field must already hold the header row from createRightTitleTableLayout.
		for (int i = 0; i < titleStyleRight.length; i++) {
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

	private void doRequestWhenChangeSortType(FieldStyle style) {
		// Only columns with a nonzero sort type send a request. Direction sits in bit 0x80: a true
		// flag becomes false and the bit is set; a false flag becomes true and the bit is cleared.
		// Example: type 3 sorted descending goes out as 3 | 0x80 = 131.
		mSortType = style.getSortType();
		if (mSortType != 0) {
			
			mStartPos = 0;									// 点击排序刷新--重置2个参数
			mRequestNum = LISTNUM_DEFAULT;
			
			showProgress();
			lazyScrollView.fullScroll(View.FOCUS_UP);	// 回到顶部
			
			if (bOrderFlag) {			// 切换排序方向
				bOrderFlag = false;
				mSortType |= 0x80;
			} else {
				bOrderFlag = true;
				mSortType &= 0x7F;
			}
			
			Request17(mBoardType, mSortType, mStartPos, mRequestNum);
			
			// Drawn after the flip, so the arrow shows the new direction.
			refreshHeadText(style);
		}
	}
	
	
	
	
	/**
	 * 清除表格
	 */
	private void clearTableData() {
		// models and the three content tables are cleared together to keep their indexes aligned.
		lazyScrollView.setBackgroundResource(R.color.bg_listview);
		
		models.clear();
		tableContentLeft.removeAllViews();
		tableContentRight.removeAllViews();
		tableArrow.removeAllViews();
	}

	private void load() {
		ids = new int[cols - titlesStyleLeft.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = titlesStyleLeft.length + i;
		}
	}

	private void clear() {
		// Removes every entry in the App preferences file and writes the change synchronously with
		// commit.
		SharedPreferences sp = getSharedPreferences("App", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.clear();
		e.commit();
	}

	/**
	 * 初始化PopupWindow
	 * 
	 * @param items
	 */
	private void initPopupWindow(String[] items) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(BaseActivity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_market, null, false);
		popup = new PopupMarket(mMyApp, view, items);
		popup.setOnItemClick(new PopupMarket.OnPopupItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Switching board resets the sort to the default type (with its flag, column id and
				// arrow) and the window to the top before requesting. Choosing the current board
				// does nothing.
				if (mBoardType != position) {
					showProgress();
					clearTableData();
					
					mBoardType = position;
					// 刷新列表
					mSortType = 1;
					bOrderFlag = true;
					// Only titles with sort type 1 get the arrow; with the default sortType that
					// is the first data column.
					for (int i = 0; i < titleStyleRight.length; i++) {
						if (titleStyleRight[i].getSortType() == 1) {
							mTypeIndex = titleStyleRight[i].getId();
							refreshHeadText(titleStyleRight[i]);
						}
					}
					mStartPos  = 0;
					mRequestNum = LISTNUM_DEFAULT;
					Request17(mBoardType, mSortType, mStartPos, mRequestNum);
				}
			}
		});
	}
	
	
	private void startTask() {
		// Each tick repeats the request with the current board, sort type and window, so the shown
		// rows refresh from mStartPos; a listener is registered again on every resume.
		schedule.setOnScheduleTaskListener(new Schedule.OnScheduleTaskListener() {
			@Override
			public void run() {
				Request17(mBoardType, mSortType, mStartPos, mRequestNum);
			}
		});

		schedule.start(0, time);		// 定时请求
	}
	
	
}
