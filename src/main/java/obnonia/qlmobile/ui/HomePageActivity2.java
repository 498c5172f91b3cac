/*
 * Builds a home screen from a grid of six accordion panels whose contents come from a chain of
 * server requests. Each reply arrives on mHandler as a message with what 100 or 101 and a command
 * number in arg1. The matching doCommand parser fills a cached list, rebinds a view and usually
 * sends the next request, so replies flow 0, 20, 10, then 30 or 21, then 11, then 21 again. The
 * type field, shared between the Request21 overloads and the handler, decides which parser reads
 * an arg1 21 reply. createTableLayout rebuilds the grid only while needsResetTable is set, and
 * resetValues rebinds the cached lists to the new views after an orientation change.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.model.JCRS;
import obnonia.qlmobile.model.JCRS_SUB;
import obnonia.qlmobile.model.NewStockHint;
import obnonia.qlmobile.model.OpenFund;
import obnonia.qlmobile.model.ZXXX;
import obnonia.qlmobile.net.QS_NetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.view.Accordion;
import obnonia.qlmobile.view.ButtonGroupListView;
import obnonia.qlmobile.view.ButtonGroupSimpleListView;
import obnonia.qlmobile.view.HeadListView;
import obnonia.qlmobile.view.HeadListViewHasImage;
import obnonia.qlmobile.view.SimpleButtonGroup;
import obnonia.qlmobile.view.fund.SimpleImageListView;
import obnonia.qlmobile.view.fund.SimpleImageListViewForZXXX;
import obnonia.qlmobile.view.fund.SimpleItemListView;

public class HomePageActivity2 extends BaseActivity implements View.OnTouchListener{
	private static final String tag = "HomePageActivity2";
	/**
	 * One parsed item of the clients string, built by createButtonGroupForMyService; style holds
	 * one of the STYLE constants, tubiao a drawable id and text the label after the bar.
	 */
	class ButtomGroupData{
		int style ;
		String url;
		int tubiao ;
		String text ;
		
	}
	/**
	 * Public and static; initPart0 reassigns it on every header refresh, and Refresh clears its
	 * contents.
	 */
	public static ButtonGroupListView layout_0_listview;
	private SimpleButtonGroup simpleButtonGroup0;
	private SimpleButtonGroup simpleButtonGroup1;
	private HeadListView layout_2_listview;
	
	/**
	 * Comma-separated list from the Request0 reply, kept so resetValues can rebuild the service
	 * buttons after an orientation change without a new request.
	 */
	private String clients ;
	private Button btn_setting;
	private Button btn_refresh;
	private SimpleImageListView listView_3;
	private SimpleImageListView listView_30;
	private SimpleImageListViewForZXXX listView_4;
	private SimpleItemListView listView_40;
	private HeadListViewHasImage layout_5_listview;
	private LinearLayout linearLayout;

	
	/**
	 * Record count from the latest doCommand20 reply; createTableForJCRS sizes its grid from it,
	 * and 0 makes it show the empty text instead.
	 */
	private int num ;
	/**
	 * Paging window passed to every paged request; neither field is reassigned in this class, so
	 * each request sends start 0 and count 10.
	 */
	private int start = 0 ;
	private int count = 10 ;
	
	/**
	 * Code list last built by getMyStockForDMLB or getKeepHoldStockForDMLB and sent with a
	 * Request21.
	 */
	private String dmlb ;
	/**
	 * Set by each Request21 call and read when an arg1 21 reply arrives: 0 goes to doCommand21, 1
	 * to doCommand21_ZXGJCTS, 2 to doCommand21_ZXGWLTS, 3 to doCommand21_CCGJCTS and 4 to
	 * doCommand21_CCGWLTS. A reply is parsed by whichever value the most recent call set.
	 */
	private int type = 0 ;
	
	/**
	 * Chosen in init from the service type or the login account type; it swaps grid slot 4 between
	 * accordion_4 and accordion_40 and decides whether listView_4 or listView_40 is used.
	 */
	public static boolean isCostomer = false ;
	/**
	 * Layout resources for the six grid cells, read row-major by createTableLayout; load may
	 * override entries from preferences, and init replaces the whole array.
	 */
	public static int[] layouts = {
			R.layout.accordion_0, R.layout.accordion_1, 
			R.layout.accordion_2, R.layout.accordion_3, 
			R.layout.accordion_4, R.layout.accordion_5 };
	/**
	 * Fallback ids for load when no saved entry exists; its length is also the default saved cell
	 * count.
	 */
	public static int[] default_layouts = {
			R.layout.accordion_0, R.layout.accordion_1, 
			R.layout.accordion_2, R.layout.accordion_3, 
			R.layout.accordion_4, R.layout.accordion_5 };

	/**
	 * Starts true so the first adjust builds the grid; createTableLayout clears it, while Refresh,
	 * onResume and onConfigurationChanged set it again to force a rebuild.
	 */
	public static boolean needsResetTable = true ; // 给切换横竖屏用的

	/**
	 * Filled with each inflated accordion's title text, one slot per cell index.
	 */
	public static String[] titles = new String[layouts.length];
	
	/**
	 * Set by changeToServicePage: -1 for a click in listView_4, otherwise the index of the clicked
	 * service button.
	 */
	public static int selectedPosition ;
	
	public static final String pageName = "chat";
	
	/**
	 * Address of the last service button click, taken from its IconText.
	 */
	public static String url ;
	
	/**
	 * Four starting addresses; the array reference is final but its elements are not, and
	 * doCommand0 overwrites all four with signed addresses from getURL.
	 * createButtonGroupForMyService uses slots 1 to 3.
	 */
	public static final String urls[] = {
		"http://office.infoportal.example:8181/test/DynInfo/HotNewsAndroid.aspx",
		"http://office.infoportal.example:8181/test/DynInfo/ExpertOnlineAndroid.aspx",
		"http://office.infoportal.example:8181/test/DynInfo/ReserServiceAndroid.aspx",
		"http://office.infoportal.example:8181/test/DynInfo/ExpertAdvisoryAndroid.aspx",
		};

	
	/**
	 * Button styles for ButtomGroupData: STYLE_null marks an entry that gets no button, and
	 * STYLE_OPEN makes changeToServicePage open the address in a browser instead of switching
	 * activity.
	 */
	public static final int STYLE_null = -1 ;
	public static final int STYLE_1 = 1 ;
	public static final int STYLE_2 = 2 ;
	public static final int STYLE_3 = 3 ;
	public static final int STYLE_OPEN = -2 ;
	
	/**
	 * Set to the clicked row before a page change; reset to 0 on resume and on a 106 message.
	 */
	public static int savePosition = 0 ;
	/**
	 * Static list rebuilt in place by createButtonGroupForMyService, one entry per non-empty
	 * clients item.
	 */
	public static ArrayList<ButtomGroupData> buttomList ;	
	
	
	/**
	 * Registers this activity with the application, installs the handler that drives the request
	 * chain, then runs initViews and init. The grid is not built here: the first onResume calls
	 * adjust, which builds it because needsResetTable starts true.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage2);
		
		mMyApp.mHomePageActivity = this ;
		mContext = this;
		// For a non-customer the chain runs 0, 20, 10, 30, 11, then 21 with type 1; for a
		// customer, 10 is followed by Request21 with lmid 10014 and type 0, whose reply then leads
		// to 11.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
				case 101:
					switch (msg.arg1) {
					case 0:
						// A command 0 reply marks the first initialisation as done before it is
						// parsed.
						mMyApp.isZXFirstInit = false ;
						doCommand0(msg);
						Request20();
						break;

					case 1:
						doCommand1(msg);
						break;

					case 10:
						doCommand10(msg);
						// Customers get the lmid 10014 list in listView_40 instead of the
						// Request30 list; both paths go on to Request11.
						if (!isCostomer) {
							Request30(start, count);
						} else {
							Request21(10014, start, count);
						}
						break;

					case 11:
						doCommand11(msg);
						// After the fund list, the first stock panel is loaded as type 1 with lmid
						// 10000 and the codes from getMyStockForDMLB.
						dmlb = getMyStockForDMLB();
						int lmid = 10000 ;
						Request21(1, lmid ,start, count, dmlb);
						break;
						
					case 12:
						doCommand12(msg);
						break ;
						
					case 20:
						doCommand20(msg);
						Request10(start, count, 1);
						break;

					case 21:
						// Type 0 continues the startup chain; type 1 is its last link, so only it
						// closes the progress indicator.
						if (type == 0) {
							doCommand21(msg);
							Request11(start, count);
						} else if(type == 1){
							doCommand21_ZXGJCTS(msg);
							closeProgress();
						}else if(type == 2){
							doCommand21_ZXGWLTS(msg);
						}else if(type == 3){
							doCommand21_CCGJCTS(msg);
						}else if(type == 4){
							doCommand21_CCGWLTS(msg);
						}
						break;

					case 30:
						doCommand30(msg);
						Request11(start, count);
						break;

					default:
						break;
					}
					break;
				// Repeats onResume's steps plus a full Refresh, but only once the JCRS grid
				// container has been found, and returns early so the base handler never sees this
				// message.
				case 106:
					if (linearLayout != null) {
						Refresh();
						savePosition = 0;
						QLMobile.pageId = 33;
						mMyApp.mSearchAdapter.setHandler(mHandler);
						adjust();
					}
					return ;
				default:
					break;
				}
				// Every 100 and 101 reply and every other message also reaches the base handler
				// after the switch.
				super.handleMessage(msg);
			}

		};
		
		initViews() ;
		
		init();
		
	}

	/**
	 * A pending relogin flag triggers a full Refresh. The orientation stored by the last
	 * initMainTable is compared with the current one: if it changed while paused, the grid is
	 * rebuilt and resetValues rebinds the cached lists; otherwise adjust rebuilds only when
	 * needsResetTable was set, for example by Refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mMyApp.isReLogin) {
			mMyApp.isReLogin = false;
			Refresh() ;
		}

		savePosition = 0;
		QLMobile.pageId = 33;
		mMyApp.mSearchAdapter.setHandler(mHandler);

		if (mOrientation != getResources().getConfiguration().orientation) {
			needsResetTable = true;
			adjust();
			resetValues();
		} else {
			adjust();
		}
		
		resetListSelection();
	}
	
	/**
	 * Restarts the request chain through init, refreshes the header text, empties the JCRS grid,
	 * the message list and the service buttons, and flags the grid for a rebuild on the next
	 * adjust call.
	 */
	public void Refresh(){
		init();
		initPart0();
		 if (linearLayout != null && linearLayout.getChildCount() > 0) {
			 linearLayout.removeAllViews();
		 }
		 
		 if (!isCostomer) {
			 // listView_4 is only assigned in non-customer mode, and may still be null if the grid
			 // has not been built yet.
			 zxxx.clear();
			 if (listView_4 != null) {
				 listView_4.setList(zxxx);
				 listView_4.notifyDataChanged();
			 }
		 }
		 
		 layout_0_listview.clear();
		 
		 needsResetTable = true ;
	}
	
	/**
	 * Sends two requests, the holdings query on the trade connection and Request0 on the info
	 * connection, then decides customer mode. Service types 100 to 103 are not customers and 104
	 * is; any other type falls back to the login account type, 1 or 16. Any other account type
	 * leaves isCostomer unchanged.
	 */
	private void init(){
		Request146_10(start, count) ;
		Request0();
		
		switch (mMyApp.m_AccountInfo.ServiceType) {
		case 100:
		case 101:
		case 102:
		case 103:
			isCostomer = false;
			break;

		case 104:
			isCostomer = true;
			break;
		default:
			if (LoginActivity2.accountType == 1) {
				isCostomer = false;
			} else if (LoginActivity2.accountType == 16) {
				isCostomer = true;
			}
		}

		// Both arrays are replaced so a mode change takes effect at the next grid rebuild; the two
		// modes differ only in slot 4.
		if (!isCostomer) {
			layouts = new int[] { R.layout.accordion_0, R.layout.accordion_1, R.layout.accordion_2, R.layout.accordion_3, 
					R.layout.accordion_4, R.layout.accordion_5 };
			default_layouts = new int[] { R.layout.accordion_0, R.layout.accordion_1, R.layout.accordion_2, R.layout.accordion_3, 
					R.layout.accordion_4, R.layout.accordion_5 };
		} else {
			layouts = new int[] { R.layout.accordion_0, R.layout.accordion_1, R.layout.accordion_2, R.layout.accordion_3,
					R.layout.accordion_40, R.layout.accordion_5 };
			default_layouts = new int[] { R.layout.accordion_0, R.layout.accordion_1, R.layout.accordion_2, R.layout.accordion_3, 
					R.layout.accordion_40, R.layout.accordion_5 };
		}

	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	
	/**
	 * Loads saved layout choices into layouts, hides the settings button and wires the refresh
	 * button.
	 */
	protected void initViews(){
		super.initViews();
		load();
		
		btn_setting = (Button)findViewById(R.id.btn_setting);
		btn_setting.setVisibility(View.GONE);
		
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(listener);
		
	}
	
	/**
	 * Refresh works by setting isReLogin and calling onResume directly, which then runs Refresh
	 * and adjust.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				changeToSettingPage();
				break;
			case R.id.btn_refresh:
				mMyApp.isReLogin = true ;
				onResume() ;
				break ;
			default:
				break;
			}
		}
	};
	
	/**
	 * Grid dimensions; initMainTable sets 3 by 2 in portrait and 2 by 3 in landscape, so both
	 * cover six layouts.
	 */
	private int row = 3 ;
	private int col = 2 ;
	
	/**
	 * Every request method first points the application's info handler at mHandler so the reply
	 * arrives here; the ones that start a visible load also show the progress indicator.
	 */
	private void Request10(int start , int count , int qqlb){
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request10_homepage(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, start, count ,qqlb) ;
	}
	
	private void Request11(int start ,int count){
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request11(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, start, count);
	}
	
	private void Request20(){
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request20(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, 2, "");
	}
	
	private void Request1(){
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request1(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport);
	}
	
	/**
	 * This form always sets type 0, so its reply goes to doCommand21 and listView_40, and it sends
	 * an empty code list.
	 */
	private void Request21(int lmid ,int num, int count){
		type = 0 ;
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request21_homepage(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, lmid, "", num, count, "");
	}
	
	/**
	 * This form lets the caller choose the reply parser through type; the parameter shadows the
	 * field, hence this.type.
	 */
	private void Request21(int type ,int lmid ,int num, int count, String dmlb){
		this.type = type ;
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request21_homepage(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, lmid, "", num, count, dmlb);
	}
	
	private void Request30(int start, int count) {
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request30(mMyApp.mInfoClass,
				mMyApp.m_AccountInfo.QS_Passport, start, count);
	}
	
	private void Request0(){
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request0(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport, mMyApp.m_AccountInfo.ServiceType, (byte) 3);
	}
	
	/**
	 * Uses mTradeNet and the ZJZH account number rather than the info connection and the passport.
	 */
	private void Request146_10(int start, int count){
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request_QueryHoldStock(mMyApp.mTradeNet, mMyApp.m_AccountInfo.ZJZH, start, count);
	}
	
	/**
	 * Child 1 of the mainer layout holds the previous grid and is removed first. Cells are filled
	 * row-major with index col times i plus j: in landscape (row 2, col 3) cell i 1, j 2 uses
	 * layouts[5]; in portrait (row 3, col 2) that slot is i 2, j 1. One params object with weight
	 * 1 is shared, so cells split the space evenly. initValues runs last because the panels it
	 * binds exist only after inflation.
	 */
	private void createTableLayout() {
		if (needsResetTable) {
			needsResetTable = false;

			LinearLayout main = (LinearLayout) findViewById(R.id.mainer);

			if (main.getChildAt(1) != null) {
				main.removeViewAt(1);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			params.topMargin = 1;
			params.bottomMargin = 1;
			params.leftMargin = 1;
			params.rightMargin = 1;
			params.weight = 1f;

			LinearLayout container = new LinearLayout(mContext);
			container.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			container.setLayoutParams(lp);

			for (int i = 0; i < row; i++) {
				LinearLayout row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);

				for (int j = 0; j < col; j++) {
					Accordion view = (Accordion) LayoutInflater.from(mContext).inflate(layouts[col * i + j], null);
					view.setOnTitleCilckListener(onTitleCilckListener);

					titles[col * i + j] = view.getText().toString();

					row.addView(view, params);
				}

				container.addView(row, params);
			}

			main.addView(container);

			initValues();
			
		}

	}

	
	/**
	 * Binds each panel in grid order; initPart1 has no body.
	 */
	private void initValues() {
		initPart0();
		initPart1();
		initPart2();
		initPart3();
		initPart4();
		initPart5();
	}
	
	/**
	 * Fills the header from the account fields and picks up the panel 0 list view; Refresh calls
	 * it too, so the header follows a new login.
	 */
	private void initPart0() {
		TextView zjzh = (TextView)findViewById(R.id.zjzh);
		zjzh.setTextColor(Color.WHITE);
		zjzh.setText("客户号："+mMyApp.m_AccountInfo.ZJZH);
		
		TextView name = (TextView)findViewById(R.id.name);
		name.setTextColor(Color.WHITE);
		name.setText("姓名："+mMyApp.m_AccountInfo.NAME);
		
		TextView level = (TextView)findViewById(R.id.level);
		level.setTextColor(Color.WHITE);
		level.setText("当前服务级别："+mMyApp.m_AccountInfo.Service_type_name);
		
		TextView YYBDM = (TextView)findViewById(R.id.yybdm);
		YYBDM.setTextColor(Color.WHITE);
		YYBDM.setText("营业部："+mMyApp.m_AccountInfo.YYB_name);
		
		layout_0_listview = (ButtonGroupListView)findViewById(R.id.layout_0_listview);
	}
	
	private void initPart1() {

	}
	
	private void initPart2() {
		layout_2_listview = (HeadListView)findViewById(R.id.layout_2_listview);
		// Row views are found with these four ids; a row click stores its index and opens the new
		// stock hint page.
		layout_2_listview.setIds(new int[]{R.id.simple_item_0,R.id.simple_item_1,R.id.simple_item_2,R.id.simple_item_3});
		layout_2_listview.setOnRowClickListener(new HeadListView.OnRowClickListener() {
			
			@Override
			public void onRowClick(int position) {
				savePosition = position ;
				changeToNewStockHintPage() ;
			}
		});
	}
	
	private TextView emptyView_zxg;
	private TextView emptyView_ccg;
	
	/**
	 * The stock panel has an outer two-button switch between layout_3_0 and layout_3_1 and an
	 * inner SimpleButtonGroup in each. A click sets a canClick flag false, shows the loading text,
	 * empties the target list and sends Request21 with lmid 10000 for the first inner button or
	 * 10001 for the second. The first outer tab sends codes from getMyStockForDMLB as type 1 or 2;
	 * the second sends codes from getKeepHoldStockForDMLB as type 3 or 4. The doCommand21 variant
	 * that parses the reply sets canClick back to true.
	 */
	private void initPart3() {
		emptyView_zxg = (TextView)findViewById(R.id.emptyView_zxg);
		emptyView_ccg = (TextView)findViewById(R.id.emptyView_ccg);
		
		listView_3 = (SimpleImageListView)findViewById(R.id.listView_3);
		simpleButtonGroup0 = (SimpleButtonGroup)findViewById(R.id.simpleButtonGroup0);
		listView_30 = (SimpleImageListView)findViewById(R.id.listView_30);
		simpleButtonGroup1 = (SimpleButtonGroup)findViewById(R.id.simpleButtonGroup1);
		
		ButtonGroupSimpleListView layout_3_listview = (ButtonGroupSimpleListView)findViewById(R.id.layout_3_listview);
		layout_3_listview.setSelectedPosition(0);
		layout_3_listview.setOnButtonClickListener(new ButtonGroupSimpleListView.OnButtonClickListener() {
			
			@Override
			public void onButtonClick(int position) {
				simpleButtonGroup0.canClick = false ;
				if (position == 0) {	//自选股
					findViewById(R.id.layout_3_0).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_3_1).setVisibility(View.GONE);
					
					emptyView_zxg.setVisibility(View.VISIBLE);
					emptyView_zxg.setText(loading);
					
					if (simpleButtonGroup0.getSelectedPosition() == 0) {	//我的自选
						zxgwlts.clear();
						listView_3.setList(zxgwlts);
						listView_3.notifyDataChanged();
						
						dmlb = getMyStockForDMLB();
						int lmid = 10000 ;
						Request21(1, lmid ,start, count, dmlb);
					} else {	//精彩推送
						zxgjcts.clear();
						listView_3.setList(zxgjcts);
						listView_3.notifyDataChanged();
						
						dmlb = getMyStockForDMLB();
						int lmid = 10001 ;
						Request21(2, lmid ,start, count, dmlb);
					}
					
				} else if (position == 1) {		//持仓股	
					findViewById(R.id.layout_3_0).setVisibility(View.GONE);
					findViewById(R.id.layout_3_1).setVisibility(View.VISIBLE);
					
					emptyView_ccg.setVisibility(View.VISIBLE);
					emptyView_ccg.setText(loading);
					
					if (simpleButtonGroup1.getSelectedPosition() == 0) {	//我的持仓
						ccgwlts.clear();
						listView_30.setList(ccgwlts);
						listView_30.notifyDataChanged();
						
						dmlb = getKeepHoldStockForDMLB();
						int lmid = 10000 ;
						Request21(3, lmid, start, count, dmlb);
					} else {		//精彩推送
						ccgjcts.clear();
						listView_30.setList(ccgjcts);
						listView_30.notifyDataChanged();
						
						dmlb = getKeepHoldStockForDMLB();
						int lmid = 10001 ;
						Request21(4, lmid, start, count, dmlb);
					}
				}
			}
		});
		
		listView_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the addr of the clicked entry in a browser through doOpenExplorer.
				String url = listView_3.getList().get(position).addr ;
				doOpenExplorer(url);
			}
		});
		
		listView_30.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url = listView_30.getList().get(position).addr ;
				doOpenExplorer(url);
			}
		});
		
		simpleButtonGroup0.setOnSimpleButtonClickListener(new SimpleButtonGroup.OnSimpleButtonClickListener() {
			
			@Override
			public void onSimpleButtonClickListener(int position) {
				simpleButtonGroup0.canClick = false;
				emptyView_zxg.setVisibility(View.VISIBLE);
				emptyView_zxg.setText(loading);
				
				if (position == 0) {	//我的自选
					zxgwlts.clear();
					listView_3.setList(zxgwlts);
					listView_3.notifyDataChanged();
					
					dmlb = getMyStockForDMLB();
					int lmid = 10000 ;
					Request21(1, lmid ,start, count, dmlb);
				} else if(position == 1){	//精彩推送
					zxgjcts.clear();
					listView_3.setList(zxgjcts);
					listView_3.notifyDataChanged();
					
					dmlb = getMyStockForDMLB();
					int lmid = 10001 ;
					Request21(2, lmid ,start, count, dmlb);
				}
			}
		});
	
		simpleButtonGroup1.setOnSimpleButtonClickListener(new SimpleButtonGroup.OnSimpleButtonClickListener() {
			
			@Override
			public void onSimpleButtonClickListener(int position) {
				simpleButtonGroup1.canClick = false;
				emptyView_ccg.setVisibility(View.VISIBLE);
				emptyView_ccg.setText(loading);
				
				if (position == 0) {	//我的持仓
					ccgwlts.clear();
					listView_30.setList(ccgwlts);
					listView_30.notifyDataChanged();
					
					dmlb = getKeepHoldStockForDMLB();
					int lmid = 10000 ;
					Request21(3, lmid, start, count, dmlb);
				} else if (position == 1){		//精彩推送
					ccgjcts.clear();
					listView_30.setList(ccgjcts);
					listView_30.notifyDataChanged();
					
					dmlb = getKeepHoldStockForDMLB();
					int lmid = 10001 ;
					Request21(4, lmid, start, count, dmlb);
				}
			}
		});
	}
	
	private TextView emptyView_JCRS = null ;
	/**
	 * Cached reply lists: the parsers clear and refill them, and resetValues rebinds them to new
	 * views after a rebuild.
	 */
	ArrayList<NewStockHint> newStockHintList = new ArrayList<NewStockHint>();
	ArrayList<OpenFund> openFundList = new ArrayList<OpenFund>();
	ArrayList<JCRS> jcrs = new ArrayList<JCRS>();
	ArrayList<JCRS_SUB> ccgwlts = new ArrayList<JCRS_SUB>();
	ArrayList<JCRS_SUB> ccgjcts = new ArrayList<JCRS_SUB>();
	ArrayList<JCRS_SUB> zxgwlts = new ArrayList<JCRS_SUB>();
	ArrayList<JCRS_SUB> zxgjcts = new ArrayList<JCRS_SUB>();
	ArrayList<JCRS_SUB> jcrs_sub = new ArrayList<JCRS_SUB>();
	
	/**
	 * Created once, by doCommand30 on its first empty reply, and attached beside listView_4 as its
	 * empty view.
	 */
	private TextView emptyView = null;
	ArrayList<ZXXX> zxxx = new ArrayList<ZXXX>();

	/**
	 * Only one of the two list views is found and wired, depending on isCostomer, so the other may
	 * stay null; resetListSelection checks both.
	 */
	private void initPart4() {
		if (!isCostomer) {
			listView_4 = (SimpleImageListViewForZXXX)findViewById(R.id.listView_4);

			listView_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					savePosition = position ;
					changeToServicePage(-1) ;
				}
			});
		} else {
			listView_40 = (SimpleItemListView)findViewById(R.id.listView_40);
			listView_40.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					savePosition = position ;
					// Builds a JCRS by hand with lmid 10014, the same lmid whose Request21 filled
					// this list, for the sub page.
					the_jcrs = new JCRS();
					the_jcrs.lmmc = "金彩速播";
					the_jcrs.lmid = 10014 ;
					the_jcrs.additional = "" ;
					changeToJCRS_SubPage();
				}
			});
		}
	}
	
	/**
	 * The clicked button's tag is read as a String and stored in the application; the tab host
	 * switches to menu id 7, and after trade login the fund trade activity selects tab 1,
	 * otherwise the trade login is shown.
	 */
	private void initPart5() {
		layout_5_listview = (HeadListViewHasImage)findViewById(R.id.layout_5_listview);
		layout_5_listview.setIds(new int[]{R.id.simple_item_0,R.id.simple_item_1,R.id.simple_item_2});
		layout_5_listview.setOnButtonItemClickListener(new HeadListViewHasImage.OnButtonItemClickListener() {
			
			@Override
			public void onButtonItemClick(View v) {
				// 设置基金代码
				mMyApp.fundCode = (String) v.getTag();
				mMyApp.mTabHost.setCurrentTabByMenuId(7);

				if (mMyApp.mTradeLoginFlag) {
					if (mMyApp.mFundTradeActivity != null) {
						mMyApp.mFundTradeActivity.setCurrentTab(1);
					}
				} else {
					mMyApp.mTabHost.popupTradeLogin(false);
				}
			}
		});
	}
	
	/**
	 * Returns false without calling super, so the Activity's default key handling is skipped and
	 * every key event is reported unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Android calls this only when the activity handles configuration changes itself; a new
	 * orientation rebuilds the grid and rebinds the cached data without new requests.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mOrientation != newConfig.orientation) {
			needsResetTable = true;
			adjust();
			resetValues() ;
		}
	}
	
	/**
	 * Rebinds cached data to views from the latest rebuild: the service buttons from clients, the
	 * JCRS grid from num and jcrs, and each panel list. Nothing is requested, so it shows whatever
	 * the last replies held.
	 */
	private void resetValues() {
		createButtonGroupForMyService(clients);
		createTableForJCRS();
        layout_2_listview.setList(newStockHintList);
        layout_2_listview.notifyDataChanged();
        
        listView_3.setList(zxgjcts);
        if (zxgjcts.size() == 0) {
        	emptyView_zxg.setVisibility(View.VISIBLE);
		} else {
			emptyView_zxg.setVisibility(View.GONE);
			emptyView_zxg.setText("");
		}
        
        if (!isCostomer) {
        	listView_4.setList(zxxx);
    		listView_4.notifyDataChanged();
		} else {
			listView_40.setList(jcrs_sub);
			listView_40.notifyDataChanged();
		}
        
		layout_5_listview.setList(openFundList);
		layout_5_listview.notifyDataChanged();
	}
	private ArrayList<ButtonGroupListView.IconText> iconTextList = null ;
	private void createButtonGroupForMyService(String clients){
		if (clients != null) {
			// The static list is cleared and reused, so entries from an earlier call do not pile
			// up.
			if (buttomList == null) {
				buttomList = new ArrayList<HomePageActivity2.ButtomGroupData>(); 
			} else {
				buttomList.clear();
			}
			
			// Items are comma separated, each as key, bar, text; "2|A,5|B" yields two entries,
			// with styles STYLE_1 and STYLE_OPEN. Empty items, such as one after a trailing comma,
			// are skipped.
			String[] list = clients.trim().split(",");
			for (int i = 0; i < list.length; i++) {
				String temp = list[i];
				if (temp.length() > 0) {
					ButtomGroupData bgd = new ButtomGroupData();
					String[] keyValue = temp.split("\\|");
					int key = Integer.parseInt(keyValue[0]);
					switch (key) {
					// Key 1 gets pageName as its address and STYLE_null, so it is stored but gets
					// no button.
					case 1:
						bgd.style = STYLE_null ;
						bgd.url = pageName ;
						bgd.tubiao = R.drawable.shiji_tubiao1 ;
						bgd.text = keyValue[1] ;
						break;
					case 2:
						bgd.style = STYLE_1 ;
						bgd.url = urls[1] ;
						bgd.tubiao = R.drawable.shiji_tubiao1 ;
						bgd.text = keyValue[1] ;
						break;
					case 3:
						bgd.style = STYLE_2 ;
						bgd.url = urls[2] ;
						bgd.tubiao = R.drawable.shiji_tubiao2 ;
						bgd.text = keyValue[1] ;
						break;
					case 4:
						bgd.style = STYLE_3 ;
						bgd.url = urls[3] ;
						bgd.tubiao = R.drawable.shiji_tubiao3;
						bgd.text = keyValue[1] ;
						break;
					// Key 5 points at QLMobile.address[0], opened in a browser on click.
					case 5:
						bgd.style = STYLE_OPEN ;
						bgd.url = QLMobile.address[0] ;
						bgd.tubiao = R.drawable.shiji_tubiao2;
						bgd.text = keyValue[1] ;
						break;
					default:
						break;
					}
					buttomList.add(bgd);
				}
			}
			
			if (iconTextList == null) {
				iconTextList = new ArrayList<ButtonGroupListView.IconText>();
			} else {
				iconTextList.clear();
			}
			
			// Only entries whose style differs from STYLE_null become buttons, so a button index
			// can differ from its buttomList index; changeToServicePage therefore reads from the
			// icon list.
			for (int i = 0; i < buttomList.size(); i++) {
				ButtomGroupData bgd = buttomList.get(i);
				if (bgd.style != STYLE_null) {
					ButtonGroupListView.IconText iconText = layout_0_listview.new IconText(bgd.style, bgd.url, bgd.tubiao, bgd.text);
					iconTextList.add(iconText);
				}
			}
			
			layout_0_listview.setIconText(iconTextList);
			// The second button starts selected.
			layout_0_listview.setSelectedPosition(1);
			layout_0_listview.setOnButtonClickListener(new ButtonGroupListView.OnButtonClickListener() {
				
				@Override
				public void onButtonClick(int position) {
					changeToServicePage(position) ;
				}
			});
		}
	} 
	
	/**
	 * Each grid cell carries its JCRS in the tag: lmsx 2 stores it in the_jcrs and opens the sub
	 * page, 4 opens its addr in a browser, and other values only reset savePosition.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			savePosition = 0 ;
			JCRS jcrs = (JCRS) v.getTag();
			switch (jcrs.lmsx) {
			case 1:
				break;
			case 2:
				the_jcrs = jcrs ;
				changeToJCRS_SubPage();
				break;
			case 3:
				break;
			case 4:
				doOpenExplorer(jcrs.addr);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With num 0 it shows one empty text view. Otherwise it lays out two cells per row with the
	 * row count rounded up: num 5 gives 3 rows, and the last row's second cell is blank and has no
	 * click listener.
	 */
	private void createTableForJCRS(){
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		if (num == 0) {
			emptyView_JCRS = new TextView(this);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			emptyView_JCRS.setLayoutParams(layoutParams);

			emptyView_JCRS.setText(R.string.empty);
			emptyView_JCRS.setTextColor(Color.WHITE);
			emptyView_JCRS.setPadding(10, 10, 0, 0);
			// Old children are removed so calls after a rotation or a new reply do not stack
			// grids.
			if (linearLayout.getChildCount() > 0) {
			  linearLayout.removeAllViews();
			 }
			 linearLayout.addView(emptyView_JCRS);// 添加
		} else {
			 if (linearLayout.getChildCount() > 0) {
				  linearLayout.removeAllViews();
			 }
		     int rows = 0;
			 int cols = 2 ;
		    
			 if(num % 2 == 0){
			 	rows = num / 2;
			 }else{
			 	rows = (num / 2) + 1;
			 }
		   
			    
			 Drawable drawable = getResources().getDrawable(R.drawable.shiji_fk);// 获取显示在左边的图片
			 drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			 int line_len = 10;
			 // Bottom padding spreads 80 over the rows when there are at most 5, so 3 rows get 26
			 // each; more rows use 10.
			 if(rows <= 5){
				line_len = 80 / rows ;
			 }
				
				
			 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 layoutParams.weight = 1.0f;

			 for (int i = 0; i < rows; i++) {
				LinearLayout linearLayout_view = new LinearLayout(mContext);
				linearLayout_view.setLayoutParams(layoutParams);
				linearLayout_view.setOrientation(LinearLayout.HORIZONTAL);// 放一行的水平组件
				linearLayout_view.setPadding(0, 0, 0, line_len);
					
				for (int j = 0; j < cols; j++) {
					TextView textView_jcrs_2 = new TextView(mContext);
						
					layoutParams.rightMargin = 0;
					if (j % cols != 0) {
						layoutParams.rightMargin = 10;
					}
					textView_jcrs_2.setLayoutParams(layoutParams);
					
					int index = i * cols + j ;
					if (index < num) {
						textView_jcrs_2.setSingleLine();// 设置为单行显示，超出部分显示...
						textView_jcrs_2.setTextColor(Color.WHITE);
						textView_jcrs_2.setTextSize(14);
						textView_jcrs_2.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						textView_jcrs_2.setCompoundDrawablePadding(10);// 设置图片到文字的距离，10
						textView_jcrs_2.setCompoundDrawables(drawable,
								null, null, null);// 在左边显示
						
						// The label is the entry's lmmc, and the entry itself goes into the tag
						// for clickListener.
						textView_jcrs_2.setText(jcrs.get(index).lmmc);// 显示文字
						textView_jcrs_2.setEllipsize(TextUtils.TruncateAt.END);
					    textView_jcrs_2.setTag(jcrs.get(index));
					    textView_jcrs_2.setBackgroundResource(R.drawable.shiji_bg_selector);
					    textView_jcrs_2.setOnClickListener(clickListener);// 给每个设置点击点听事件
						
					}else{
						textView_jcrs_2.setText("");
					}
					linearLayout_view.addView(textView_jcrs_2);
				} // 内循环结束
				linearLayout.addView(linearLayout_view);// 每一小方块
		     }// 外循环结束
			
			}
	}

	
	/**
	 * Stores the orientation so onResume and onConfigurationChanged can detect a change, picks
	 * grid dimensions (Configuration uses 1 for portrait and 2 for landscape), builds the grid and
	 * logs the elapsed milliseconds. Any other value keeps the previous row and col.
	 */
	private void initMainTable() {
		long begin = System.currentTimeMillis();
		mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == 1) {
			row = 3;
			col = 2;
		} else if (mOrientation == 2) {
			row = 2;
			col = 3;
		}

		createTableLayout();
		long end = System.currentTimeMillis();
		Log.i(tag, "time spend:" + (end - begin));
	}
	
	// 自适应调整
	private void adjust() {
		initMainTable();
	}

	/**
	 * Set just before changeToJCRS_SubPage, by clickListener or by the listView_40 click.
	 */
	public static JCRS the_jcrs ;
	
	private void changeToSettingPage(){
	}
	
	private void changeToProductPage(){
		mMyApp.mTabHost.changeToProductActivity(37);
	}
	
	private void changeToNewStockHintPage(){
		mMyApp.mTabHost.changeToNewStockHintActivity(38);
	}

	private void changeToJCRS_SubPage(){
		mMyApp.mTabHost.changeToJCRS_SubActivity(40);
	}
	
	/**
	 * -1 comes from listView_4 and always opens the service activity. A button index looks up its
	 * IconText: STYLE_OPEN entries open their url in a browser; others open the service activity,
	 * or show a toast in customer mode.
	 */
	private void changeToServicePage(int position) {
		selectedPosition = position ;
		if (position == -1) {
			mMyApp.mTabHost.changeToServiceActivity(39);
		} else {
			url = layout_0_listview.getIconText().get(position).getUrl();
			if (layout_0_listview.getIconText().get(position).getId() == STYLE_OPEN) {
				doOpenExplorer(url);
			} else {
				if (isCostomer) {
					showToast();
				} else {
					mMyApp.mTabHost.changeToServiceActivity(39) ;
				}
			}
		}
	}
	private void showToast() {
		Toast toast = Toast.makeText(mContext, "体验用户不享受此服务。", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void doCommand12(Message msg){
		
	}
	
	/**
	 * Each parser walks the MDBF records with Goto and reads fields by numeric id. Field 45 loses
	 * its first two characters when longer than two, so "abcdef" becomes "cdef"; shorter values
	 * are kept as they are. An empty reply also sets the list's empty view.
	 */
	private void doCommand10(Message msg){
		newStockHintList.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			NewStockHint newStockHint = new NewStockHint();
			newStockHint.code = bf.GetFieldValueString(27);
			newStockHint.zqmc = bf.GetFieldValueString(63);
			String temp = bf.GetFieldValueString(45);
			if (temp.length() > 2) {
				temp = temp.substring(2);	
			}
			newStockHint.sgrq = temp;
			newStockHint.fxjg = bf.GetFieldValueString(43);
			newStockHint.sgzt = bf.GetFieldValueINT(67);
			newStockHintList.add(newStockHint);
		}
		if (num == 0) {
			layout_2_listview.setEmptyView();
		}
		layout_2_listview.setList(newStockHintList);
		layout_2_listview.notifyDataChanged();
	}
	
	/**
	 * Reads two fields per record into openFundList for the panel 5 list.
	 */
	private void doCommand11(Message msg){
		openFundList.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			OpenFund openFund = new OpenFund();
			openFund.jjdm = bf.GetFieldValueString(51);
			openFund.jjjc = bf.GetFieldValueString(52);
			openFundList.add(openFund);
		}
		if (num == 0) {
			layout_5_listview.setEmptyView();
		}
		layout_5_listview.setList(openFundList);
		layout_5_listview.notifyDataChanged();
	}
	
	/**
	 * Unlike the other parsers it stores the count in the num field, not a local, because
	 * createTableForJCRS sizes the grid from it.
	 */
	private void doCommand20(Message msg){
		jcrs.clear();
		MDBF bf = (MDBF) msg.obj;
		num = bf.GetRecNum();
	
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			JCRS its = new JCRS();
			its.lmid = bf.GetFieldValueINT(32);
			its.lmmc = bf.GetFieldValueString(33);
			its.lmsx = bf.GetFieldValueINT(34);
			its.additional = bf.GetFieldValueString(36);
			its.addr = bf.GetFieldValueString(50);
			jcrs.add(its);
		}
		createTableForJCRS();
	}
	
	/**
	 * The four type-specific parsers read the same fields; they differ in target list, in which
	 * button group gets canClick back, in the empty text, and in the selector effect, which only
	 * doCommand21_ZXGJCTS turns on.
	 */
	private void doCommand21_CCGWLTS(Message msg){
		ccgwlts.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			JCRS_SUB jcrs_sub = new JCRS_SUB();
			jcrs_sub.title = bf.GetFieldValueString(23);
			jcrs_sub.addtional = bf.GetFieldValueString(36);
			jcrs_sub.time = bf.GetFieldValueString(20);
			jcrs_sub.date = bf.GetFieldValueString(21);
			jcrs_sub.btlb = bf.GetFieldValueINT(62);
			jcrs_sub.addr = bf.GetFieldValueString(50);
			ccgwlts.add(jcrs_sub);
		}
		simpleButtonGroup1.canClick = true;
		listView_30.setSelectorEffect(false);
		listView_30.setList(ccgwlts);
		listView_30.notifyDataChanged();
		if (ccgwlts.size() == 0) {
			emptyView_ccg.setVisibility(View.VISIBLE);
			emptyView_ccg.setText("无持仓股信息");
		} else {
			emptyView_ccg.setVisibility(View.GONE);
			emptyView_ccg.setText("");
		}
	}
	
	private void doCommand21_CCGJCTS(Message msg){
		ccgjcts.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			JCRS_SUB jcrs_sub = new JCRS_SUB();
			jcrs_sub.title = bf.GetFieldValueString(23);
			jcrs_sub.addtional = bf.GetFieldValueString(36);
			jcrs_sub.time = bf.GetFieldValueString(20);
			jcrs_sub.date = bf.GetFieldValueString(21);
			jcrs_sub.btlb = bf.GetFieldValueINT(62);
			jcrs_sub.addr = bf.GetFieldValueString(50);
			ccgjcts.add(jcrs_sub);
		}
		simpleButtonGroup1.canClick = true;
		listView_30.setSelectorEffect(false);
		listView_30.setList(ccgjcts);
		listView_30.notifyDataChanged();
		if (ccgjcts.size() == 0) {
        	emptyView_ccg.setVisibility(View.VISIBLE);
        	emptyView_ccg.setText("无持仓股信息");
		} else {
			emptyView_ccg.setVisibility(View.GONE);
			emptyView_ccg.setText("");
		}
	}
	
	private void doCommand21_ZXGWLTS(Message msg){
		zxgwlts.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			JCRS_SUB jcrs_sub = new JCRS_SUB();
			jcrs_sub.title = bf.GetFieldValueString(23);
			jcrs_sub.addtional = bf.GetFieldValueString(36);
			jcrs_sub.time = bf.GetFieldValueString(20);
			jcrs_sub.date = bf.GetFieldValueString(21);
			jcrs_sub.btlb = bf.GetFieldValueINT(62);
			jcrs_sub.addr = bf.GetFieldValueString(50);
			zxgwlts.add(jcrs_sub);
		}
		simpleButtonGroup0.canClick = true;
		listView_3.setSelectorEffect(false);
		listView_3.setList(zxgwlts);
		listView_3.notifyDataChanged();
		if (zxgwlts.size() == 0) {
        	emptyView_zxg.setVisibility(View.VISIBLE);
        	emptyView_zxg.setText("无自选股信息");
		} else {
			emptyView_zxg.setVisibility(View.GONE);
			emptyView_zxg.setText("");
		}
	}
	
	private void doCommand21_ZXGJCTS(Message msg){
		zxgjcts.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			JCRS_SUB jcrs_sub = new JCRS_SUB();
			jcrs_sub.title = bf.GetFieldValueString(23);
			jcrs_sub.addtional = bf.GetFieldValueString(36);
			jcrs_sub.time = bf.GetFieldValueString(20);
			jcrs_sub.date = bf.GetFieldValueString(21);
			jcrs_sub.btlb = bf.GetFieldValueINT(62);
			jcrs_sub.addr = bf.GetFieldValueString(50);
			zxgjcts.add(jcrs_sub);
		}
		simpleButtonGroup0.canClick = true;
		listView_3.setSelectorEffect(true);
		listView_3.setList(zxgjcts);
		listView_3.notifyDataChanged();
		
        if (zxgjcts.size() == 0) {
        	emptyView_zxg.setVisibility(View.VISIBLE);
        	emptyView_zxg.setText("无自选股信息");
		} else {
			emptyView_zxg.setVisibility(View.GONE);
			emptyView_zxg.setText("");
		}
	}
	
	/**
	 * Handles type 0 replies and binds them to listView_40 only.
	 */
	private void doCommand21(Message msg){
		jcrs_sub.clear();
		MDBF bf = (MDBF) msg.obj ;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			JCRS_SUB its = new JCRS_SUB();
	        its.title =  bf.GetFieldValueString(23);
	        its.addtional = bf.GetFieldValueString(36);
	        its.time = bf.GetFieldValueString(20);
	        its.date = bf.GetFieldValueString(21);
	        its.btlb = bf.GetFieldValueINT(62);
	        its.addr = bf.GetFieldValueString(50);
	        jcrs_sub.add(its);
		}
		listView_40.setList(jcrs_sub);
		listView_40.notifyDataChanged();
	}
	
	/**
	 * Shows field 24 of the first record in a dialog that can be closed only with its button.
	 */
	private void doCommand1(Message msg){
		MDBF bf = (MDBF) msg.obj;
		bf.GotoFirst();
		String content = bf.GetFieldValueString(24);
		
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setTitle("最新公告")
		.setMessage(content)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * An empty reply while emptyView is null creates it, hidden, adds it to listView_4's parent
	 * and registers it; once emptyView exists, later empty replies reuse it.
	 */
	private void doCommand30(Message msg){
		zxxx.clear();
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		for (int i = 0; i < num; i++) {
			bf.Goto(i);
			ZXXX zxxx1 = new ZXXX();
			zxxx1.title = bf.GetFieldValueString(23);
			zxxx1.content = bf.GetFieldValueString(24);
			zxxx1.time = bf.GetFieldValueString(20);
			zxxx1.date = bf.GetFieldValueString(21);
			zxxx1.hfnr = bf.GetFieldValueString(59);
			zxxx1.hfrq = bf.GetFieldValueString(60);
			zxxx1.hfsj = bf.GetFieldValueString(61);
			zxxx.add(zxxx1);
		}
		if (num == 0 && emptyView == null) {
			emptyView = new TextView(this);
			emptyView.setTag("emptyView") ;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			emptyView.setLayoutParams(layoutParams);

			emptyView.setText(R.string.empty);
			emptyView.setTextColor(Color.WHITE);
			emptyView.setVisibility(View.GONE);
			emptyView.setPadding(10, 10, 0, 0);

			ViewGroup vg = (ViewGroup) listView_4.getParent();
			if (vg != null) {
				vg.addView(emptyView);
			}
			listView_4.setEmptyView(emptyView);
		}

		listView_4.setList(zxxx);
		listView_4.notifyDataChanged();
	}

	/**
	 * Reads four addresses into QLMobile.address slots 3 to 6 and the clients string from the
	 * first record, signs each address into urls slots 0 to 3, then builds the service buttons.
	 */
	private void doCommand0(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;

		mdbf.GotoFirst();
		QLMobile.address[3] = mdbf.GetFieldValueString(30);
		QLMobile.address[4] = mdbf.GetFieldValueString(31);
		QLMobile.address[5] = mdbf.GetFieldValueString(32);
		QLMobile.address[6] = mdbf.GetFieldValueString(33);
		clients = mdbf.GetFieldValueString(34);
		
		urls[0] = getURL(QLMobile.address[3]) ;
		urls[1] = getURL(QLMobile.address[4]) ;
		urls[2] = getURL(QLMobile.address[5]) ;
		urls[3] = getURL(QLMobile.address[6]) ;
		
		createButtonGroupForMyService(clients);
	}
	
	/**
	 * Appends a rand parameter, then an MD5 hex digest of the whole address followed by the key,
	 * as the flat parameter. Math.random changes on each call, so every call yields a different
	 * address and digest. If MD5 is unavailable, flat stays empty.
	 */
	private String getURL(String urlSeg){
		String password = "" ;
		String key = "YOUR_URL_SIGN_KEY" ;
		String url = urlSeg + "&rand=" + Math.random() ;
		
		String s = url + key ;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
		    password = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		url += "&flat=" + password ;
		return url ;
	}

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; masking with 240 and 15 drops
     * the sign, so byte -89 (0xA7) gives 10 and 7, that is "a7". A 16-byte MD5 digest gives 32
     * characters.
     */
    private String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            sb.append(Character.forDigit((buffer[i] & 240) >> 4, 16));
            sb.append(Character.forDigit(buffer[i] & 15, 16));
        }

        return sb.toString();
    }
	
	/**
	 * Joins each held stock as 0, jysc and zqdm with commas; entries with jysc "1", zqdm "X" and
	 * jysc "2", zqdm "Y" give "01X,02Y". Dropping the first character removes the leading comma,
	 * and an empty list yields "".
	 */
	private String getKeepHoldStockForDMLB(){
		ArrayList<AccountInfo.StockInfo> stockInfo = mMyApp.m_AccountInfo.stockInfo ;
		int count = stockInfo.size() ;
		StringBuffer sb = new StringBuffer() ;
		for (int i = 0; i < count; i++) {
			AccountInfo.StockInfo temp = stockInfo.get(i) ;
			sb.append(",").append(0).append(temp.jysc).append(temp.zqdm) ;
		}
		return sb.length() == 0 ? "" : sb.toString().substring(1);
	}
	
	/**
	 * Same format as getKeepHoldStockForDMLB, built from the application's stock list with market
	 * and code.
	 */
	private String getMyStockForDMLB(){
		ArrayList<tagLocalStockData> myStockList = mMyApp.getMyStockList();
		int count = myStockList.size() ;
		StringBuffer sb = new StringBuffer() ;
		for (int i = 0; i < count; i++) {
			tagLocalStockData temp = myStockList.get(i) ;
			sb.append(",").append("0").append(temp.market).append(temp.code) ;
		}
		return sb.length() == 0 ? "" : sb.toString().substring(1);
	}
	
	/**
	 * Text shown in the stock panel's empty views while a Request21 is pending.
	 */
	private String loading = "正在加载..." ;
	
	/**
	 * The saved cell count defaults to six; each slot takes its saved layout id or the matching
	 * default.
	 */
	private void load(){
		SharedPreferences preferences = getSharedPreferences("App", MODE_PRIVATE);
		int accordions = preferences.getInt("accordions", default_layouts.length);
		for (int i = 0; i < accordions; i++) {
			layouts[i] = preferences.getInt("layouts_" + i, default_layouts[i]);
		}
	}
	
	/**
	 * Removes every key in the App preferences, so the next load falls back to default_layouts.
	 */
	private void clear(){
		SharedPreferences preferences = getSharedPreferences("App", MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	
	/**
	 * Scrolls each list back to the top on resume; the null checks cover views not found yet,
	 * since initValues runs only when the grid is built, and only one of listView_4 and
	 * listView_40 is used per mode.
	 */
	private void resetListSelection(){
		if (layout_2_listview != null) {
			layout_2_listview.setTopSelection();
		}
		if (listView_3 != null) {
			listView_3.setSelection(0);
		}
		if (listView_30 != null) {
			listView_30.setSelection(0);
		}
		if (listView_4 != null) {
			listView_4.setSelection(0);
		}
		if (listView_40 != null) {
			listView_40.setSelection(0);
		}
		if (layout_5_listview != null) {
			layout_5_listview.setTopSelection();
		}
	}

	/**
	 * Returns false, so touches are never consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	
	/**
	 * Title clicks only log which panel was clicked.
	 */
	Accordion.OnTitleCilckListener onTitleCilckListener = new Accordion.OnTitleCilckListener() {
		@Override
		public void onTitleClick(View view) {
			switch (view.getId()) {
			case R.id.accordion_40:
				Log.i(tag, "accordion_40 title clicked");
				break;
			case R.id.accordion_2:
				Log.i(tag, "accordion_2 title clicked");
				break;
			case R.id.accordion_3:
				Log.i(tag, "accordion_3 title clicked");
				break;
			case R.id.accordion_4:
				Log.i(tag, "accordion_4 title clicked");
				break;

			default:
				break;
			}
		}
	};
}
