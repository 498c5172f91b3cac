/*
 * Hosts a trade holdings screen whose ViewFlipper shows either a vertical layout (fund panel over
 * stock list) or a sell-order panel linked to its stock board. onCreate builds both pages,
 * registers the activity on the application object and sizes three tab buttons; a tab click makes
 * the fund panel show another currency type. Network replies reach mHandler, which routes them by
 * what and arg1 to the stock or fund panel, and a stock data reply also triggers a fund query.
 * onResume returns to the stock page if another page is showing and requests stock data,
 * registering mHandler first.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

public class SH_TradeKeepActivity extends Activity {
	// 声明
	public Button			m_btn_1;							// 可用1
	public Button 			m_btn_2;							// 可用2
	public Button 			m_btn_3;							// 可用3
	public SH_TradeKeep_Fund	m_view_Fund;						// 资金界面
	public SH_TradeKeep_Stock	m_view_Stock;						// 持股界面
	protected View m_view_Stock_Sell;

	// 变量定义
	public static final String TAG = "TradeKeepActivity_SH";
	public static final int	   VIEW_STOCK				= 11; 	// 股票
	public static final int	   VIEW_STOCK_SELL			= 13; 	// 股票持仓卖出

	LayoutInflater			mInflater;
	/**
	 * Pages keyed by view type: VIEW_STOCK maps to mLayout and VIEW_STOCK_SELL to the inflated
	 * sell view, ready to pass to ChangeViewAnimation.
	 */
	public Map<Integer, View>	mapView				= new HashMap<Integer, View>();
	QLMobile				mMyApp;										// 公司app
	Context					mContext;
	private int				mViewType				= VIEW_STOCK;		// 用于记录上一个View事件类型编号,同时减少切换动画效果的刷新闪烁问题.
	public int				mViewType_Stock			= VIEW_STOCK;		// 纪录下一次界面事件类型，用于股票和卖出股票的请求标记
	public LinearLayout		mLayout;
	
	private ViewFlipper		mFlipper;
	private Animation		InLeftAnim;
	private Animation		InRightAnim;
	private Animation		OutLeftAnim;
	private Animation		OutRightAnim;
	
	private View			mLastNavSel;								// 导航项上个选择的
	
	// 处理主界面请求后返回的消息
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 200 and 201 also switch on arg1: 10 goes to the stock panel, 2 to the fund
			// panel, and other arg1 values are ignored. Codes 202, 203, 204 and 210 always go to
			// the stock panel.
			switch (msg.what) {
				case 200:
					// Stock data is handed over first and only then is the fund query sent, so one
					// holdings refresh chains into a balance refresh.
					if (msg.arg1 == 10) {
						m_view_Stock.proc_MSG_UPDATE_DATA(msg);
						// 成功，则发送资金请求
							Log.d(TAG, "fund SendRequest");
							m_view_Fund.SendRequest(0);
					}
					else if (msg.arg1 == 2)
						m_view_Fund.proc_MSG_UPDATE_DATA(msg);
					break;
					
				case 201:
					if (msg.arg1 == 10)
						m_view_Stock.proc_MSG_RET_ERROR(msg);
					else if (msg.arg1 == 2)
						m_view_Fund.proc_MSG_RET_ERROR(msg);
					break;
				case 203:
					m_view_Stock.proc_MSG_TIMEOUT(msg);
					break;
					
				case 202:
					m_view_Stock.proc_MSG_LOCK(msg);
					break;
					
				case 204:
					m_view_Stock.proc_MSG_DISCONNECT(msg);
					break;
					
				case 210:
					m_view_Stock.proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;
					
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 获取本类的句柄
	 * 
	 * @return Handle
	 */
	public Handler getHandler()
	{
		return mHandler;
	}
	
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_keep);

		// 初始化变量
		mMyApp		= (QLMobile)getApplication();
		mContext	= this;
		// onResume reaches this activity through this application reference, so it must be set
		// here before any resume.
		mMyApp.mSH_TradeKeepActivity = this;
		
		mInflater	= LayoutInflater.from(this.getParent());
		
		// 装载动画
		InLeftAnim	= AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim	= AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim	= AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim= AnimationUtils.loadAnimation(this, R.anim.anim_out_right);	

		// Each tab gets a third of the app's view width, e.g. 960 / 3 = 320 pixels, with any
		// remainder dropped.
		int x = mMyApp.mViewWidth / 3;
		
		// 可用1按钮
		m_btn_1 = (Button) findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnTestListener);
		m_btn_1.setTextColor(0xFFFFFFFF);
		m_btn_1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		ViewGroup.LayoutParams params = m_btn_1.getLayoutParams();
		params.width = x;
		m_btn_1.setLayoutParams(params);
		
		// Tab 1 starts highlighted, matching the state clickTab leaves after a click on it.
		mLastNavSel = m_btn_1;
		
		// 可用2按钮
		m_btn_2 = (Button) findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnTestListener);
		m_btn_2.setTextColor(0xFF000000);
		params = m_btn_2.getLayoutParams();
		params.width = x;
		m_btn_2.setLayoutParams(params);
		
		// 可用3按钮
		m_btn_3 = (Button) findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnTestListener);
		m_btn_3.setTextColor(0xFF000000);
		params = m_btn_3.getLayoutParams();
		params.width = x;
		m_btn_3.setLayoutParams(params);
		
		// 创建股票两条线的线形布局
		mLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(pm);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 股票第一条线，交易信息
		m_view_Fund = (SH_TradeKeep_Fund)mInflater.inflate(R.layout.sh_trade_keep_fund, null);
		mLayout.addView(m_view_Fund);
		
		// 股票第二条线，股票列表信息 TradeKeep_Stock
		m_view_Stock = (SH_TradeKeep_Stock)mInflater.inflate(R.layout.sh_trade_keep_stock, null);
		mLayout.addView(m_view_Stock);
		
		mFlipper	= (ViewFlipper) findViewById(R.id.flipper);
		// Leaves mLayout as the flipper's only child; ChangeViewAnimation swaps pages assuming one
		// child.
		mFlipper.removeAllViews();
		mFlipper.addView(mLayout);
		
		mapView.put(Integer.valueOf(VIEW_STOCK), mLayout);
		
		m_view_Stock_Sell = mInflater.inflate(R.layout.sh_trade_buysell_sellorder,null);

		m_Layout_Stock_Sell = (SH_TradeBuySell_SellOrder)m_view_Stock_Sell.findViewById(R.id.Sell_Order);
		m_Layout_Stock_Sell.mParentViewType = VIEW_STOCK;
		m_Layout_Stock_Sell.showBtnBack();  // 卖出界面加返回按钮
		mapView.put(Integer.valueOf(VIEW_STOCK_SELL), m_view_Stock_Sell);
		// 卖出界面与买卖盘互相关联
		SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)m_view_Stock_Sell.findViewById(R.id.Stock_Board);
		m_Layout_Stock_Sell.setStockBoard(stockBoard);
		stockBoard.setBuySellView(m_Layout_Stock_Sell);
	}			
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// HIDE_NOT_ALWAYS hides the keyboard only if the user did not force it open.
		InputMethodManager in = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m_Layout_Stock_Sell != null)
        {
        	// 先清焦点，再隐藏输入法
        	m_Layout_Stock_Sell.m_edit_code.clearFocus();
    		m_Layout_Stock_Sell.m_edit_trade_amount.clearFocus();
    		m_Layout_Stock_Sell.m_edit_trade_price.clearFocus();
	        in.hideSoftInputFromWindow(m_Layout_Stock_Sell.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	/**
	 * 重新启动
	 */
	@Override
	protected void onResume(){
		Log.d(TAG, "onResume");
		m_view_Stock.initConfig();
		// On the stock page nothing is sent when ZJZH is empty, and a set mTradeNotRequestFlag
		// swallows exactly one request and is cleared.
		if (mViewType == VIEW_STOCK)
		{
			if(mMyApp.m_AccountInfo.ZJZH.length() == 0){
				
			} else{
				if (mMyApp.mTradeNotRequestFlag)
					mMyApp.mTradeNotRequestFlag = false;
				else {
					// mHandler becomes the network's main handler before sending, so replies reach
					// this activity's panels.
					mMyApp.mTradeNet.setMainHandler(mHandler);	
					m_view_Stock.SendRequest(1);
				}
			}
		}
		else
		{
			// Any other page is replaced by mLayout with the right-hand animations, since
			// VIEW_STOCK (11) is below VIEW_STOCK_SELL (13); this path checks neither ZJZH nor the
			// skip flag.
			Log.w(TAG, "onResume->Back to stock");
			mMyApp.mSH_TradeKeepActivity.mViewType_Stock = VIEW_STOCK;
			mMyApp.mSH_TradeKeepActivity.ChangeViewAnimation(VIEW_STOCK, mMyApp.mSH_TradeKeepActivity.mLayout);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mSH_TradeKeepActivity.m_view_Stock.SendRequest(1);
		}
		super.onResume();
	}
	
	private View.OnClickListener mBtnTestListener = new View.OnClickListener()
	{
		 @Override
		 public void onClick(View v) {
			 clickTab(v);
		 }
	};
	
	/**
	 * Both the previous and the new tab are cast to Button, so only Buttons may be passed; any
	 * view other than m_btn_1 or m_btn_3 gets the tab-2 drawables.
	 */
	public void clickTab(View v) {
		if (v == null) {
			Log.e(TAG, "clickTab -> v==null!");
			return;
		}
		if (mLastNavSel != null) {
			if (mLastNavSel == m_btn_1)
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt1);
			else if (mLastNavSel == m_btn_3)
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt3);
			else
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt2);
			((Button) mLastNavSel).setTextColor(0xFF000000);
		}
		
		if (v == m_btn_1)
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		else if (v == m_btn_3)
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		else
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		((Button) v).setTextColor(0xFFFFFFFF);
		mLastNavSel = v;
				
		// Tabs map to currency types 1, 2 and 4; updateMoneyInfo stores the type so later fund
		// replies redraw the same currency.
		if (v == m_btn_1)
			m_view_Fund.updateMoneyInfo(1);
		else if (v == m_btn_2)
			m_view_Fund.updateMoneyInfo(2);
		else if (v == m_btn_3)
			m_view_Fund.updateMoneyInfo(4);
	}
	
	/**
	 * 改变显示视图方法，并且根据情况需要是否刷新股票表界面
	 * 
	 * @param mViewType
	 *            界面事件编号。
	 * @param DestView
	 *            预显示视图，参数是页面视图
	 */
	public void ChangeViewAnimation(int mViewType, View DestView) {
		// The parameter shadows the field, read as this.mViewType. Nothing happens if the type is
		// unchanged or DestView is already a child, and then the stored type is not updated.
		if (mViewType != this.mViewType) {
			int aChild = mFlipper.getChildCount();
			Log.d(TAG, "ChangeViewAnimation  count = " + aChild);
			for (int ii = 0; ii < aChild; ii++) {
				View av = mFlipper.getChildAt(ii);
				if (av == DestView) {
					Log.d(TAG, "ChangeViewAnimation  v == view");
					return;
				}
			}
			// The new page is appended, shown with showNext, and the old page at index 0 removed,
			// leaving one child. A higher type, e.g. 11 to 13, uses the left animations; a lower
			// one uses the right animations.
			mFlipper.addView(DestView);
			Animation InAnim;
			Animation OutAnim;
			
			if (mViewType > this.mViewType) {
				InAnim		= InLeftAnim;
				OutAnim		= OutLeftAnim;
			} else {
				InAnim		= InRightAnim;
				OutAnim		= OutRightAnim;
			}
			this.mViewType = mViewType;
			mFlipper.setInAnimation(InAnim);
			mFlipper.setOutAnimation(OutAnim);
			mFlipper.showNext();
			mFlipper.removeViewAt(0);
			Log.d(TAG, "mViewType_Stock = " + mViewType_Stock);
		
			// Fund data is requested only when m_view_Fund itself is the displayed child;
			// otherwise stock data is requested when mViewType_Stock is VIEW_STOCK and
			// m_view_Stock is displayed.
			if (m_view_Fund != null && m_view_Fund == mFlipper.getCurrentView()) {
				Log.d(TAG, "Fund SendRequest()");
				m_view_Fund.SendRequest(1);	
			}else if (mViewType_Stock == VIEW_STOCK)
			{
				if (m_view_Stock == mFlipper.getCurrentView()) {
					Log.d(TAG, "Stock SendRequest()");
					m_view_Stock.SendRequest(1);
				}
			}
		}
	}
	

	/**
	 * super.onKeyDown is never called, so no key, back included, gets the Activity's default
	 * handling; false reports each key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 不处理返回键
		return false;
	}
	
	protected SH_TradeBuySell_SellOrder m_Layout_Stock_Sell;
	
	/**
	 * Forwards the change to each panel that exists so it can resize itself.
	 */
	public void onOwnConfigurationChanged(Configuration newConfig) {
		if (m_view_Stock != null)
			m_view_Stock.proc_EVENT_ScreenChange();
		if (m_view_Fund != null)
			m_view_Fund.proc_EVENT_ScreenChange();
		if (m_Layout_Stock_Sell != null)
			m_Layout_Stock_Sell.proc_EVENT_ScreenChange();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			;
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			;
	}
}
