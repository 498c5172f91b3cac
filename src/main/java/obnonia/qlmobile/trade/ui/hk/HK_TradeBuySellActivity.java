/*
 * 港股 trading tab page with four buttons that switch a ViewFlipper among six pages, all inflated in
 * onCreate and kept in mapView by type code. The flipper holds only the page on screen, and
 * mViewType records its type. Each buy or sell form is linked both ways to the stock board inside
 * its own layout. The modify and cancel lists are queried again whenever their tab is clicked, the
 * activity resumes, or resetAllPages runs. The activity registers itself on the application, where
 * resetAllPages and onOwnConfigurationChanged are reached.
 */
package obnonia.qlmobile.trade.ui.hk;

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
 * 港股买卖Tab页：买入、卖出、改单、撤单。改单列表点选后转到改单用的买入/卖出界面(类型5/6)，
 * 其返回键回到改单列表；mViewType_Modify 记住改单按钮下当前的页面(3/5/6)。
 */
public class HK_TradeBuySellActivity extends Activity {

	public static final String TAG = "HK_TradeBuySellActivity";

	/**
	 * The order of these codes sets the slide direction in ChangeViewAnimation.
	 */
	public static final int VIEW_BUY = 1;
	public static final int VIEW_SELL = 2;
	public static final int VIEW_MODIFY = 3;
	public static final int VIEW_MODIFY_BUY = 5;
	public static final int VIEW_MODIFY_SELL = 6;
	public static final int VIEW_CANCEL = 7;

	Context mContext;
	QLMobile mMyApp;
	LayoutInflater mInflater;

	public Button m_btn_1;		// 买入
	public Button m_btn_2;		// 卖出
	public Button m_btn_3;		// 改单
	public Button m_btn_4;		// 撤单
	/**
	 * The highlighted button. It starts at m_btn_1 to match the buy page placed in the flipper.
	 */
	private View mLastNavSel;

	private ViewFlipper mFlipper;
	private Animation InLeftAnim;
	private Animation InRightAnim;
	private Animation OutLeftAnim;
	private Animation OutRightAnim;

	/**
	 * Type of the page now in the flipper; it starts at VIEW_BUY because onCreate puts m_view_Buy
	 * there alone.
	 */
	public int mViewType = VIEW_BUY;
	public int mViewType_Modify = VIEW_MODIFY;

	public View m_view_Buy;
	public View m_view_Sell;
	public View m_view_Modify;
	public View m_view_Modify_Buy;
	public View m_view_Modify_Sell;
	public View m_view_Cancel;
	public HK_TradeBuySell_BuyOrder m_Layout_Buy;
	public HK_TradeBuySell_SellOrder m_Layout_Sell;
	public HK_TradeBuySell_ModifyOrder m_Layout_Modify;
	public HK_TradeBuySell_BuyOrder m_Layout_Modify_Buy;
	public HK_TradeBuySell_SellOrder m_Layout_Modify_Sell;
	public HK_TradeBuySell_CancelOrder m_Layout_Cancel;

	/**
	 * Lookup by type code, so clickTab can fetch the page for mViewType_Modify.
	 */
	public Map<Integer, View> mapView = new HashMap<Integer, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hk_trade_buysell);

		mMyApp = (QLMobile) getApplication();
		mContext = this;
		mMyApp.mHK_TradeBuySellActivity = this;
		mInflater = LayoutInflater.from(getParent());

		// 载入动画
		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		// The four buttons split the view width equally; for example, 800 px gives 200 px each.
		int width = mMyApp.mViewWidth / 4;
		m_btn_1 = initButton(R.id.button_1, width);
		m_btn_2 = initButton(R.id.button_2, width);
		m_btn_3 = initButton(R.id.button_3, width);
		m_btn_4 = initButton(R.id.button_4, width);
		m_btn_1.setTextColor(0xffFFFFFF);
		m_btn_1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		mLastNavSel = m_btn_1;

		m_view_Buy = mInflater.inflate(R.layout.hk_trade_buysell_buyorder, null);
		m_Layout_Buy = (HK_TradeBuySell_BuyOrder) m_view_Buy.findViewById(R.id.Buy_Order);
		linkStockBoard(m_Layout_Buy, m_view_Buy);
		mapView.put(VIEW_BUY, m_view_Buy);

		m_view_Sell = mInflater.inflate(R.layout.hk_trade_buysell_sellorder, null);
		m_Layout_Sell = (HK_TradeBuySell_SellOrder) m_view_Sell.findViewById(R.id.Sell_Order);
		linkStockBoard(m_Layout_Sell, m_view_Sell);
		mapView.put(VIEW_SELL, m_view_Sell);

		m_view_Modify = mInflater.inflate(R.layout.hk_trade_buysell_modifyorder, null);
		m_Layout_Modify = (HK_TradeBuySell_ModifyOrder) m_view_Modify.findViewById(R.id.Modify_Order);
		mapView.put(VIEW_MODIFY, m_view_Modify);

		// 改单用的买入/卖出界面，返回键回到改单列表
		m_view_Modify_Buy = mInflater.inflate(R.layout.hk_trade_buysell_buyorder, null);
		m_Layout_Modify_Buy = (HK_TradeBuySell_BuyOrder) m_view_Modify_Buy.findViewById(R.id.Buy_Order);
		// The form is told it belongs under the modify list, and its back button is shown.
		m_Layout_Modify_Buy.mParentViewType = VIEW_MODIFY;
		m_Layout_Modify_Buy.showBtnBack();
		linkStockBoard(m_Layout_Modify_Buy, m_view_Modify_Buy);
		mapView.put(VIEW_MODIFY_BUY, m_view_Modify_Buy);

		m_view_Modify_Sell = mInflater.inflate(R.layout.hk_trade_buysell_sellorder, null);
		m_Layout_Modify_Sell = (HK_TradeBuySell_SellOrder) m_view_Modify_Sell.findViewById(R.id.Sell_Order);
		m_Layout_Modify_Sell.mParentViewType = VIEW_MODIFY;
		m_Layout_Modify_Sell.showBtnBack();
		linkStockBoard(m_Layout_Modify_Sell, m_view_Modify_Sell);
		mapView.put(VIEW_MODIFY_SELL, m_view_Modify_Sell);

		m_view_Cancel = mInflater.inflate(R.layout.hk_trade_buysell_cancelorder, null);
		m_Layout_Cancel = (HK_TradeBuySell_CancelOrder) m_view_Cancel.findViewById(R.id.Cancel_Order);
		mapView.put(VIEW_CANCEL, m_view_Cancel);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// Cleared so the flipper starts with one child, the buy page.
		mFlipper.removeAllViews();
		mFlipper.addView(m_view_Buy);
	}

	private Button initButton(int id, int width) {
		Button btn = (Button) findViewById(id);
		btn.setOnClickListener(mBtnTestListener);
		btn.setTextColor(0xff000000);
		ViewGroup.LayoutParams param = btn.getLayoutParams();
		param.width = width;
		btn.setLayoutParams(param);
		return btn;
	}

	private void linkStockBoard(HK_TradeBuySell_SendOrder_Base form, View view) {
		// Each form's layout holds its own Stock_Board. The form and the board are given
		// references to each other.
		HK_TradeBuySell_StockBoard board = (HK_TradeBuySell_StockBoard) view.findViewById(R.id.Stock_Board);
		form.setStockBoard(board);
		board.setBuySellView(form);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the four order forms have these fields; the modify and cancel lists are skipped.
		HK_TradeBuySell_SendOrder_Base[] forms = { m_Layout_Buy, m_Layout_Sell, m_Layout_Modify_Buy, m_Layout_Modify_Sell };
		for (HK_TradeBuySell_SendOrder_Base form : forms) {
			form.m_edit_code.clearFocus();
			form.m_edit_trade_amount.clearFocus();
			form.m_edit_trade_price.clearFocus();
		}
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the window token reached from the buy form.
		in.hideSoftInputFromWindow(m_Layout_Buy.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The modify and cancel lists reload whenever the tab comes back.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Only the list pages reload; the order forms keep what was typed.
		if (mViewType == VIEW_MODIFY) {
			m_Layout_Modify.initConfig();
			m_Layout_Modify.sendRequest();
		} else if (mViewType == VIEW_CANCEL) {
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest();
		}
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
		// Clicking the highlighted button again does nothing, so no reload is sent.
		if (v == mLastNavSel)
			return;

		if (mLastNavSel != null) { // 将上一个选项恢复原样
			// Buttons 1 and 4 have their own end backgrounds, while 2 and 3 share the middle one.
			if (mLastNavSel == m_btn_1)
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt1);
			else if (mLastNavSel == m_btn_4)
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt3);
			else
				mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt2);
			((Button) mLastNavSel).setTextColor(0xff000000);
		}

		if (v == m_btn_1) // 设置当前选项高亮
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		else if (v == m_btn_4)
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		else
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		((Button) v).setTextColor(0xffFFFFFF);
		mLastNavSel = v;

		// Cleared before any page switch or request that follows.
		mMyApp.mTradeNotRequestFlag = false;
		if (v == m_btn_1) {
			ChangeViewAnimation(VIEW_BUY, m_view_Buy);
		} else if (v == m_btn_2) {
			ChangeViewAnimation(VIEW_SELL, m_view_Sell);
		} else if (v == m_btn_3) {
			// Comes back to the modify list or to the modify form last shown.
			ChangeViewAnimation(mViewType_Modify, mapView.get(mViewType_Modify));
			if (mViewType_Modify == VIEW_MODIFY) {
				m_Layout_Modify.initConfig();
				m_Layout_Modify.sendRequest();
			}
		} else if (v == m_btn_4) {
			ChangeViewAnimation(VIEW_CANCEL, m_view_Cancel);
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest();
		}
	}

	/**
	 * Asking for the view type already showing, or for a view already in the flipper, does
	 * nothing.
	 */
	public void ChangeViewAnimation(int viewType, View v) {
		// Types are compared, not views, so the buy form (1) and the modify buy form (5) count as
		// different.
		if (viewType == mViewType)
			return;

		int count = mFlipper.getChildCount();
		for (int i = 0; i < count; i++) {
			// The flipper holds only the page on screen, so finding v here means v is already
			// showing.
			if (mFlipper.getChildAt(i) == v)
				return;
		}
		mFlipper.addView(v);

		Animation anim1 = null;
		Animation anim2 = null;
		// Moving to a higher code slides with the left pair; for example, 1 to 7 uses the left
		// pair and 7 to 1 uses the right pair.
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
		mFlipper.showNext();
		// After addView the new page is child 1 and is shown; removing child 0 drops the old page,
		// leaving a single child again.
		mFlipper.removeViewAt(0);
	}

	/**
	 * After a (re)login: empty forms, and the list on screen queried again.
	 */
	public void resetAllPages() {
		HK_TradeBuySell_SendOrder_Base[] forms = { m_Layout_Buy, m_Layout_Sell, m_Layout_Modify_Buy, m_Layout_Modify_Sell };
		for (HK_TradeBuySell_SendOrder_Base form : forms) {
			form.resetCtrls();
			// After resetCtrls, each of the four forms is also disabled.
			form.disableCtrls();
		}
		if (mViewType == VIEW_MODIFY) {
			m_Layout_Modify.initConfig();
			m_Layout_Modify.sendRequest();
		} else if (mViewType == VIEW_CANCEL) {
			m_Layout_Cancel.initConfig();
			m_Layout_Cancel.sendRequest();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is left unhandled here.
		return false;
	}

	/**
	 * Called by TradeActivity when the screen turns.
	 */
	public void onOwnConfigurationChanged(Configuration newconfig) {
		// The forms update themselves, while the two lists re-read their config and rebuild
		// controls without sending a new query.
		m_Layout_Buy.proc_EVENT_ScreenChange();
		m_Layout_Sell.proc_EVENT_ScreenChange();
		m_Layout_Modify_Buy.proc_EVENT_ScreenChange();
		m_Layout_Modify_Sell.proc_EVENT_ScreenChange();
		m_Layout_Modify.initConfig();
		m_Layout_Modify.initCtrls();
		m_Layout_Cancel.initConfig();
		m_Layout_Cancel.initCtrls();
	}
}
