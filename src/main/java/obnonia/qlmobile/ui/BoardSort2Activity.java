/*
 * Shows one board's summary (code, name, price, change, up/down/same counts, volume, amount,
 * turnover and a mini trend) above a sortable, scrollable table of its member stocks. onResume
 * reads the current board from mMyApp.mCurrStockData_bak and sends Request10. The reply to that
 * triggers Request13 for the trend view. Table rows come from Request24, which is sent on title
 * clicks, on scrolling, and every five seconds by the schedule. All replies reach doHandlerMessage
 * through mHandler, which each request first registers with the app. The up and down buttons step
 * through BoardActivity.stockDataList_bak by position and reload both the summary and the table.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import obnonia.qlmobile.view.HVListView;
import obnonia.qlmobile.view.LargeGraphView;
import obnonia.qlmobile.view.TrendMiniView;

public class BoardSort2Activity extends BaseActivity{
	private static final String tag="BoardSort2Activity";
	private Context context;
	private Button btn_back;
	private TextView tv_title;
	private HVListView listview;
	private int mTotalNum;
	//列表中各行的数据
	private static ArrayList<Stock> models;
	/**
	 * Column width passed to every FieldStyle built for the table.
	 */
	private static final int width = 102;
	private  static final int align = 17;
	private static final int textSize = 18;
	/**
	 * Row count requested when switching boards, always starting from row 0.
	 */
	private static final int LISTNUM_DEFAULT = 20;
	
	private ImageButton btn_add;
	private ImageButton btn_up;
	private ImageButton btn_down;
	private TextView tv_simple_0;//股票代码
	private TextView tv_simple_1;//股票名称
	private TextView tv_simple_2;//现价
	private TextView tv_simple_3;//涨跌
	private TextView tv_simple_4;//总手
	private TextView tv_simple_5;//金额
	private TextView tv_simple_6;//换手
	private LinearLayout layout_up_down;
	private LargeGraphView gv;
	private LinearLayout layout_detail;
	private TrendMiniView trendMiniView;
	/**
	 * Board list that doPreBoard and doNextBoard step through; set in initBoardValues.
	 * createOrUpdateTableContent declares a local with the same name, which hides this field
	 * there.
	 */
	private ArrayList<tagLocalStockData> stockDataList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardstocksort2);
		this.context = this;
		// Every message goes to doHandlerMessage before the base handler sees it.
		mHandler = new MyHandler(this){
			public void handleMessage(Message mesage) {
				doHandlerMessage(mesage);
				super.handleMessage(mesage);
			}
		};
		// The list is static, so this assignment replaces the row list for every instance of the
		// activity.
		models = new ArrayList<Stock>();
		
		initViews();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(tag,"onResume>>>>>>>>>>>>>>>>>>>>>>");
		
		// When the sort-settings screen has changed the columns, the headers are restyled before
		// any new rows arrive.
		if(StockSortSettingActivity2.isChanged){
			listview.refreshHeadTextStyle();
		}
		
		QLMobile.pageId = 19;
		mMyApp.mSearchAdapter.setHandler(mHandler);
		
		// The board id is re-read on every resume, so a board picked elsewhere, or with the up and
		// down buttons, is the one that gets requested.
		mBoardID = mMyApp.mCurrStockData_bak.code;

		// Order matters here. initValues finds the board's position in the list, and Request10
		// fetches the summary, whose reply then sends Request13. startTask runs Request24 at once
		// (delay 0) and then periodically.
		showProgress();	
		initValues();
		Request10(mMyApp.mCurrStockData_bak.code);
		
		startTask();
	}


	/**
	 * Marker for "no value" in FieldStyle arguments; initTable assigns it again with the same
	 * value.
	 */
	private int NULL = -10001;
	/**
	 * models and the list view's rows are cleared together. createOrUpdateTableContent decides
	 * between update and append by comparing row indexes with models.size().
	 */
	private void clearTable(){
		if(models != null){
			models.clear();
		}
		listview.clearTableData();
	}
	protected void initViews(){
		super.initViews();
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(listener);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		initTable();
		initBoard();
	}
	
	private void initTable() {
		listview = (HVListView) findViewById(R.id.HV_ListView);

		NULL = -10001;
		listview.setOnTitleClickListener(onTitleClickListener);
		listview.setOnListScrollListener(onListScrollListener);
		listview.setOnItemClickListener(onItemClickListener);
		clearTable();
	}
	
	/**
	 * Asks for twice the visible row count from the current start position; with 10 rows shown, 20
	 * are requested.
	 */
	private void Request24(){
		int mRequestNum= listview.getShowNum() * 2;
		Request24(mBoardID, listview.getSortType(), listview.getStartPos(), mRequestNum);
	}


	Schedule schedule = new Schedule();
	/**
	 * Refresh period in milliseconds: 5 * 1000 = 5000.
	 */
	private long time = 5*1000L;
	@Override
	protected void onPause() {
		super.onPause();
		clearTable();
		schedule.stop();
		tv_title.setText("");
	}
	

	private void initValues() {
		initBoardValues();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOrientation = newConfig.orientation;

		if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
			layout_detail.setVisibility(View.GONE);
		}else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			layout_detail.setVisibility(View.VISIBLE);
		}
		
	}
	
	HVListView.OnItemClickListener onItemClickListener = new HVListView.OnItemClickListener() {
		@Override
		public void onItemClick(View view) {
			doChangeToStockInfoView(view);
		}
	};
	//点击列标题后按新的排序方式重新请求
	HVListView.OnTitleClickListener onTitleClickListener = new HVListView.OnTitleClickListener() {
		// Re-reads the board from mCurrStockData_bak and requests with the list's own request
		// count, not the doubled visible count used when scrolling.
		public void onTitleClick() {
			showProgress();
			tagLocalStockData curStockData = mMyApp.mCurrStockData_bak;
			mBoardID = curStockData.code;
			Request24(
					mBoardID, 
					listview.getSortType(), 
					listview.getStartPos(), 
					listview.getRequestNum());
		}
	};
	//列表滚动时请求数据
	HVListView.OnListScrollListener onListScrollListener = new HVListView.OnListScrollListener() {
		@Override
		public void onTop() {
			if(!isShowing()){
				Request24();
			}
		}
		@Override
		public void onScroll() {
			if(!isShowing()){
				Request24();
			}
		}
		@Override
		public void onBottom() {
			if(!isShowing() && models.size() < mTotalNum){
				showProgress();
				Request24();
			}
		}
	};

	private String mBoardID = "";
	
	/**
	 * btn_add and list rows both lead to doChangeToStockInfoView, which reads the stock from the
	 * clicked view's tag.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				mMyApp.mTabHost.Back();
				break;
			case R.id.btn_add:
				doChangeToStockInfoView(v);
				break;
			case R.id.btn_up:
				doPreBoard();
				break;
			case R.id.btn_down:
				doNextBoard();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The handler is registered before each send so the reply reaches this activity.
	 */
	private void Request24(String mBoardID,int sorttype,int startpos,int num){
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request24(mMyApp.mNetClass,mBoardID,sorttype,startpos,num,"");
	}
	private void Request10(String code){
		// The market argument is fixed at 9 for every board code.
		int market = 9;
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request10(mMyApp.mNetClass,market,code);
	}
	private void Request13(byte market,String code){
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request13(mMyApp.mNetClass,market, code);
	}
	
	
	/**
	 * Only what 100 and 101 are handled, and both the same way; arg1 names the request type. A 24
	 * reply rebuilds the table and closes the progress indicator. A 10 reply fills the summary and
	 * title, then sends Request13 with the board's market and code. A 13 reply feeds the trend
	 * view.
	 */
	private void doHandlerMessage(Message msg) {
		switch (msg.what) {
		case 100:
		case 101:
			switch (msg.arg1) {
			case 24:
				createOrUpdateTableContent();				
				closeProgress();
				break;
			case 10:
				createOrUpdateBoardTableContent();
				tv_title.setText(mMyApp.mCurrStockData_bak.name);
				Request13(mMyApp.mCurrStockData_bak.market, mMyApp.mCurrStockData_bak.code);
				break;
			case 13:
				trendMiniView.setStockData(mMyApp.getCurrStockData());
				break;
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * Builds one Stock row per entry in mMyApp.getStockDataList(). Each row holds field 0 (code
	 * and name), followed by the right-hand columns in the order given by
	 * HVListView.titleStyleRight.
	 */
	private void createOrUpdateTableContent(){
		long start = System.currentTimeMillis();
		int cols = listview.getTotalCols();
		int count = listview.getRightCols();
		
		FieldStyle f;
		String temp;		//当前单元格数据
		int color;			//当前单元格字体颜色
		mTotalNum = mMyApp.mSortNum;
		
		ArrayList<tagLocalStockData> stockDataList = mMyApp.getStockDataList();
		
		ArrayList<tagLocalStockData> mystockDataList = mMyApp.getMyStockList();
		
		// Sized by getTotalCols() but written at indexes 0 to 17, so getTotalCols() must return at
		// least 18. Each row gets new FieldStyle objects, so reusing the array does not share
		// cells between rows.
		FieldStyle[] fields = new FieldStyle[cols];
		
		for(int i = 0; i < stockDataList.size(); i++){
			tagLocalStockData stock = stockDataList.get(i);
			Stock stockRow = new Stock(cols);

			Boolean mFlag = false;
			fields[0] = new FieldStyle(0, stock.code + "\n"+stock.name, -1119103, -1, 14, textSize, width, 19, NULL, NULL);
			
			//是否在自选股中
			for(int j = 0; j < mystockDataList.size(); j++){
				 tagLocalStockData instance = mystockDataList.get(j);
				 if(instance.code.equals(stock.code) && instance.market == stock.market){
					 mFlag = true;
					 break;
				 }
			}
			if(mFlag){
				fields[0] = new FieldStyle(0, stock.code + "\n"+stock.name, -1119103, -13059073, 14, textSize, width, 19, NULL, NULL);
			}
		
			
			//涨跌幅
			temp = ViewTools.getRate(stock.zdf, false);
			color = ViewTools.getColor(stock.zd);
			fields[1] = new FieldStyle(1, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//现价
			temp = ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot);
			fields[2] = new FieldStyle(2, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//涨跌
			temp = ViewTools.getStringByPrice(stock.zd, stock.now, stock.pricedot);
			fields[3] = new FieldStyle(3, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//总手
			temp = ViewTools.getStringByVolume(stock.volume, stock.market, stock.unit, 6, false);
			// Text starting with "--" is a placeholder and is drawn in the plain colour -1.
			color = temp.startsWith("--") ? -1 : -13059073;
			fields[4] = new FieldStyle(4, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//金额
			temp = ViewTools.getStringByVolume(stock.amount, stock.market, 100, 6, false);
			color = temp.startsWith("--") ? -1 : -1119103;
			fields[5] = new FieldStyle(5, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//换手
			temp = ViewTools.getHSL(stock.hsl, false);
			fields[6] = new FieldStyle(6, temp, -1, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//振幅
			temp = ViewTools.getZHENFU(stock.zhenfu, false);
			fields[7] = new FieldStyle(7, temp, -1, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//涨速
			temp = ViewTools.getRate(stock.zf5,stock.now, false);
			color = ViewTools.getColor(stock.zf5);
			fields[8] = new FieldStyle(8, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//量比
			temp = ViewTools.getStringByInt(stock.lb, 2, 10000, true);
			fields[9] = new FieldStyle(9, temp, -1119103, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//均价
			temp = ViewTools.getStringByPrice(stock.average, stock.now, stock.pricedot);
			color = ViewTools.getColor(stock.average,stock.yesterday);
			fields[10] = new FieldStyle(10, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//买入价
			temp = ViewTools.getStringByPrice(stock.buyprice10[0], 0, stock.pricedot);
			color = ViewTools.getColor(stock.buyprice10[0],stock.yesterday);
			fields[11] = new FieldStyle(11, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//卖出价
			temp = ViewTools.getStringByPrice(stock.sellprice10[0], 0, stock.pricedot);
			color = ViewTools.getColor(stock.sellprice10[0],stock.yesterday);
			fields[12] = new FieldStyle(12, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//委比
			temp = ViewTools.getRate(stock.index_wb, false);
			color = ViewTools.getColor(stock.index_wb);
			fields[13] = new FieldStyle(13, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//内盘
			color = resources.getColor(R.color.price_down);
			// The inner volume is derived as volume minus out; volume 1000 and out 600 give 400.
			temp = ViewTools.getStringByVolume(stock.volume-stock.out, stock.market, stock.unit, 6, true);
			fields[14] = new FieldStyle(14, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//外盘
			color = resources.getColor(R.color.price_up);
			temp = ViewTools.getStringByVolume(stock.out, stock.market, stock.unit, 6, true);
			fields[15] = new FieldStyle(15, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//市盈率
			temp = ViewTools.getStringByInt(stock.syl, 2, 10000, false);
			fields[16] = new FieldStyle(16, temp, -1, NULL, textSize, NULL, width, align, NULL, NULL);
			
			//市净率
			temp = ViewTools.getStringByInt(stock.sjl, 2, 10000, false);
			color = temp.startsWith("--") ? -1 : -1119103;
			fields[17] = new FieldStyle(17, temp, color, NULL, textSize, NULL, width, align, NULL, NULL);
			
			stockRow.list.add(fields[0]);
			
			// Column order comes from titleStyleRight ids, so changing the sort settings reorders
			// cells without any change here.
			for (int j = 0; j < count; j++) {
				f = fields[HVListView.titleStyleRight[j].getId()];
				stockRow.list.add(f);
			}
			
			// Row index is start position plus i. With start 0 and 20 rows loaded, i = 5 updates
			// row 5. With start 20 and 20 rows loaded, i = 0 gives 20, which is not below 20, so
			// the row is appended.
			int mStartPos = listview.getStartPos();
			if(mStartPos + i < models.size()){
				models.set(mStartPos + i, stockRow);
				listview.updateRow(mStartPos + i, stockRow, stock);
			}else{
				models.add(stockRow);
				listview.addRow(stockRow, stock);
			}
		}
		long end = System.currentTimeMillis();
		Log.i(tag,"createOrUpdateTableContent spent time:"+(end-start));		
	}
	
	/**
	 * Sort type and start position are read at each tick, so the periodic refresh follows the
	 * current sort and scroll.
	 */
	private void startTask(){
		schedule.setOnScheduleTaskListener(new Schedule.OnScheduleTaskListener() {
			@Override
			public void run() {
				Request24(
						mBoardID,
						listview.getSortType(),
						listview.getStartPos(),
						listview.getRequestNum());
			}
		});
		schedule.start(0, time);
	}
	
	private void initBoard(){
		btn_add = (ImageButton)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(listener);
		tv_simple_0 = (TextView)findViewById(R.id.tv_simple_0);
		tv_simple_1 = (TextView)findViewById(R.id.tv_simple_1);
		tv_simple_2 = (TextView)findViewById(R.id.tv_simple_2);
		tv_simple_3 = (TextView)findViewById(R.id.tv_simple_3);
		layout_up_down = (LinearLayout)findViewById(R.id.layout_up_down);
		//涨跌家数图
		gv = (LargeGraphView)findViewById(R.id.graph_view);
		
		
		trendMiniView = (TrendMiniView)findViewById(R.id.trendMiniView);
		layout_detail = (LinearLayout)findViewById(R.id.layout_detail);
		tv_simple_4 = (TextView)findViewById(R.id.tv_simple_4);
		tv_simple_5 = (TextView)findViewById(R.id.tv_simple_5);
		tv_simple_6 = (TextView)findViewById(R.id.tv_simple_6);
		
		btn_up = (ImageButton)findViewById(R.id.btn_up);
		btn_up.setOnClickListener(listener);
		btn_down = (ImageButton)findViewById(R.id.btn_down);
		btn_down.setOnClickListener(listener);
	}
	/**
	 * position becomes the index whose code matches the current board. If none matches, it keeps
	 * its previous value, which starts at -1.
	 */
	private void initBoardValues() {
		stockDataList = BoardActivity.stockDataList_bak;
		for(int i = 0; i < stockDataList.size(); i++){
			tagLocalStockData stockData = stockDataList.get(i);
			if(mMyApp.mCurrStockData_bak.code.equals(stockData.code)){
				position = i;
				break;
			}
		}
		mOrientation = getResources().getConfiguration().orientation;
		if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
			layout_detail.setVisibility(View.GONE);
		}else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			layout_detail.setVisibility(View.VISIBLE);
		}
	}


	private int position = -1;
	/**
	 * Steps back with wraparound: position 0 (or -1) moves to size - 1. The table is cleared and
	 * the new board becomes mCurrStockData_bak before Request10 and Request24 are sent. With an
	 * empty list, position ends at -1 and no request is sent.
	 */
	private void doPreBoard() {
		showProgress();
		clearTable();
		position--;
		if(position < 0){
			position = stockDataList.size() -1;
		}
		
		if(stockDataList.size() > 0){
			tagLocalStockData curStockData = stockDataList.get(position);
			mMyApp.mCurrStockData_bak = curStockData;
			Request10(curStockData.code);

			mBoardID = curStockData.code;
			int mStartPos = 0;
			int mRequestNum = LISTNUM_DEFAULT;
			
			Request24(mBoardID, listview.getSortType(), mStartPos, mRequestNum);
		}
	}
	
	/**
	 * Steps forward with wraparound: with 5 boards, position 4 moves to 0. With an empty list, the
	 * size check skips the get.
	 */
	private void doNextBoard() {
		showProgress();
		clearTable();
		position++;
		if(position > stockDataList.size() -1){
			position = 0;
		}
		if(stockDataList.size() > 0){
			tagLocalStockData curStockData = stockDataList.get(position);
			mMyApp.mCurrStockData_bak = curStockData;
			Request10(curStockData.code);
			mBoardID = curStockData.code;
			
			int mStartPos = 0;
			int mRequestNum = LISTNUM_DEFAULT;
			Request24(mBoardID, listview.getSortType(), mStartPos, mRequestNum);
		}
	}
	
	
	
	/**
	 * Uses mMyApp.getCurrStockData(), which the Request10 reply fills, not mCurrStockData_bak.
	 */
	private void createOrUpdateBoardTableContent(){
		tagLocalStockData curStockData = mMyApp.getCurrStockData();
		long start = System.currentTimeMillis();
			updateBoard(curStockData);
		long end = System.currentTimeMillis();
		Log.i(tag,"createOrUpdateBoardTableContent spent time:"+(end-start));	
	}

	private void updateBoard(tagLocalStockData stock){
		int color;			//当前单元格字体颜色
		String temp;		//当前单元格数据
		
		// The board record becomes btn_add's tag, so tapping the button opens the stock-info view
		// for the board itself.
		btn_add.setTag(stock);
		
		//代码
		color = -1119103;
		temp = stock.code;
		tv_simple_0.setTextColor(color);
		tv_simple_0.setText(temp);
		    
		//名称
		color = -13059073;
		temp = stock.name;
		tv_simple_1.setTextColor(color);
		tv_simple_1.setText(temp);
		
		//现价
		color = -1;
		temp = ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot);
		tv_simple_2.setTextColor(color);
		tv_simple_2.setText(temp);
		
		//涨跌  涨跌幅
		temp = ViewTools.getStringByPrice(stock.zd, stock.now, stock.pricedot, true) + "    "+ 	
					 ViewTools.getRate(stock.zdf, stock.now, true, true);
		tv_simple_3.setTextColor(color);
		tv_simple_3.setText(temp);
		if(stock.zd > 0){
			layout_up_down.setBackgroundResource(R.drawable.bg_red_up_2);
		}else if(stock.zd < 0){
			layout_up_down.setBackgroundResource(R.drawable.bg_green_down_2);
		}else{
			layout_up_down.setBackgroundResource(R.drawable.bg_gray_2);
		}
		  
		//涨跌家数图处理
		gv.setUp(String.valueOf(stock.index_up));
		gv.setDown(String.valueOf(stock.index_down));
		gv.setSame(String.valueOf(stock.index_same));
		gv.updateView();
		
		//总手
		color = -1;
		// Uses a fixed 100 as the unit argument, where the table passes stock.unit.
		temp = ViewTools.getStringByVolume(stock.volume, stock.market, 100, 6, false);
		tv_simple_4.setTextColor(color);
		tv_simple_4.setText(temp);
		
		//金额
		color = -1;
		temp = ViewTools.getStringByVolume(stock.amount, stock.market, 100, 6, false);
		tv_simple_5.setTextColor(color);
		tv_simple_5.setText(temp);
		
		//换手
		color = -1;
		temp = ViewTools.getHSL(stock.hsl, false);
		tv_simple_6.setTextColor(color);
		tv_simple_6.setText(temp);
	}
	
	/**
	 * Does nothing while progress is showing or when the view has no tag. Otherwise it copies the
	 * tagged stock into the shared current stock data, then switches tabs.
	 */
	private void doChangeToStockInfoView(View v) {
		if(!isShowing()){
			tagLocalStockData stock = (tagLocalStockData)v.getTag();
			if( stock != null ){
				tagLocalStockData curStockData = mMyApp.getCurrStockData();
				curStockData.copy(stock);
				
				changeToStockInfoView();
			}
		}
	}
	
	private void changeToStockInfoView(){
		mMyApp.mTabHost.changeToStockInfoView(19);
	}
	
}
