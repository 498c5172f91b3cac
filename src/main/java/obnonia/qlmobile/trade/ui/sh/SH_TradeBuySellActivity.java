/*
 * Puts the buy, sell and cancel pages of the trading tab in one ViewFlipper and switches among
 * them with three buttons, each a third of the app's view width. onCreate inflates all three pages
 * once and keeps them in mapView, keyed by VIEW_BUY, VIEW_SELL and VIEW_CANCEL. It links the buy
 * and sell forms with their stock boards in both directions and puts only the buy page into the
 * flipper. clickTab restyles the buttons and calls ChangeViewAnimation, which adds the target page
 * and then removes the old one, so the flipper holds one child at a time. mViewType records the
 * page on screen, and the cancel list is reloaded through initConfig then sendRequest. The
 * activity registers itself on the application object so that other screens can call it.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

/**
 * 买卖Tab页：买入、卖出、撤单三个页面(买卖页面带买卖盘)，由三个按钮经ViewFlipper切换。
 */
public class SH_TradeBuySellActivity extends Activity {
	// 声明
	public Button			m_btn_1;							// 买入
	public Button			m_btn_2;							// 卖出
	public Button			m_btn_3;							// 撤单
	public SH_TradeBuySell_BuyOrder		m_Layout_Buy;			// 买入界面
	public SH_TradeBuySell_SellOrder	m_Layout_Sell;			// 卖出界面
	public SH_TradeBuySell_CancelOrder	m_Layout_Cancel;		// 撤单界面

	// 变量定义
	public static final String TAG = "SH_TradeBuySellActivity";
	/**
	 * The page constants are ordered, and ChangeViewAnimation compares them to choose the slide
	 * direction; for example, going from VIEW_BUY (1) to VIEW_CANCEL (3) takes the left pair
	 * because 3 > 1.
	 */
	public static final int	   VIEW_BUY				= 1;
	public static final int	   VIEW_SELL			= 2;
	public static final int	   VIEW_CANCEL			= 3;

	LayoutInflater			mInflater;
	/**
	 * Holds all three pages for the activity's life; pages off screen stay in the map with their
	 * contents intact, so typed text survives a switch.
	 */
	public Map<Integer, View>	mapView				= new HashMap<Integer, View>();
	QLMobile				mMyApp;
	Context					mContext;
	/**
	 * Starts as VIEW_BUY to match the buy page placed in the flipper at the end of onCreate; only
	 * ChangeViewAnimation changes it.
	 */
	public int				mViewType				= VIEW_BUY;

	private ViewFlipper		mFlipper;
	private Animation		InLeftAnim;
	private Animation		InRightAnim;
	private Animation		OutLeftAnim;
	private Animation		OutRightAnim;

	/**
	 * The button highlighted last, so that clickTab can give it back its normal background and
	 * black text.
	 */
	private View			mLastNavSel;

	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_buysell);

		mMyApp		= (QLMobile)getApplication();
		mContext	= this;
		mMyApp.mSH_TradeBuySellActivity = this;

		// Pages are inflated with the parent activity's context, so this activity expects to run
		// embedded in a parent activity.
		mInflater	= LayoutInflater.from(this.getParent());

		// 装载动画
		InLeftAnim	= AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim	= AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim	= AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim= AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		// Integer division drops the remainder; for example, a view width of 1000 gives 333 px per
		// button and leaves 1 px unused.
		int x = mMyApp.mViewWidth / 3;
		m_btn_1 = initButton(R.id.button_1, x);
		m_btn_2 = initButton(R.id.button_2, x);
		m_btn_3 = initButton(R.id.button_3, x);
		// initButton set every button to black text, so the buy button is highlighted here to
		// match the buy page that is shown first.
		m_btn_1.setTextColor(0xFFFFFFFF);
		m_btn_1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		mLastNavSel = m_btn_1;

		// 买入、卖出界面与各自的买卖盘互相关联
		View view = mInflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
		m_Layout_Buy = (SH_TradeBuySell_BuyOrder)view.findViewById(R.id.Buy_Order);
		linkStockBoard(m_Layout_Buy, view);
		mapView.put(VIEW_BUY, view);

		view = mInflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
		m_Layout_Sell = (SH_TradeBuySell_SellOrder)view.findViewById(R.id.Sell_Order);
		linkStockBoard(m_Layout_Sell, view);
		mapView.put(VIEW_SELL, view);

		view = mInflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
		m_Layout_Cancel = (SH_TradeBuySell_CancelOrder)view.findViewById(R.id.Cancel_Order);
		// The cancel page has no stock board, so only the buy and sell forms are linked.
		mapView.put(VIEW_CANCEL, view);

		mFlipper	= (ViewFlipper) findViewById(R.id.flipper);
		// Clears whatever the layout placed in the flipper, so that it starts with exactly one
		// child, the buy page.
		mFlipper.removeAllViews();
		mFlipper.addView(mapView.get(VIEW_BUY));
	}

	/**
	 * Changes the width through the button's existing layout params, so the button must already
	 * have params from the XML layout; the shared listener is attached to all three buttons.
	 */
	private Button initButton(int id, int width)
	{
		Button btn = (Button) findViewById(id);
		btn.setOnClickListener(mBtnTestListener);
		btn.setTextColor(0xFF000000);
		ViewGroup.LayoutParams params = btn.getLayoutParams();
		params.width = width;
		btn.setLayoutParams(params);
		return btn;
	}

	/**
	 * Requires the inflated page to contain a Stock_Board view; the form gets the board, and the
	 * board gets the form, so each side can reach the other.
	 */
	private void linkStockBoard(SH_TradeBuySell_SendOrder_Base form, View view)
	{
		SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)view.findViewById(R.id.Stock_Board);
		form.setStockBoard(stockBoard);
		stockBoard.setBuySellView(form);
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager in = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 先清焦点，再隐藏输入法
		SH_TradeBuySell_SendOrder_Base[] forms = { m_Layout_Buy, m_Layout_Sell };
		// Only the buy and sell forms have the code, amount and price fields; the cancel page is
		// not part of this loop.
		for (SH_TradeBuySell_SendOrder_Base form : forms)
		{
			form.m_edit_code.clearFocus();
			form.m_edit_trade_amount.clearFocus();
			form.m_edit_trade_price.clearFocus();
		}
		in.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The cancel page reloads its list whenever the tab comes back; the order forms keep what was
	 * typed.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		if (mViewType == VIEW_CANCEL)
		{
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest();
		}
	}

	/**
	 * One listener serves all three buttons and passes the view it receives to clickTab.
	 */
	private View.OnClickListener mBtnTestListener = new View.OnClickListener()
	{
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
		// Buttons 1 and 3 have their own normal drawables; any other button, which means m_btn_2,
		// falls back to bt2.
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

		// Clicking the button of the page already shown changes nothing in ChangeViewAnimation,
		// but the cancel branch still runs its request, so tapping 撤单 again refreshes the list.
		if (v == m_btn_1)
			ChangeViewAnimation(VIEW_BUY, mapView.get(VIEW_BUY));
		else if (v == m_btn_2)
			ChangeViewAnimation(VIEW_SELL, mapView.get(VIEW_SELL));
		else if (v == m_btn_3)
		{
			ChangeViewAnimation(VIEW_CANCEL, mapView.get(VIEW_CANCEL));
			// The application-wide skip flag is cleared before the cancel request;
			// SH_TradeQuery_Bargain.SendRequest returns without requesting when this flag is true.
			mMyApp.mTradeNotRequestFlag = false;
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest();
		}
	}

	/**
	 * 切换页面；类型相同或页面已在显示时不做任何事。
	 */
	public void ChangeViewAnimation(int mViewType, View DestView) {
		// The parameter shadows the field: mViewType is the target page and this.mViewType is the
		// page on screen.
		if (mViewType != this.mViewType) {
			int aChild = mFlipper.getChildCount();
			for (int ii = 0; ii < aChild; ii++) {
				if (mFlipper.getChildAt(ii) == DestView)
					return;
			}
			// The target becomes child 1 behind the current child 0, and showNext animates from 0
			// to 1.
			mFlipper.addView(DestView);
			Animation InAnim;
			Animation OutAnim;
			// A higher type takes the left pair and a lower type the right pair; for example, sell
			// (2) to buy (1) slides with the right animations.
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
			// Removing child 0 after showNext leaves only the new page, which is now at index 0,
			// ready for the next switch.
			mFlipper.removeViewAt(0);
		}
	}

	/**
	 * After a (re)login: empty forms and an up-to-date cancel list.
	 */
	public void resetAllPages()
	{
		// Each form is reset and then disabled; the cancel list is reloaded only when it is
		// visible, because clickTab requests it whenever the 撤单 button is pressed later.
		m_Layout_Buy.resetCtrls();
		m_Layout_Buy.disableCtrls();
		m_Layout_Sell.resetCtrls();
		m_Layout_Sell.disableCtrls();
		if (mViewType == VIEW_CANCEL)
		{
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest();
		}
	}

	/**
	 * All keys return false without calling super, so the Activity's default back-key handling
	 * never runs here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 不处理返回键
		return false;
	}

	/**
	 * Called by TradeActivity when the screen turns.
	 */
	public void onOwnConfigurationChanged(Configuration newConfig) {
		m_Layout_Buy.proc_EVENT_ScreenChange();
		m_Layout_Sell.proc_EVENT_ScreenChange();
		// The cancel page is set up again after a rotation but is not asked for new data.
		m_Layout_Cancel.initConfig();
		m_Layout_Cancel.initCtrls();
	}
}
