/*
 * Hosts the app's main screen: a bottom tab bar built from the "main" section of qlmobile.cfg, a
 * scrolling text marquee, an index marquee, and a content area where child activities are started
 * through startGroupActivity. Tab presses are routed in onTabChanged either to a hosted activity
 * or to a login popup, the ranking popup or the settings dialog. Shared state lives on the
 * QLMobile application object, chiefly the trade login flags mTradeLoginFlag, mTradeLoginIsReady
 * and mTradeBacktoLogin plus the static whichPage, pageId and sortHK. On start it also downloads
 * stock dictionaries market by market, with each further request sent from the handler.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.fund.NewStockHintActivity;
import obnonia.qlmobile.trade.fund.OrderPlaceActivity;
import obnonia.qlmobile.trade.fund.ProductActivity;
import obnonia.qlmobile.trade.ui.TradeActivity;
import obnonia.qlmobile.trade.ui.Trade_PopupLogin;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuick_Wnd;
import obnonia.qlmobile.view.AutoScrollTextView;
import obnonia.qlmobile.view.IndexMarqueeView;
import obnonia.qlmobile.view.SettingDialog2;

public class MainTabHost extends ScrollableTabActivity {
	
	/**
	 * Application object; most cross-screen state (login flags, screen size, marquee lists, trade
	 * activities) is read and written through it.
	 */
	private QLMobile mMyApp;
	public SH_TradeQuick_Wnd mSH_TradeQuickWnd;                     //快速下单窗口		
	private AutoScrollTextView mMarqueeView; //文本滚动
	
	
	private Context mContext;
	/**
	 * Connection used only for the stock dictionary download chain; the handler sets it to null
	 * once that chain ends.
	 */
	private global_net_class globalnetclass;
	/**
	 * Menu id of the most recent tab press, set even when the press is rejected, so after a login
	 * popup it still names the trade tab that changeToTrade switches back to.
	 */
	private int m_CurMenuId;
		
	/**
	 * True while the content area shows a tab's own activity and false after a changeTo*View call;
	 * onConfigurationChanged only re-selects the last tab when this is true.
	 */
	private boolean m_isTabView;	
	private Trade_PopupLogin mTrade_PopupLogin;
	private PopupSortZHPM mPopupSortZHPM;
	/**
	 * Kept so the ranking popup can lay itself out for portrait or landscape.
	 */
	private int mCurrentOrientation;
	
	private int mTabHeight;
	private Handler mHandler;
	private final String tag = "MainTabHost";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		mMyApp.mTabHost = this;
		
		// The two flags are set right after construction, before any request is sent on this
		// connection.
		globalnetclass = new global_net_class(mMyApp);
		globalnetclass.mMainFlag = false;
		globalnetclass.netFlag = 0;	  
		
		// Message codes: 100 advances the dictionary download, 202 drops the trade login state,
		// 109 refreshes the index marquee.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
				// The chain runs in market order 1, 2, 9, then 3 only when m_hkrights is positive;
				// for example, after market 2 has been loaded mDic_Market is 2, so market 9 is
				// requested next.
				case 100:
					if (mMyApp.mDic_Market==1)
					{
						updateStockDicData(2);
					}else if (mMyApp.mDic_Market==2){						
						updateStockDicData(9);						
					}else if (mMyApp.mDic_Market==9){							
						if (mMyApp.m_hkrights>0){
							updateStockDicData(3);	
						}else{
							// No further market is requested, so the connection is released and
							// the chain stops here.
							globalnetclass = null;						
						}
					}else{
						globalnetclass = null;
					}
					break;
				case 202:	
					Log.d(tag, "proc_MSG_LOCK");
					// Clearing both flags makes the next press of tab 6 or 7 show the login popup
					// again.
					mMyApp.mTradeLoginFlag = false;
					mMyApp.mTradeLoginIsReady = false;
					break;
				case 109:
					mMyApp.mIndexMarquee.updateData(mMyApp.mMarqueeIndexList);
					break;
				default:
					break;
				}
			}
		};
		// The handler is attached before updateStockDicData(1) sends the first request, so the
		// handler is in place when messages from this connection arrive.
		globalnetclass.setMainHandler(mHandler);
		
		// Android only accepts window features before content is set, so this must stay ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.customslidingtabhost);
						
		//////////文本滚动/////////
		mMarqueeView = (AutoScrollTextView)findViewById(R.id.marqueeText);
		int txtColor= getResources().getColor(R.color.text_marquee);     
		// Scroll width is two thirds of the screen; for example 1080 pixels wide gives 720.
		mMarqueeView.init(mMyApp.mScreenSize.widthPixels*2/3, txtColor);
		mMarqueeView.startScroll();
		
		//////////指数滚动/////////		
		mMyApp.mIndexMarquee = (IndexMarqueeView)findViewById(R.id.marquee_index);
		mMyApp.mIndexMarquee.initData(mMyApp.mMarqueeIndexList);
		mMyApp.mIndexMarquee.setOnItemClickListener(new IndexMarqueeView.onItemClickListener() {
			
			@Override
			public void onClick(tagLocalStockData stock) {
				// Copies the tapped index into the shared current stock, overrides the display
				// name for three known index codes, then opens the quote page; if the page could
				// not be started, the base activity is refreshed instead.
				tagLocalStockData curStockData = mMyApp.getCurrStockData();            			
    			curStockData.copy(stock);
    			if (stock.market == 1 && stock.code.matches("000001")) {
    				curStockData.name = "上证指数";
    			} else if (stock.market == 2 && stock.code.matches("399001")) {
    				curStockData.name = "深证成指";                				
    			} else if (stock.market == 3 && stock.code.matches("999999")) {
    				curStockData.name = "恒生指数";                				
    			}	
    			boolean ret = changeToStockInfoView(0);
    			if (ret == false) {
    				mMyApp.mBaseActivity.Refresh();
    			}
			}
		});		
		// Subscribes to pushed quotes for the same list the index marquee displays.
		globalNetProcess.RequestIndexPush(mMyApp.mNetClass, mMyApp.mMarqueeIndexList);	
		
		//初始化读取menu菜单
		MIniFile iniFile = new MIniFile(mContext, "qlmobile.cfg");
		// A missing num reads as 0, leaving no tabs; each menuN value is comma separated as title,
		// icon path, menu id, so "Sort,sort.png,3" makes a tab titled Sort whose intent comes from
		// getIntentById(3).
		int num = iniFile.ReadInt("main", "num", 0);
		for (int i = 0; i < num; ++i)
		{
			String key = "menu"+(i+1);
			String line = iniFile.ReadString("main", key, "");
			// Empty entries are skipped, so the numbering may have gaps without creating blank
			// tabs.
			if (line.length() > 0){
				String title = STD.GetValue(line, 1, ',');
				String iconPath = STD.GetValue(line, 2, ',');
				Bitmap icon = ViewTools.getBitmapFromFile(mContext, iconPath);
				int menuId = STD.GetValueInt(line, 3, ',');
				// Ids with no activity, such as 5, 9 and 11, get a null intent and are instead
				// handled in onTabChanged.
				Intent intent = getIntentById(menuId);
				addTab(title, menuId, icon, intent);
				if (menuId==6){
					QLMobile.hasTrade = true;
				}
			}
		}	
		
		// Falls back to 900000 when the homepage section has no period entry.
		mMyApp.period = iniFile.ReadInt("homepage", "period", 900000);
		
		// 初始化
		mTabHeight = (int)getResources().getDimension(R.dimen.bottom_height);
		// The tab bar is sized with the screen width and bottom_height and must be initialised
		// before commit builds it.
		super.initTab(mMyApp.mScreenSize.widthPixels, mTabHeight);
		
		//set your content view layout params
		contentViewLayoutParams.width  = mMyApp.mViewWidth;
		mCurrentOrientation = getResources().getConfiguration().orientation;
		commit();
		
		// Starts on menu id 1 and records it as the current menu id to match.
		setCurrentTabByMenuId(1);
		
		m_CurMenuId = 1;		
		// Starts the dictionary download with market 1; later markets follow from handler message
		// 100.
		updateStockDicData(1);
				
		// Launch extras may carry a notice and a login error; each non-empty one gets its own
		// non-cancelable dialog, so both can be shown.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) 
		{
			String textMsg = bundle.getString("notice");
			if (textMsg != null && textMsg.length() > 0)
			{
				AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("通告")
				.setMessage(textMsg)
				.setCancelable(false)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	
		            }
		        }).create();
				dlg.show();
			}
			
			textMsg = bundle.getString("errmsg");
			if (textMsg != null && textMsg.length() > 0)
			{
				AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("账户登录失败")
				.setMessage(textMsg)
				.setCancelable(false)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	
		            }
		        }).create();
				dlg.show();
			}
		}
		
		//读取交易设置
		mMyApp.mSP = getSharedPreferences("trade_setting", Activity.MODE_PRIVATE);
		// The timeout is stored as a string and parsed here, defaulting to "5"; a non-numeric
		// stored value would make Integer.valueOf throw.
		mMyApp.mTradeLockTimeout = Integer.valueOf(mMyApp.mSP.getString("list_trade_setting_lock_password_timeout","5"));
		mMyApp.mTradeNeedPasswordConfirm = mMyApp.mSP.getBoolean("checkbox_trade_setting_password_commit", true);
		Log.d(tag, "password_commit = " + mMyApp.mTradeNeedPasswordConfirm);		
	}
	
	/**
	 * Sends the locally stored dictionary's date, time and stock count for the given market along
	 * with the request.
	 */
	private void updateStockDicData(int market) {
		globalNetProcess.RequestStockDicData(globalnetclass, 0, market, 
				mMyApp.getStockDicByMarket(market).date,
				mMyApp.getStockDicByMarket(market).time, 
    			mMyApp.getStockDicByMarket(market).stockNum, 2);
	}
	
	/**
	 * 切换到登录页面
	 */
	public void changeToLoginView(){
		mMyApp.mTradeLoginFlag = false;			
		mMyApp.mTradeLoginIsReady = false;
		// Emptying the content area and clearing m_lastView makes UpdateCurrentTab rebuild the
		// view with the true flag.
		contentViewLayout.removeAllViews();
		m_lastView = null;			
		QLMobile.whichPage = 0;
		popupTradeLogin(true);
	}
	
	/**
	 * Returns false while a trade tab (6 or 7) is current or the quick trade window is showing;
	 * otherwise it sets mTradeBacktoLogin, whatever bHS holds, so the next press of a trade tab
	 * shows the login popup, and returns true.
	 */
	public boolean IsInOtherTabNotTrade(){		
		if(m_CurMenuId == 7 || m_CurMenuId == 6){
			return false;
		}
		//退出，返回到登录页面
		if (mSH_TradeQuickWnd != null && mSH_TradeQuickWnd.isShowing()) {		
			return false;	
		}else{
			if (QLMobile.bHS){
				mMyApp.mTradeBacktoLogin = true;
				return true;
			}
			
			if(!QLMobile.bHS){
				mMyApp.mTradeBacktoLogin = true;
				return true;
			}	
		}	
		return false;
	}
	
	/**
	 * Maps a menu id to the activity hosted for that tab; ids 3 and 12 share StockSortActivity2
	 * and are told apart by QLMobile.sortHK, which onTabChanged sets.
	 */
	private Intent getIntentById(int id){
		Intent intent = null;
		switch (id){
		case 1:
			intent = new Intent(this, HomePageActivity2.class);
			break;
		case 2:
			intent = new Intent(this, MyStockActivity.class);
			break;
		case 3:
			intent = new Intent(this, StockSortActivity2.class);
			break;
		case 4:
			intent = new Intent(this, IndexListActivity.class);
			break;
		case 5:
			break;
		case 6:
			intent = new Intent(this, TradeActivity.class);			
			break;
		case 7:
			intent = new Intent(this, FundTradeActivity.class);
			break;
		case 8:
			intent = new Intent(this, HomePageActivity.class);		
			break;
		case 10:
			intent = new Intent(this, BoardActivity.class);
			break;
		case 12:
			intent = new Intent(this, StockSortActivity2.class);
			break;
		default:
			break;
		}		
		return intent;
	}
	
	@Override
	public boolean onTabChanged(int checkedId, int menuId) {
		super.onTabChanged(checkedId, menuId);
		m_CurMenuId = menuId;
		if (menuId==5){
			// Tab 5 never opens content; without rights a message is shown, and either way the
			// press is rejected.
			if(mMyApp.m_goldeye_rights==0){
				String str = getResources().getText(R.string.rights).toString();
				MsgPrompt.showMsg(this, "提示", str);
			}
			return false;
		}else if (menuId==6){
			// Tab 6 uses whichPage 0 and change flag true, while tab 7 below uses whichPage 1 and
			// change flag false; both prompt for login when sent back to login or when either
			// login flag is false.
			if(mMyApp.mTradeBacktoLogin){
				mMyApp.mTradeBacktoLogin = false;
				QLMobile.whichPage = 0;
				popupTradeLogin(true);
				return false;
			}else if(!mMyApp.mTradeLoginFlag || !mMyApp.mTradeLoginIsReady){
				QLMobile.whichPage = 0;
				popupTradeLogin(true);
				return false;
			}
		}else if(menuId==7){
			//进入资金交易
			if(mMyApp.mTradeBacktoLogin){
				mMyApp.mTradeBacktoLogin = false;
				QLMobile.whichPage = 1;
				popupTradeLogin(false);				
				return false;
			}else if(!mMyApp.mTradeLoginFlag || !mMyApp.mTradeLoginIsReady){
				QLMobile.whichPage = 1;
				popupTradeLogin(false);
				return false;
			}
			
		}else if (menuId==9){
			popupZHPM();
			return false;			
		}else if (menuId==11){
			showSettingDialog();
			return false;
		}else{
			// Tells the shared sort activity which of the two sort tabs opened it.
			if (menuId == 3){
				QLMobile.sortHK = 3;
			}else if(menuId == 12){
				QLMobile.sortHK = 12;
			}
		}		
		m_LastTabIndex = checkedId;
		m_isTabView = true;		
		return true;
	}	
		
	private void showSettingDialog(){
		SettingDialog2 dialog = new SettingDialog2(mContext, R.style.Theme_NoTitleSettingDialog, this, mMyApp);  
		dialog.show();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		
		// Back always asks for confirmation and returns true so the key is consumed; confirming
		// saves app data, finishes and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	       
	            	mMyApp.doSave();
	            	finish();
	            	System.exit(0);	            	
	            }
	        })
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	       
					dialog.cancel();
				}
			}).show();
			
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only the func values 21, 17, 12, 33, 18 and 19 are copied into QLMobile.pageId; any other
	 * value, such as 0 from the index marquee, leaves pageId as it was.
	 */
	public boolean changeToStockInfoView(int func) {
		m_isTabView = false;
		Intent intent = new Intent(this, StockInfo3Activity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		
		if (func==21){
			QLMobile.pageId = 21;
		}else if(func==17){
			QLMobile.pageId = 17;
		}else if(func==12){
			QLMobile.pageId = 12;
		}else if(func==33){
			QLMobile.pageId = 33;
		}else if(func==18){
			QLMobile.pageId = 18;
		}else if(func==19){
			QLMobile.pageId = 19;
		}
		return this.startGroupActivity("Stock Info", intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(tag, "-------onConfigurationChanged-------");
		// Order matters: the trade activity, screen metrics and the base activity are updated
		// before the tab bar and content width are resized with the new screen width.
		if(mMyApp.mTradeActivity != null) mMyApp.mTradeActivity.onConfigurationChanged(newConfig);
		
		ViewTools.changeMetrics(this);
		mCurrentOrientation = getResources().getConfiguration().orientation;
		mMyApp.getScreenSize();
		mMyApp.mBaseActivity.onConfigurationChanged(newConfig);
		super.updateTab(mMyApp.mScreenSize.widthPixels, mTabHeight);
		
		//set your content view layout params
		contentViewLayoutParams.width  = mMyApp.mViewWidth;
		if (m_isTabView)
		{
			if (m_CurMenuId == 7 || m_CurMenuId == 6){
				// While a trade tab is logged in, the method returns here, so the tab is not
				// re-selected and the marquee width and popups below are not updated.
				if (mMyApp.mTradeLoginIsReady) return;
			}
			Log.d(tag, "setCurrentTab = " + m_LastTabIndex);
			setCurrentTab(m_LastTabIndex);
		}
		
		//////////文本滚动/////////
		int txtColor= getResources().getColor(R.color.text_marquee);     
		// Recomputes the two-thirds scroll width for the new screen width.
		mMarqueeView.init(mMyApp.mScreenSize.widthPixels*2/3, txtColor);
		
		if (mTrade_PopupLogin != null)
		{
			// The login popup is dismissed rather than resized, so the user has to reopen it after
			// rotating.
			mTrade_PopupLogin.dismiss();
		}
		

		if(mPopupSortZHPM!=null && mPopupSortZHPM.isShowing()){
			// An open ranking popup is relaid for the new orientation and refreshed with false,
			// unlike popupZHPM which passes true.
			mPopupSortZHPM.setLayoutParams(mCurrentOrientation);
			mPopupSortZHPM.updateData(false);
		}
	}
	
	public void changeToMyStockSettingView(int func) {
		m_isTabView = false;
		Intent intent = new Intent(this, MyStockSettingActivity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("My Stock", intent);
	}
	
	public void changeToStockSortSettingView(int func) {
		m_isTabView = false;
		Intent intent = new Intent(this, StockSortSettingActivity2.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("Stock Sort", intent);
	}
	
	public void changeToBoardSortView(int func) {
		m_isTabView = false;
		Intent intent = new Intent(this, BoardSort2Activity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("Board Sort", intent);
	}
	
	public void Back() {
		setCurrentTab(m_LastTabIndex);
	}
	
	/**
	 * A trade tab is never restored directly; index 0 is used instead, and the second argument is
	 * true when m_lastView was cleared.
	 */
	public void UpdateCurrentTab() {
		
		int menuId = getMenuId(m_LastTabIndex);
		if (menuId==6 || menuId==7){
			m_LastTabIndex = 0;
		}
		
        if (m_lastView == null)
        {
        	setCurrentTab(m_LastTabIndex, true );
        }
        else
        {
        	setCurrentTab(m_LastTabIndex, false);
        }
	}
	
	public void RefreshView() {
		mMyApp.mBaseActivity.Refresh();
	}
	
	//弹出快速下单窗口
	public void popupQuickTradeWnd(int type, tagLocalStockData data, String price) {
		// The window is created once with the first call's data; later calls reuse it and pass the
		// new data through setQuickTradeData.
		if(mSH_TradeQuickWnd == null){
			LayoutInflater layoutFactory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = (View) layoutFactory.inflate(R.layout.sh_quick_trade, null, false);
			mSH_TradeQuickWnd = new SH_TradeQuick_Wnd(mMyApp, view, this, type, data, price);			
		}		
		
		mSH_TradeQuickWnd.setQuickTradeData(type, data, price);
		mSH_TradeQuickWnd.setAnimationStyle(R.style.PopupAnimation);
		mSH_TradeQuickWnd.showAtLocation(contentViewLayout, Gravity.CENTER, 0, 0);		
	}
	
	//弹出快速交易：登录界面
	public void popupTradeLogin_QuickTrade(int type, tagLocalStockData data, String price) {
		// Login state is cleared and the trade connection closed before the popup appears, so an
		// earlier session is not reused.
		mMyApp.mTradeLoginFlag = false;
		mMyApp.mTradeNet.closeConnect();
		
		if (mTrade_PopupLogin == null)
		{
			LayoutInflater layoutFactory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = (View) layoutFactory.inflate(R.layout.trade_popup_login, null, false);
			mTrade_PopupLogin = new Trade_PopupLogin(mMyApp, view, this);			
		}
		// reset runs before the quick trade flag and data are set, so the popup starts from a
		// clean state each time.
		mTrade_PopupLogin.reset();	
		mTrade_PopupLogin.setQuickTradeFlag(true);
		mTrade_PopupLogin.setQuickTradeData(type, data, price);
		mTrade_PopupLogin.setAnimationStyle(R.style.PopupAnimation);
		mTrade_PopupLogin.showAtLocation(contentViewLayout, Gravity.CENTER, 0, 0);
	}
	
	public void changeToOrderPlaceActivity(int selectedPosition)
	{
		m_isTabView = false;
		Intent intent = new Intent(this, OrderPlaceActivity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("selectedPosition", selectedPosition);
		intent.putExtras(bundle);
		
		this.startGroupActivity("Order Place", intent);
	}
	
	public void changeToProductActivity(int func)
	{
		m_isTabView = false;
		Intent intent = new Intent(this, ProductActivity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("Product", intent);
	}
	
	public void changeToNewStockHintActivity(int func)
	{
		m_isTabView = false;
		Intent intent = new Intent(this, NewStockHintActivity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("NewStockHint", intent);
	}	
	
	public void changeToServiceActivity(int func)
	{
		m_isTabView = false;
		Intent intent = new Intent(this, ServiceActivity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("Service", intent);
	}
	
	public void changeToJCRS_SubActivity(int func)
	{
		m_isTabView = false;
		Intent intent = new Intent(this, JCRS_SubActivity.class);
        Bundle bundle = new Bundle();
		bundle.putInt("Function", func);
		intent.putExtras(bundle);
		this.startGroupActivity("Service", intent);
	}
	
	/**
	 * flag is passed to the popup as its change flag; tab 6 passes true and tab 7 passes false,
	 * and the caller sets whichPage first.
	 */
	public void popupTradeLogin(boolean flag) {
		mMyApp.mTradeLoginFlag = false;
		mMyApp.mTradeNet.closeConnect();
		
		if (mTrade_PopupLogin == null)
		{
			LayoutInflater layoutFactory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = (View) layoutFactory.inflate(R.layout.trade_popup_login, null, false);
			mTrade_PopupLogin = new Trade_PopupLogin(mMyApp, view, this);			
		}
		mTrade_PopupLogin.reset();
		mTrade_PopupLogin.setChangeFlag(flag);
		mTrade_PopupLogin.setQuickTradeFlag(false);
		mTrade_PopupLogin.setAnimationStyle(R.style.PopupAnimation);
		mTrade_PopupLogin.showAtLocation(contentViewLayout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Switches to the tab recorded in m_CurMenuId and marks the trade login as done; with no trade
	 * activity yet it opens fund trading, otherwise it returns the trade activity and whichever of
	 * its sub-pages exist to their first tab and resets them.
	 */
	public void changeToTrade(){		
		mMyApp.mTradeNotRequestFlag = false;	
		setCurrentTabByMenuId(m_CurMenuId);  	
		
		mMyApp.mTradeLoginFlag = true;
		if(mMyApp.mTradeActivity == null){
			changeToFunds();
		}else {  
			// bHS picks which set of trade sub-pages is reset; the other branch also sets
			// mViewType_Modify to 3.
			if(QLMobile.bHS){					
				mMyApp.mTradeActivity.setCurrentTab(0);				
				if(mMyApp.mSH_TradeKeepActivity != null) mMyApp.mSH_TradeKeepActivity.clickTab(mMyApp.mSH_TradeKeepActivity.m_btn_1);				
				if(mMyApp.mSH_TradeBuySellActivity!= null) {
					mMyApp.mSH_TradeBuySellActivity.clickTab(mMyApp.mSH_TradeBuySellActivity.m_btn_1);
					mMyApp.mSH_TradeBuySellActivity.mViewType = 1;
					mMyApp.mSH_TradeBuySellActivity.resetAllPages();
				}
				if(mMyApp.mSH_TradeQueryActivity != null) {
					mMyApp.mSH_TradeQueryActivity.backToMain();
					mMyApp.mSH_TradeQueryActivity.resetAllPages();
				}		
				if(mMyApp.mSH_TradeTransferActivity != null) {
					mMyApp.mSH_TradeTransferActivity.backToMain();
					mMyApp.mSH_TradeTransferActivity.resetAllPages();
				}	
			}else{	
				mMyApp.mTradeActivity.setCurrentTab(0);				
				if(mMyApp.mHK_TradeKeepActivity != null) mMyApp.mHK_TradeKeepActivity.clickTab(mMyApp.mHK_TradeKeepActivity.m_btn_1);				
				if(mMyApp.mHK_TradeBuySellActivity!= null) {
					mMyApp.mHK_TradeBuySellActivity.clickTab(mMyApp.mHK_TradeBuySellActivity.m_btn_1);
					mMyApp.mHK_TradeBuySellActivity.mViewType = 1;
					mMyApp.mHK_TradeBuySellActivity.mViewType_Modify = 3;
					mMyApp.mHK_TradeBuySellActivity.resetAllPages();
				}
				if(mMyApp.mHK_TradeQueryActivity != null) {
					mMyApp.mHK_TradeQueryActivity.backToMain();
					mMyApp.mHK_TradeQueryActivity.resetAllPages();					
				}	
			}
		}	
	}
	
	//弹出综合排名窗口
	public void popupZHPM() {
		// Created once and reused; its layout is reapplied on each call because orientation may
		// have changed.
		if(mPopupSortZHPM==null){
			LayoutInflater layoutFactory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = (View) layoutFactory.inflate(R.layout.zhpm_layout, null, false);
			mPopupSortZHPM = new PopupSortZHPM(mMyApp, view, this);			
		}
		mPopupSortZHPM.setLayoutParams(mCurrentOrientation);
		mPopupSortZHPM.updateData(true);
		mPopupSortZHPM.setAnimationStyle(R.style.PopupAnimation);
		mPopupSortZHPM.showAtLocation(contentViewLayout, Gravity.CENTER, 0, 0);
	}
	
	public void changeToFunds()
	{		
		// Unlike the other changeTo methods this sets m_isTabView to true, so a rotation
		// re-selects the last tab.
		m_isTabView = true;
	    Intent intent = new Intent(this, FundTradeActivity.class);	    
	    startGroupActivity("FundTrade", intent);			
	}	
}
