/*
 * Shows the user's saved stock list as a scrolling table and keeps it filled from network replies.
 * onCreate installs a handler: list replies rewrite each row's FieldStyle cells through
 * loadListData, pushed stock info adds the stock and asks for the list again, and a tap on a row's
 * radar icon posts a message that fetches radar text and shows it in a dialog. initMF must run
 * before initViews and setHeaderStyle, because the header views are counted and sized from the
 * widths, titles and shows it fills. The scroll listener records the visible window (mStartPos,
 * mRequestNum), so later requests fetch only those rows. The login, register and account buttons
 * are shown or hidden according to the app's login state.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.TrendMiniView;

/**
 * 自选股 activity
 */
public class MyStockActivity extends BaseActivity {
	private static final String tag = "MyStockActivity";
	
	/**
	 * Posted by a row's radar icon and handled by this activity's own handler; the message object
	 * is the text "node| title".
	 */
	private static final int MSG_REQUEST_RADAR_CONTENT = 99;
	/**
	 * Sentinel for an unset color, size, width or background in FieldStyle; the adapter compares
	 * getColor2 and getBackground with it to choose how a cell is drawn.
	 */
	private static final int NULL = -1;
	/**
	 * Separates the two lines of a two-line cell; highlightColorSize gets the same separator so it
	 * can style each part.
	 */
	private static final String split = "\n";
	
	/**
	 * titles, widths and shows are parallel arrays indexed by column and are filled by initMF;
	 * widths has 8 entries, so the header also gets 8 views.
	 */
	private String[] titles;
	private int[] widths;
	private boolean[] shows;
	
	private Button btn_setting;
	private Button btnLogin;
	private Button btnRegister;
	private Button btnAccount;
	private ListView listview;
	private TextView[] tv;
	private MyStockAdapter adapter;
	/**
	 * One entry per stock in app list order, each with nine cells: eight drawn columns plus a
	 * ninth that holds the radar node text. The adapter holds this same list, so changing it and
	 * then calling notifyDataSetChanged redraws the table.
	 */
	private ArrayList<List<FieldStyle>> models;
	private PopupLogin mPopupLogin;
	private PopupRegister mPopupRegister;
	
	/**
	 * Shared by all four buttons and dispatched on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				popupLogin();
				break;
			case R.id.btn_register:
				popupRegister();
				break;
			case R.id.btn_account:
				// Only the positive button logs out and brings back the login and register
				// buttons; the negative button leaves everything as it was.
				new AlertDialog.Builder(mContext).
		    	setTitle("注销账户")
		    	.setMessage(R.string.prompt_logout)
		    	.setIcon(android.R.drawable.ic_menu_help)
		    	.setCancelable(false)
		    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mMyApp.unLogin();
							btnLogin.setVisibility(View.VISIBLE);
							btnRegister.setVisibility(View.VISIBLE);
							btnAccount.setVisibility(View.GONE);
							}
						})
		    	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
    	break;
			case R.id.btn_setting:
				mMyApp.mTabHost.changeToMyStockSettingView(30);
				break;
	    default:
				break;
			}
		}
	};
	
	/**
	 * Number of cells the adapter draws per row; the ninth cell is data only.
	 */
	private int cols = 8;
	/**
	 * mShowNum and mVisiblePos follow every scroll callback; mStartPos and mRequestNum are the
	 * window actually requested, copied from them only when scrolling stops.
	 */
	private int mShowNum = 0;
	private int mVisiblePos = 0;	//自选股当前列表页中第一条ID
	private int mRequestNum = 12;
	private int mStartPos = 0;			//请求的起始位置
	private int mLastPos = 0;
	private int textSize = 16;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mystock);
		
		//网络请求消息处理
		mHandler = new MyHandler(this){
			String[] datas;
			// datas is a field, not a local, so the radar reply branch can still use the title
			// split from the earlier radar tap message.
			public void handleMessage(Message msg){
				switch (msg.what){
				case 80:
					PublicData.STOCKINFO data = (PublicData.STOCKINFO) msg.obj;
					// The list is requested again only when addToMyStock returns 0; the return
					// skips the base handler for this code.
					if (addToMyStock(data) == 0){
						doFlush(data);
					}
					return;
				case MSG_REQUEST_RADAR_CONTENT:
					String text_3 = (String)msg.obj;
					// "123| Title" splits into "123" and " Title". A node of "0" or a blank title
					// gets no request, so rows without radar do nothing. The progress shown here
					// is closed by the dialog's OK button, and the break sends the message on to
					// the base handler.
					datas = text_3.split("\\|");
					if (!datas[0].trim().equals("0") && !datas[1].trim().equals("")){
						showProgress();
						RequestRadarContent(Long.parseLong(datas[0]));
						break;
					}
					return;
				case 100:
				case 101:
					// Codes 100 and 101 are handled by arg1. For arg1 12 both rebuild the rows,
					// but only 100 then also requests simple trend data for the same window. Each
					// branch calls the base handler itself and returns, so it runs only once.
					switch (msg.arg1){
					case 12:
						loadListData();
						closeProgress();
						if (msg.what == 100)
							globalNetProcess.RequestSimpleTrendData(mMyApp.mNetClass, mMyApp.getMyStockList(), mStartPos, mRequestNum, 12);
						super.handleMessage(msg);
						return;
					case 13:
						loadListData();
						closeProgress();
						super.handleMessage(msg);
						return;
					case 82:
						PublicData.RADARCONTENT model = mMyApp.getRadarContent();
						new AlertDialog.Builder(MyStockActivity.this).
			    	setTitle(datas[1].trim())
			    	.setMessage(model.content)
			    	.setIcon(android.R.drawable.ic_menu_more)
			    	.setCancelable(false)
			    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			closeProgress();
			    			dialog.cancel();
			    		}
			    	})
	    			.show();
						super.handleMessage(msg);
						return;
					default:
						super.handleMessage(msg);
						return;
					}
				default:
					break;
				}
				// Reached by codes not handled above and by the radar request after its break.
				super.handleMessage(msg);
			}
		};
		// Order matters: initViews sizes the header array from widths and setHeaderStyle reads
		// titles and shows, all of which initMF fills.
		initMF();	//初始化数据
		initViews(); //初始化控件
		setHeaderStyle(); //自选股title显示控制
		// The adapter gets this same list object, so later clears and refills show without setting
		// the adapter again.
		models = new ArrayList<List<FieldStyle>>();
		adapter = new MyStockAdapter(this, models);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as an index into the app's stock list; the
				// chosen stock is copied into the shared current stock object before the detail
				// view opens.
				if (position < models.size()){
					int pos = position - mStartPos;
					tagLocalStockData stockdata = mMyApp.getMyStock(position);
					tagLocalStockData stockinfo = mMyApp.getCurrStockData();
					stockinfo.copy(stockdata);
					mMyApp.mTabHost.changeToStockInfoView(12);
				}
			}
        	
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, e.g. rows 5 to 12 visible gives mLastPos 12.
				mLastPos = Math.max(firstVisibleItem + visibleItemCount - 1, 0);
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The window is set and requested only once scrolling stops, not on every scroll
				// frame; with row 5 first and 8 rows visible, rows 5 to 12 are requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 空闲下
					mRequestNum = mShowNum;
					mStartPos = mVisiblePos;
					RequestMyStock(mVisiblePos, mShowNum);
				}
			}
        });
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// initMF stores the new orientation in mOrientation, so this rebuild runs once per change;
		// getScreenSize refreshes the view width that initMF divides.
		if (mOrientation != newConfig.orientation){
			mMyApp.getScreenSize();
			initMF();
			setHeaderStyle();
			loadListData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "==============onResume================");
	    // Covers an orientation change that happened while the activity was in the background.
	    if (mOrientation != getResources().getConfiguration().orientation){
	    	initMF();
	    	setHeaderStyle();
	    	loadListData();
	    }
	    //记录当前页面
		QLMobile.pageId =  12;
		
		// Closed by the handler once a list reply with arg1 12 or 13 arrives.
		showProgress();
		// The flag marks that the saved list was edited elsewhere; rows are rebuilt, and the flag
		// is cleared so the next resume does not rebuild again.
		if (this.mMyApp.mSelfChanged){
			initMyStockList();
			this.mMyApp.mSelfChanged = false;
		}
		RequestMyStock(mStartPos, mRequestNum);
		// The account button is shown only when both a phone number and the login flag are
		// present.
		if (mMyApp.mPhoneNum.length() > 0 && mMyApp.mLoginFlag) {
			btnLogin.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
			btnAccount.setVisibility(View.VISIBLE);
			btnAccount.setText(this.mMyApp.mPhoneNum + " 您好！");	
		}
		else {
			btnLogin.setVisibility(View.VISIBLE);
			btnRegister.setVisibility(View.VISIBLE);
			btnAccount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces every row with placeholder cells ("----") for the current stock list. The styles
	 * array is reused, but each pass makes new FieldStyle objects, so rows share no cells. Cell 6
	 * gets an empty stock for the trend view, and cell 8 gets node "0".
	 */
	private void initMyStockList() {
		ArrayList<tagLocalStockData> stocklist = this.mMyApp.getMyStockList();
		models.clear();
	    FieldStyle[] styles = new FieldStyle[cols + 1];
	    for (int i=0; i < stocklist.size(); i++) {
	    	List<FieldStyle> fields = new ArrayList<FieldStyle>();
	    	tagLocalStockData stockData = stocklist.get(i);
	    	styles[0] = new FieldStyle(0, stockData.code + split + stockData.name, 0xffeeec81, 0xff38bbff, 14, textSize, widths[0], Gravity.CENTER_VERTICAL, NULL, NULL);
			styles[1] = new FieldStyle(1, "----", Color.WHITE, NULL, textSize, NULL, widths[1], Gravity.CENTER, NULL, NULL);
			styles[2] = new FieldStyle(2, "----", Color.WHITE, NULL, textSize, NULL, widths[2], Gravity.CENTER, R.drawable.bg_gray, NULL);
			styles[3] = new FieldStyle(3, "----", Color.WHITE, NULL, textSize, NULL, widths[3], Gravity.CENTER, NULL, NULL);
			styles[4] = new FieldStyle(4, "----", Color.WHITE, NULL, textSize, NULL, widths[4], Gravity.CENTER, NULL, NULL);
			styles[5] = new FieldStyle(5, "----", Color.WHITE, NULL, textSize, NULL, widths[5], Gravity.CENTER, NULL, NULL);
			styles[6] = new FieldStyle(new tagLocalStockData(), widths[6], Gravity.CENTER);
			styles[7] = new FieldStyle(7, "----", Color.WHITE, NULL, textSize, NULL, widths[7], Gravity.CENTER, NULL, NULL);
			// Cells 7 and 8 both take widths[7].
			styles[8] = new FieldStyle(8, "0", Color.WHITE, NULL, textSize, NULL, widths[7], Gravity.CENTER, NULL, NULL);
			
			fields.add(styles[0]);
			fields.add(styles[1]);
			fields.add(styles[2]);
			fields.add(styles[3]);
			fields.add(styles[4]);
			fields.add(styles[5]);
			fields.add(styles[6]);
			fields.add(styles[7]);
			fields.add(styles[8]);
	    	models.add(fields);
	    }
	    adapter.notifyDataSetChanged();
	    // The list may have changed, so requests start again from the top; mRequestNum is kept.
	    mStartPos = 0;
	}
	
	/**
	 * 请求指定股票的信息
	 */
	private void RequestMyStock(int current_page, int request_stock_count){
		// Sets this handler as the main handler and as the search adapter's handler before
		// sending, so the reply reaches this activity. The first argument is passed the start row
		// index.
		mMyApp.setMainHandler(mHandler); 
		mMyApp.mSearchAdapter.setHandler(mHandler);
		globalNetProcess.RequestStockList(mMyApp.mNetClass, mMyApp.getMyStockList(), current_page, request_stock_count);
	}
	
	/**
	 * 刷新自选股
	 */
	public void Refresh(){
		// Does the same request and button update as onResume, for callers such as the login
		// listener.
		super.Refresh();
		RequestMyStock(mStartPos, mRequestNum);
		if (mMyApp.mPhoneNum.length() > 0 && mMyApp.mLoginFlag) {
			btnLogin.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
			btnAccount.setVisibility(View.VISIBLE);
			btnAccount.setText(this.mMyApp.mPhoneNum + " 您好！");	
		}
		else {
			btnLogin.setVisibility(View.VISIBLE);
			btnRegister.setVisibility(View.VISIBLE);
			btnAccount.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unhooks the handler so replies that arrive while paused are not handled here.
		this.mMyApp.setMainHandler(null);
	}
	
	/**
	 * Fills the existing cells in place, row i from stock i, and builds placeholders first if
	 * there are none. models must have at least as many rows as the stock list, or models.get
	 * fails.
	 */
	private void loadListData(){
		if(models.size() == 0){
			initMyStockList();
		}
		ArrayList<tagLocalStockData> stockDataList = mMyApp.getMyStockList();
	    int size = stockDataList.size();
	    Log.i(tag, "stockDataList.size======" + size);
	    if(stockDataList != null && size != 0){
		    tagLocalStockData stock = null;

		    for (int i = 0; i < size; i++){
		    	List<FieldStyle> fields = null;
		    	stock = stockDataList.get(i);
		    	fields = models.get(i);
		    	int color1 = 0, color2 = 0, bg = 0;
		    	String text1 = null;
		    	String name = stock.code + split + stock.name;
		    	fields.get(0).setField(name, 0xffeeec81, 0xff38bbff, textSize, textSize + 2, widths[0], Gravity.CENTER_VERTICAL, NULL);
		    	
		    	color1 = ViewTools.getColor(stock.zd);
			    // The current price is formatted with itself as the reference.
			    text1 = ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot);
			    fields.get(1).setField(text1, color1, NULL, textSize, NULL, widths[1], Gravity.CENTER, NULL);
		    	
		    	// Cell 2 shows the change and the change percent on two lines, with a background
		    	// picked from the sign of zd.
		    	bg = ViewTools.getBackground(stock.zd);
		    	text1 = (ViewTools.getStringByPrice(stock.zd, stock.now, stock.pricedot)) + split + ViewTools.getZDF(stock.zdf, stock.now, true, true);
		    	fields.get(2).setField(text1, NULL, NULL, textSize, textSize, widths[2], Gravity.RIGHT | Gravity.CENTER_VERTICAL, bg);
		    	
		    	color1 = 0xff38bbff;
		    	color2 = 0xffeeec81;
		    	// Volume uses the stock's own unit, while amount always uses 100.
		    	text1 = (ViewTools.getStringByVolume(stock.volume, stock.market, stock.unit, 6, false)) + split + 
		    					(ViewTools.getStringByVolume(stock.amount, stock.market, 100, 6, false));
		    	fields.get(3).setField(text1, color1, color2, textSize, textSize, widths[3], Gravity.CENTER, NULL);
		    	
		    	color2 = 0xffeeec81;
		    	text1 = (ViewTools.getRate(stock.index_wb, false)) + split + (ViewTools.getStringByInt(stock.lb, 2, 10000, true));
		    	color1 = ViewTools.getColor(stock.index_wb);
		    	fields.get(4).setField(text1, color1, color2, textSize, textSize, widths[4], Gravity.CENTER, NULL);
		    	
		    	//同时显示两个数据——卖价买价，颜色不一样
		    	color1 = 0;
		    	color2 = 1;
		    	text1 = (ViewTools.getStringByPrice(stock.sellprice10[color1], 0, stock.pricedot)) + split + (ViewTools.getStringByPrice(stock.buyprice10[color2 - 1], 0, stock.pricedot));
		    	color1 = ViewTools.getColor(stock.sellprice10[0], stock.yesterday);
		    	color2 = ViewTools.getColor(stock.buyprice10[0], stock.yesterday);
		    	fields.get(5).setField(text1, color1, color2, textSize, textSize, widths[5], Gravity.CENTER, NULL);
		    	
		    	// The trend cell keeps the live stock object itself, not formatted text.
		    	fields.get(6).setField(stock, widths[6], Gravity.CENTER);
		    	
		    	String radar_title = stock.radar_title;
		    	// A non-empty radar title gets the radar icon; otherwise gray placeholder text and
		    	// the other icon.
		    	if (radar_title != null && radar_title.length() != 0 ) {
				fields.get(7).setField(stock.radar_title, Color.WHITE, NULL, textSize, NULL, widths[7], Gravity.LEFT, R.drawable.radar);
		    	}else {
				fields.get(7).setField("无当日雷达", 0xff888888, NULL, textSize, NULL, widths[7], Gravity.LEFT, R.drawable.radar_h);
		    	}
		    	// The node written here is what the adapter reads back for the radar click
		    	// message.
		    	fields.get(8).setField(String.valueOf(stock.radar_node), Color.WHITE, NULL, textSize, NULL, widths[7], Gravity.CENTER, NULL);
		    	
			}
			adapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Columns 0, 2 and 6 have fixed widths of 90, 100 and 150 dp, and columns 1, 3, 4 and 5 share
	 * the rest divided by 5. On a 1280 px view at density 2: 1280 - 180 - 200 - 300 = 600, and 600
	 * / 5 = 120 px each. It also records the orientation that the change checks compare against.
	 */
	private void initMF(){
		titles = this.getResources().getStringArray(R.array.mystock_titles);
		this.mOrientation = this.getResources().getConfiguration().orientation;
		int width0 = ViewTools.dip2px(this, 90);
		int width1 = ViewTools.dip2px(this, 100);
		int width6 = ViewTools.dip2px(this, 150);
	    int width = ViewTools.dip2px(this, 90);
	    if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
	    	width = (this.mMyApp.mViewWidth - width0 - width1 - width6 )/ 5;
			shows = new boolean[]{true,true,true,true,true,true,true,true};
	    }else if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			width = (this.mMyApp.mViewWidth - width0 - width1 - width6 )/ 5;
			shows = new boolean[]{true,true,true,true,true,true,true,true};
	    }
	    // The last column's width is NULL (-1), which as a layout width equals MATCH_PARENT, so
	    // that column takes the space left.
	    widths = new int[]{width0, width, width1, width, width, width, width6, NULL};
	    
	}
	
	/**
	 * tv is sized from widths.length, so initMF must have run first.
	 */
	protected void initViews() {
		super.initViews();
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(listener);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		tv = new TextView[widths.length];
		tv[0] = (TextView)findViewById(R.id.simple_item_0);
		tv[1] = (TextView)findViewById(R.id.simple_item_1);
		tv[2] = (TextView)findViewById(R.id.simple_item_2);
		tv[3] = (TextView)findViewById(R.id.simple_item_3);
		tv[4] = (TextView)findViewById(R.id.simple_item_4);
		tv[5] = (TextView)findViewById(R.id.simple_item_5);
		tv[6] = (TextView)findViewById(R.id.simple_item_6);
		tv[7] = (TextView)findViewById(R.id.simple_item_7);
		
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnAccount = (Button) findViewById(R.id.btn_account);
		btnLogin.setOnClickListener(listener);
		btnRegister.setOnClickListener(listener);
		btnAccount.setOnClickListener(listener);
	}

	/**
	 * Needs titles, widths and shows from initMF; it is run again after each orientation change to
	 * resize the header.
	 */
	private void setHeaderStyle(){
		LayoutParams params = null;
		// 设置表头
		for (int i = 0; i < tv.length; i++) {
			params = new LayoutParams(widths[i], LayoutParams.FILL_PARENT);
			tv[i].setLayoutParams(params);
			tv[i].setText(titles[i]);
			tv[i].setTextColor(Color.WHITE);
			tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv[i].setVisibility(shows[i]?View.VISIBLE:View.GONE);
		}
	}
	
	private void doFlush(PublicData.STOCKINFO data) {
		// 根据推送过来的信息，刷新列表
		if (this.mMyApp.mSelfChanged){
			initMyStockList();
			this.mMyApp.mSelfChanged = false;
		}
		showProgress();
		// The settled visible window is requested again after a push.
		RequestMyStock(mStartPos, mRequestNum);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the Activity default, so this activity handles no key
        // itself.
        return false;
	}
	
	private void RequestRadarContent(long node){
		// The handler is registered before the request so the reply comes back to this activity.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestRadarContent(mMyApp.mNetClass, node);
	}
	
	/**
	 * Reads the outer widths, shows, cols and mHandler, so it depends on initMF having run.
	 */
	class MyStockAdapter extends BaseAdapter {  
        private Context context;  
        private ArrayList<List<FieldStyle>> models;
        
        MyStockAdapter(Context context, ArrayList<List<FieldStyle>> models){  
            this.context = context;    
            this.models = models;
        }  
        
        public int getCount() {  
            return models.size();  
        }  
    
        public Object getItem(int position) {  
            return models.get(position);  
        }  
    
        public long getItemId(int position) {  
            return position;  
        }  
   
        /**
         * Recycled row views are reused, but their cells are looked up again on each bind. Cells 0
         * to 5 are text, cell 6 is a TrendMiniView and cell 7 is an ImageView, and each cell's
         * type picks how it is drawn.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
            if(convertView == null){
        		convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        				).inflate(R.layout.row_simple_list_item_5_for_mystock, null);
            }
    		View[] tv2 = new View[widths.length];
    		tv2[0] = (TextView)convertView.findViewById(R.id.simple_item_0);
    		tv2[1] = (TextView)convertView.findViewById(R.id.simple_item_1);
    		tv2[2] = (TextView)convertView.findViewById(R.id.simple_item_2);
    		tv2[3] = (TextView)convertView.findViewById(R.id.simple_item_3);
    		tv2[4] = (TextView)convertView.findViewById(R.id.simple_item_4);
    		tv2[5] = (TextView)convertView.findViewById(R.id.simple_item_5);
    		tv2[6] = (TrendMiniView)convertView.findViewById(R.id.simple_item_6);
    		tv2[7] = (ImageView)convertView.findViewById(R.id.simple_item_7);
    		
    		
    		List<FieldStyle> fields = models.get(position);
        	LayoutParams params = null; 
        	for(int i = 0; i < cols; i++){
        		FieldStyle field = fields.get(i);
        		params = (LayoutParams)tv2[i].getLayoutParams();
        		// Cell 7 carries width -1 and so fills the rest of the row.
        		params.width = field.getCellWidth();
        		params.height = LayoutParams.WRAP_CONTENT;
        		tv2[i].setLayoutParams(params);
        		if(shows[i]){
        			tv2[i].setVisibility(View.VISIBLE);
        		}else{
        			tv2[i].setVisibility(View.GONE);
        		}
        		if(tv2[i] instanceof TrendMiniView){
        			((TrendMiniView)tv2[i]).setStockData(field.getStock());
        		}else if(tv2[i] instanceof ImageView){
        			// The icon is changed only when a background is set; placeholder rows keep
        			// whatever image the recycled view had.
        			if(field.getBackground() != NULL){
        				((ImageView)tv2[i]).setImageResource(field.getBackground());
        			}
        		}
        		else if(field.getColor2() == NULL){
	    			((TextView)tv2[i]).setText(field.getText());
	    			((TextView)tv2[i]).setTextColor(field.getColor1());
	    			((TextView)tv2[i]).setGravity(field.getAlign());
	        		if(field.getBackground() != NULL){
	        			((TextView)tv2[i]).setBackgroundResource(field.getBackground());
	        		}
	        	}else{
        			((TextView)tv2[i]).setText(ViewTools.highlightColorSize(split, field.getText(),
        					field.getColor1(), field.getColor2(), field.getSize1(), field.getSize2()));
        		}
        	}
			//雷达图标绑定点击事件
			String title = fields.get(fields.size()-2).getText();
			String node = fields.get(fields.size()-1).getText();
			((ImageView)tv2[7]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Message msg = mHandler.obtainMessage(MSG_REQUEST_RADAR_CONTENT, node + "| " + title);
					mHandler.sendMessage(msg);
				}
        	});
            return convertView;    
        }
    } 
	
	//----------------------展示登录框
	public void popupLogin() {
		if (mPopupLogin == null) {
			mPopupLogin = PopupLogin.create(mMyApp, this);
			mPopupLogin.setLoginEventListener(new PopupLogin.LoginEventListener() {
				public void onLoginEvent() {
					btnLogin.setVisibility(View.GONE);
					btnRegister.setVisibility(View.GONE);
					btnAccount.setVisibility(View.VISIBLE);
					btnAccount.setText(mMyApp.mPhoneNum + " 您好！");
					Refresh();
				}
			});
		}
		mPopupLogin.initData();
		mPopupLogin.showAtLocation(listview, Gravity.CENTER, 0, 0);
	}
	
	//----------------------展示注册框
	public void popupRegister() {
		// Made once and reused, with no listener, so registering does not change the buttons here.
		if (mPopupRegister == null) {
			mPopupRegister = PopupRegister.create(mMyApp, this);
		}
		mPopupRegister.initData();
		mPopupRegister.showAtLocation(listview, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Any open dialog is closed first, so only one is shown. Re-login clears the login flag and
	 * sends the stored credentials again, while the other button logs out and brings back the
	 * login and register buttons.
	 */
	protected void procReLogin(Message msg){
		if (alertDialog != null){
			alertDialog.cancel();
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(mContext).
    	setTitle("提示")
    	.setMessage(R.string.prompt_relogin)
    	.setCancelable(false)
    	.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			mMyApp.mLoginFlag = false;
      		globalNetProcess.RequestLogin(mMyApp.mNetClass, mMyApp.mLoginData, mMyApp.mPhoneNum, mMyApp.mPassWord, mMyApp.passport);
    		}
    	})
    	.setNegativeButton("注销", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	     	mMyApp.unLogin();
				btnLogin.setVisibility(View.VISIBLE);
				btnRegister.setVisibility(View.VISIBLE);
				btnAccount.setVisibility(View.GONE);
			}
    	}).create();
    	alertDialog.show();
	}
}
