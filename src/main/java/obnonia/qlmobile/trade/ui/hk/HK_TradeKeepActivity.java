/*
 * Hosts the holdings tab: two tab buttons switch a ViewFlipper between the stock holdings list and
 * the fund view, and a sell form is prebuilt for the stock side. Trade network replies arrive on
 * mHandler and go to the stock or fund view; quote updates arrive on mHqHandler.
 * ChangeViewAnimation swaps the shown view and requests fresh data for the list that becomes
 * current. The activity stores itself in the QLMobile application object, so other views such as
 * the sell form can switch its views.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

public class HK_TradeKeepActivity extends Activity {

	public static final String TAG = "HK_TradeKeepActivity";
	
	/**
	 * ChangeViewAnimation picks the slide direction by comparing these numbers, so their order 11
	 * < 12 < 13 matters.
	 */
	public static final int VIEW_STOCK = 11;
	public static final int VIEW_FUND = 12;
	public static final int VIEW_STOCK_SELL = 13;

	Context mContext;
	QLMobile mMyApp;
	LayoutInflater mInflater;

	public LinearLayout mLayout;

	public Button m_btn_1;
	public Button m_btn_2;
	public Button m_btn_3;
	private View mLastNavSel;

	private ViewFlipper mFlipper;

	private Animation InLeftAnim;
	private Animation InRightAnim;
	private Animation OutLeftAnim;
	private Animation OutRightAnim;

	/**
	 * mViewType is the view type now shown. mViewType_Stock is the view the stock tab shows,
	 * looked up in mapView when that tab is clicked.
	 */
	public int mViewType = VIEW_STOCK;
	public int mViewType_Stock = VIEW_STOCK;

	public HK_TradeKeep_Stock m_view_Stock;

	protected View m_view_Stock_Sell;
	protected HK_TradeBuySell_SellOrder m_Layout_Stock_Sell;

	public HK_TradeKeep_Fund m_view_Fund;

	/**
	 * Holds the stock-tab views by type: VIEW_STOCK and VIEW_STOCK_SELL. The fund view is kept in
	 * its own field instead.
	 */
	public Map<Integer, View> mapView = new HashMap<Integer, View>();

	public Handler getHandler() {
		return mHandler;
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201: // error reply
				// arg1 picks the target: 10 goes to the stock view and 2 to the fund view. Other
				// values are dropped.
				if (msg.arg1 == 10) {
					m_view_Stock.proc_MSG_RET_ERROR(msg);
				} else if (msg.arg1 == 2) {
					m_view_Fund.proc_MSG_RET_ERROR(msg);
				}
				break;
			case 200: // data update
				if (msg.arg1 == 10) {
					m_view_Stock.proc_MSG_UPDATE_DATA(msg);
				} else if (msg.arg1 == 2) {
					m_view_Fund.proc_MSG_UPDATE_DATA(msg);
				}
				break;
			case 203: // timeout
				// Timeout, disconnect, adapter-click and lock messages always go to the stock
				// view, even while the fund view is shown.
				m_view_Stock.proc_MSG_TIMEOUT(msg);
				break;
			case 204: // disconnect
				m_view_Stock.proc_MSG_DISCONNECT(msg);
				break;
			case 210: // adapter button click
				m_view_Stock.proc_MSG_ADAPTER_BUTTON_CLICK(msg);
				break;
			case 202: // lock
				m_view_Stock.proc_MSG_LOCK(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public Handler getHqHandler() {
		return mHqHandler;
	}

	Handler mHqHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // stock quote update
				// A quote update is passed on only when the trade stock list has at least one
				// entry.
				if (mMyApp.mTradeStockList.size() >= 1 ) 
				{
					m_view_Stock.updateStockData();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hk_trade_keep);

		mMyApp = (QLMobile) getApplication();
		mContext = this;
		// Registered on the application object so the sell form's back handler can reach this
		// activity and its stock view.
		mMyApp.mHK_TradeKeepActivity = this;
		// Views are inflated from the parent activity's context; getParent() is non-null only when
		// this activity is embedded in another.
		mInflater = LayoutInflater.from(getParent());

		// 载入动画
		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		// Each tab button gets half of mViewWidth; for example, 800 gives 400 each.
		int width = mMyApp.mViewWidth / 2;

		m_btn_1 = (Button) findViewById(R.id.button_1);
		m_btn_1.setOnClickListener(mBtnTestListener);
		m_btn_1.setTextColor(0xffFFFFFF);
		m_btn_1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		ViewGroup.LayoutParams param = m_btn_1.getLayoutParams();
		param.width = width;
		m_btn_1.setLayoutParams(param);

		m_btn_2 = (Button) findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnTestListener);
		m_btn_2.setTextColor(0xff000000);
		param = m_btn_2.getLayoutParams();
		param.width = width;
		m_btn_2.setLayoutParams(param);
		// Tab 1 starts highlighted and counts as the current tab, so tapping it again does
		// nothing.
		mLastNavSel = m_btn_1;

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		m_view_Stock = (HK_TradeKeep_Stock) mInflater.inflate(
				R.layout.hk_trade_keep_stock, null);
		// Only the stock list starts in the flipper. The sell form is only registered in mapView,
		// and ChangeViewAnimation adds it when it is shown.
		mFlipper.addView(m_view_Stock);
		mapView.put(VIEW_STOCK, m_view_Stock);

		m_view_Stock_Sell  = mInflater.inflate(R.layout.hk_trade_buysell_sellorder, null);
		m_Layout_Stock_Sell = (HK_TradeBuySell_SellOrder)m_view_Stock_Sell.findViewById(R.id.Sell_Order);
		// The sell form is told its parent is VIEW_STOCK and shows its back button. The form and
		// its stock board are then linked both ways.
		m_Layout_Stock_Sell.mParentViewType = VIEW_STOCK;
		m_Layout_Stock_Sell.showBtnBack();
		mapView.put(VIEW_STOCK_SELL, m_view_Stock_Sell);

		HK_TradeBuySell_StockBoard m_StockBoard_Sell = (HK_TradeBuySell_StockBoard)m_view_Stock_Sell.findViewById(R.id.Stock_Board);
		m_Layout_Stock_Sell.setStockBoard(m_StockBoard_Sell);
		m_StockBoard_Sell.setBuySellView(m_Layout_Stock_Sell);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sell form's input fields lose focus when the activity is paused.
		if (m_Layout_Stock_Sell != null) {
			m_Layout_Stock_Sell.m_edit_code.clearFocus();
			m_Layout_Stock_Sell.m_edit_trade_amount.clearFocus();
			m_Layout_Stock_Sell.m_edit_trade_price.clearFocus();
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		
		m_view_Stock.initConfig();
		
		if (mViewType == VIEW_STOCK) {
			// A request is sent only when ZJZH is non-empty. If mTradeNotRequestFlag is set, one
			// refresh is skipped and the flag is cleared. Otherwise replies are routed to mHandler
			// and SendRequest(1) is called.
			if (0 != mMyApp.m_AccountInfo.ZJZH.length()) {
				if (mMyApp.mTradeNotRequestFlag) {
					mMyApp.mTradeNotRequestFlag = false; // 置false,以后均需要实时刷新数据
				}
				else {
					m_view_Stock.initConfig();
					mMyApp.mTradeNet.setMainHandler(mHandler);
					m_view_Stock.SendRequest(1);
				}
			}
		} 
		else if(mViewType == VIEW_FUND){
			if (0 != mMyApp.m_AccountInfo.ZJZH.length()) {
				if (mMyApp.mTradeNotRequestFlag) {
					mMyApp.mTradeNotRequestFlag = false; // 置false,以后均需要实时刷新数据
				}
				else {
					m_view_Fund.initConfig();
					mMyApp.mTradeNet.setMainHandler(mHandler);
					m_view_Fund.SendRequest(1);
				}
			}
		} 
		else {
			// Any other view type, such as the sell form, is replaced by the stock list on resume,
			// and the list is reloaded.
			Log.w(TAG, "onResume->Back to stock");
			mMyApp.mHK_TradeKeepActivity.mViewType_Stock = HK_TradeKeepActivity.VIEW_STOCK;
			mMyApp.mHK_TradeKeepActivity.ChangeViewAnimation(HK_TradeKeepActivity.VIEW_STOCK, mMyApp.mHK_TradeKeepActivity.m_view_Stock);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mHK_TradeKeepActivity.m_view_Stock.SendRequest(1);
		}
		
		super.onResume();
	}

	private View.OnClickListener mBtnTestListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickTab(v);
		}	
	};

	public void clickTab(View v) {

		if (v == null) {
			Log.e(TAG, "clickTab -> v==null!");
			return;
		}

		// Tapping the tab that is already current is ignored.
		if (v == mLastNavSel) // 当前的选项
			return;

		// procClick always returns 0, so this check never stops a click; it only schedules the
		// one-second re-enable.
		if (procClick() != 0)
			return;

		// mbCanClickTab blocks further tab clicks until procClick's timer task sets it back to
		// true.
		if (!mbCanClickTab)
			return;
		mbCanClickTab = false;

		if (mLastNavSel != null) { // 将上一个选项恢复原样
			// Background pairs: m_btn_1 uses bt1/bt1h, m_btn_2 uses bt3/bt3h, and any other button
			// uses bt2/bt2h.
			if (mLastNavSel == m_btn_1)
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt1);
			else if (mLastNavSel == m_btn_2)
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt3);
			else
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt2);

			((Button) mLastNavSel).setTextColor(0xff000000);
		}

		if (v == m_btn_1) // 设置当前选项高亮
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		else if (v == m_btn_2)
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		else
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		((Button) v).setTextColor(0xffFFFFFF);

		mLastNavSel = v;

		if (v == m_btn_1) {
			if (m_view_Stock == null) {
				m_view_Stock = (HK_TradeKeep_Stock) mInflater.inflate(	R.layout.hk_trade_keep_stock, null);
				if (m_view_Stock != null) {

				} else
					return;
			}
			mMyApp.mTradeNotRequestFlag = false; // 置false,以后均需要实时刷新数据
			// The stock tab shows whichever stock-side view mViewType_Stock names in mapView.
			ChangeViewAnimation(mViewType_Stock, mapView.get(mViewType_Stock));
		}

		 else if (v == m_btn_2) {
			 if (m_view_Fund == null) {
			 m_view_Fund = (HK_TradeKeep_Fund) mInflater.inflate(R.layout.hk_trade_keep_fund, null);
			 if (m_view_Fund != null) {
			
			 } else return;
			 }
			 mMyApp.mTradeNotRequestFlag = false; // 置false,以后均需要实时刷新数据
			 ChangeViewAnimation(VIEW_FUND, m_view_Fund);
			 }


	}

	public void ChangeViewAnimation(int viewType, View v) {

		// The call does nothing when the type is already current or v is already in the flipper;
		// in both cases mViewType stays unchanged.
		if (viewType == mViewType)
			return;

		int count = mFlipper.getChildCount();
		
		Log.d(TAG, "ChangeViewAnimation  count = "+count);
		
		for (int i=0; i<count; i++)
		{
			View child = mFlipper.getChildAt(i);
			
			if (child == v)
			{
				Log.d(TAG, "ChangeViewAnimation  v == view");
				return;
			}
		}
		mFlipper.addView(v);

		Animation anim1 = null;
		Animation anim2 = null;
		// A higher type slides in with the left animations. For example, 11 to 12 (stock to fund)
		// uses InLeft/OutLeft, and 12 back to 11 uses InRight/OutRight.
		if (viewType > mViewType) {
			anim1 = InLeftAnim;
			anim2 = OutLeftAnim;
		} else {
			anim1 = InRightAnim;
			anim2 = OutRightAnim;
		}

		mViewType = viewType;

		mFlipper.setInAnimation(anim1);
		mFlipper.setOutAnimation(anim2);

		// With one child present, v is at index 1 after addView. showNext shows v, and removing
		// index 0 leaves v as the only child.
		mFlipper.showNext();
		mFlipper.removeViewAt(0);
		
		Log.d(TAG, "mViewType_Stock = "+mViewType_Stock);

		// Whichever list becomes current is reloaded with SendRequest(1). The stock list is
		// reloaded only while mViewType_Stock is VIEW_STOCK.
		if ((m_view_Fund != null) && (m_view_Fund == mFlipper.getCurrentView())) {
			Log.d(TAG, "Fund SendRequest()");
			mMyApp.mTradeNet.setMainHandler(mHandler);
			m_view_Fund.initConfig();
			m_view_Fund.SendRequest(1);
		} 
		else {
			if (mViewType_Stock == VIEW_STOCK) {
				if (m_view_Stock == mFlipper.getCurrentView()) {
					Log.d(TAG, "Stock SendRequest()");
					mMyApp.mTradeNet.setMainHandler(mHandler);
					m_view_Stock.initConfig();
					m_view_Stock.SendRequest(1);
				}
			} 
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// False is returned for every key, Back included, so no key event is consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		
				return false;
			
		}

		return false;
	}

	private Timer mClickTimer;
	private boolean mbCanClickTab = true;

	private int procClick() {
		if (mClickTimer == null) {
			mClickTimer = new Timer();
		}
		// re-enable tab clicks after one second
		mClickTimer.schedule(new TimerTask() {
			public void run() {
				this.cancel();
				mbCanClickTab = true;
			}
		}, 1000, 1000);
		return 0;
	}

	/**
	 * The screen change is forwarded to each of the stock view, fund view and sell form that
	 * exists.
	 */
	public void onOwnConfigurationChanged(Configuration newconfig) {

		if (m_view_Stock != null)
			m_view_Stock.proc_EVENT_ScreenChange();
		if (m_view_Fund != null)
			m_view_Fund.proc_EVENT_ScreenChange();
		

		if ( m_Layout_Stock_Sell != null) {
			m_Layout_Stock_Sell.proc_EVENT_ScreenChange();
		}
		
		if (this.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

}
