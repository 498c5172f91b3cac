/*
 * Shows fund holdings and stock holdings inside a ViewFlipper and keeps them refreshed. onCreate
 * stacks the two holding views in one vertical LinearLayout inside the flipper. Its handler sends
 * what 200 replies to the stock view when arg1 is 54 and to the fund view when arg1 is 2, and
 * sends what 210 to the stock view. onResume re-sends both holding requests when a capital account
 * is set, unless mTradeNotRequestFlag skips one round. It also asks for fund accounts while none
 * are loaded. ChangeViewAnimation swaps the flipper page with a slide whose direction depends on
 * the index, then refreshes the page that becomes current.
 */
package obnonia.qlmobile.trade.fund;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeep_Fund;
import obnonia.qlmobile.view.fund.Fund_Query_Keep;

public class FundKeepActivity extends TradeBaseActivity {

	public static final String TAG = "FundKeepActivity";

	public static final int VIEW_STOCK = 11; // 定义股票View切换表示
	public static final int VIEW_STOCK_SELL = 13; // 定义可卖股票View切换表示

	public Map<Integer, View> mapView = new HashMap<Integer, View>();// 用于管理view标示

	public SH_TradeKeep_Fund m_view_Fund; // 基金持有页面
	public Fund_Query_Keep m_view_Stock;      // 定义股票Keep类，及其成员与方法

	/**
	 * mViewType holds the index of the page shown and is compared by ChangeViewAnimation; it
	 * starts at VIEW_STOCK, so a call with 11 does nothing.
	 */
	private int mViewType = VIEW_STOCK;       // 默认为查看

	public int mViewType_Stock = VIEW_STOCK;

	LayoutInflater mInflater;
	public LinearLayout mLayout;

	private ViewFlipper mFlipper;
	private Animation InLeftAnim;
	private Animation InRightAnim;
	private Animation OutLeftAnim;
	private Animation OutRightAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_trade_keep);

		mHandler = new MyHandler(this) {

			@Override
			public void handleMessage(Message msg) {
                Log.d("123", "----- FundKeepActivity ----- handleMessage======"+msg.what);
				switch (msg.what) {
				case 200:
					if (msg.arg1 == 54) {
						m_view_Stock.proc_MSG_UPDATE_DATA(msg);
					} else if (msg.arg1 == 2) {
						m_view_Fund.proc_MSG_UPDATE_DATA(msg);
					}
					break;
				case 210:
					m_view_Stock.proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The inflater takes the parent activity's context, while mLayout is built on mContext.
		mInflater = LayoutInflater.from(getParent());

		// 载入View切换动画
		InLeftAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_right);

		// Both holding views go into this single layout, so they appear together on one flipper
		// page rather than as separate pages.
		mLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mLayout.setLayoutParams(pm);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// 基金的持有页面
		m_view_Fund = (SH_TradeKeep_Fund)
				mInflater.inflate(R.layout.sh_trade_keep_fund, null);
		mLayout.addView(m_view_Fund);
		// 股票持有的查询页面
		m_view_Stock = (Fund_Query_Keep)
				mInflater.inflate(R.layout.fund_query_keep, null);
		mLayout.addView(m_view_Stock);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // The flipper is emptied so that its only child is mLayout, which is also recorded in
        // mapView under VIEW_STOCK.
        mFlipper.removeAllViews();
		mFlipper.addView(mLayout);
		mapView.put(VIEW_STOCK, mLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();	
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		m_view_Stock.initConfig();
		if (mMyApp.m_AccountInfo.ZJZH.length() != 0) {
			// The flag suppresses one refresh only: it is cleared here, so the next resume sends
			// both requests again.
			if (mMyApp.mTradeNotRequestFlag) {
				mMyApp.mTradeNotRequestFlag = false;
			} else {
				mMyApp.setTradeHandler(mHandler);
				m_view_Fund.SendRequest(0);
				m_view_Stock.SendRequest(0);
			}
		}
		// This check does not depend on the capital account test, so fund accounts are queried on
		// every resume while none are loaded.
		if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {
			Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet,mMyApp.m_AccountInfo);
		}

		super.onResume();
	}
	/**
	 * Animation<br>
	 * 页面切换
	 * @param index View特定标识值
	 * @param view View对象
	 */
	public void ChangeViewAnimation(int index, View view) {
		// Nothing happens when the index equals the current one, or when the view is already a
		// direct child of the flipper.
		if (index == mViewType) {
			return;
		}

		int count = mFlipper.getChildCount();
		Log.d(TAG, "ChangeViewAnimation  count = " + count);
		for (int i = 0; i < count; i++) {
			View v = mFlipper.getChildAt(i);
			if (v == view) {
				Log.d(TAG, "ChangeViewAnimation  v == view");
				return;
			}
		}
		
		mFlipper.addView(view);

		Animation InAnim = InLeftAnim, OutAnim = OutLeftAnim;
		// A higher index uses the left pair of animations and a lower one uses the right pair; for
		// example, index 13 with mViewType 11 slides left, and a later call with 11 slides right.
		if (index > mViewType) {
			InAnim = InLeftAnim;
			OutAnim = OutLeftAnim;
		} else {
			InAnim = InRightAnim;
			OutAnim = OutRightAnim;
		}
		mViewType = index;
		//设置动画形式
		mFlipper.setInAnimation(InAnim);
		// The new view was appended, so showNext moves to it and removeViewAt(0) drops the old
		// first page, which leaves the child count as it was before the call.
		mFlipper.setOutAnimation(OutAnim);
		//切换页面
		mFlipper.showNext();
		//移除旧页面
		mFlipper.removeViewAt(0);
		Log.d(TAG, "mViewType_Stock = " + mViewType_Stock);
		// Only one view is refreshed: the fund view if it is now the current page, otherwise the
		// stock view when mViewType_Stock is VIEW_STOCK and that view is current.
		if (m_view_Fund != null && m_view_Fund == mFlipper.getCurrentView()) {
			Log.d(TAG, "Fund SendRequest()");
			m_view_Fund.SendRequest(0);
		} else if (mViewType_Stock == VIEW_STOCK
				&& m_view_Stock == mFlipper.getCurrentView()) {
			Log.d(TAG, "Stock SendRequest()");
			m_view_Stock.SendRequest(0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false without calling super, so this activity reports every key as unhandled and
		// its default key handling does not run.
		return false;
	}
	/**
	 * 旋转屏幕
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//重新绘制UI
		super.onConfigurationChanged(newConfig);
		// On rotation both holding views redraw, and the orientation branches below add nothing
		// further.
		m_view_Stock.proc_EVENT_ScreenChange();// 对股票进行列表重新绘制
		m_view_Fund.proc_EVENT_ScreenChange();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 切换到横屏
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 切换到竖屏
		}
	}
}
