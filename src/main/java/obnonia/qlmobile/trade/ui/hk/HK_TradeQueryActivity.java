/*
 * Shows a main list of buttons, where button i opens query page i in a ViewFlipper. A page is
 * inflated on first use and kept in mPages. It is queried again on each open and on resume while
 * shown, and its type is VIEW_MAIN+1+i. The layout, button ids and page layouts sit in protected
 * fields and register() is overridable, so a subclass can swap them before onCreate reads them.
 * Timeout, lock and disconnect dialogs all return to the login view.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

/**
 * 交易查询：主列表的每个按钮打开一个查询页面(每页只装载一次)，页面经ViewFlipper切换。
 * SH_TradeQueryActivity 以其他布局与按钮沿用本类。
 */
public class HK_TradeQueryActivity extends Activity
{
	public static final String TAG = "HK_TradeQueryActivity";
	protected QLMobile mMyApp;
	Context mContext;

	private Animation InLeftAnim, InRightAnim;
	private Animation OutLeftAnim, OutRightAnim;
	private ViewFlipper mFlipper;

	private View mView_Main;
	public final static int VIEW_MAIN = 1;			// 页面 i 的类型为 VIEW_MAIN+1+i
	public int mViewType = VIEW_MAIN;

	/**
	 * mBtnIds and mPageLayouts are parallel arrays: button i opens the layout at index i, so both
	 * must have the same length.
	 */
	protected int mLayout = R.layout.hk_trade_query;
	protected int mLayoutList = R.layout.hk_trade_query_list;
	// 当日委托、历史成交、成交汇总、资金明细
	protected int[] mBtnIds = { R.id.button_DRWT, R.id.button_LSCJ, R.id.button_CJHB, R.id.button_ZJMX };
	protected int[] mPageLayouts = { R.layout.hk_trade_query_entrust, R.layout.hk_trade_query_hisbargain,
			R.layout.hk_trade_query_merbargain, R.layout.hk_trade_query_transfund };

	private Button[] m_btns;
	private View[] mPages;
	/**
	 * Null until the first page opens. After backToMain it still points to the last page opened.
	 */
	private HK_TradeQuery_Base mTradeQuery;			// 当前页面

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLayout);

		mMyApp = (QLMobile)getApplication();
		mContext = this;
		register();

		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mView_Main = LayoutInflater.from(this).inflate(mLayoutList, null);
		// The main list starts as the flipper's only child.
		mFlipper.addView(mView_Main);

		m_btns = new Button[mBtnIds.length];
		// Every slot stays null until its page is first opened.
		mPages = new View[mBtnIds.length];
		for (int i = 0; i < mBtnIds.length; i++)
		{
			m_btns[i] = (Button) mView_Main.findViewById(mBtnIds[i]);
			m_btns[i].setOnClickListener(mBtnListener);
		}
	}

	/**
	 * Registers this instance on the application, where the pages' dialogs and the login screens
	 * find it.
	 */
	protected void register()
	{
		mMyApp.mHK_TradeQueryActivity = this;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		hideKeyboard();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page on screen reloads its list; the main list has nothing to load.
		if (mTradeQuery != null && mViewType != VIEW_MAIN)
		{
			mTradeQuery.initConfig();
			mTradeQuery.SendRequest(1);
		}
	}

	private View.OnClickListener mBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < m_btns.length; i++)
			{
				// Each button is compared in turn, and the matching index is the page number.
				if (v == m_btns[i])
					openPage(i);
			}
		}
	};

	/**
	 * Shows page i, inflating it on first use, and queries it afresh.
	 */
	protected void openPage(int i)
	{
		if (mPages[i] == null)
			mPages[i] = LayoutInflater.from(getParent()).inflate(mPageLayouts[i], null);

		// For example, button index 2 gives type 4. Every page type is above VIEW_MAIN, so opening
		// a page slides left and going back slides right.
		ChangeViewAnimation(VIEW_MAIN + 1 + i, mPages[i]);

		mTradeQuery = getTradeQueryBase(mPages[i]);
		mTradeQuery.initConfig();
		// resetCtrls runs on every open, so each page starts from its default controls, then
		// queries with 1 as onResume does.
		mTradeQuery.resetCtrls();
		mMyApp.mTradeNotRequestFlag = false;
		mTradeQuery.SendRequest(1);
	}

	/**
	 * Every page layout holds a HK_TradeQuery_Base with id trade_query_base; null for a page not
	 * inflated yet.
	 */
	private HK_TradeQuery_Base getTradeQueryBase(View view)
	{
		if (view == null)
			return null;

		HK_TradeQuery_Base query = (HK_TradeQuery_Base)view.findViewById(R.id.trade_query_base);
		// Set on every lookup, so the page holds a reference to this activity.
		query.mParent = this;
		return query;
	}

	private void ChangeViewAnimation(int nNextViewType, View nextView)
	{
		// Only the same type is a no-op. The new view is appended, shown, and the old child 0
		// removed, leaving one child.
		if (nNextViewType != mViewType)
		{
			mFlipper.addView(nextView);

			Animation InAnim, OutAnim;
			if (nNextViewType > mViewType)
			{
				InAnim = InLeftAnim;
				OutAnim = OutLeftAnim;
			}
			else
			{
				InAnim = InRightAnim;
				OutAnim = OutRightAnim;
			}
			mViewType = nNextViewType;

			mFlipper.setInAnimation(InAnim);
			mFlipper.setOutAnimation(OutAnim);
			mFlipper.showNext();
			mFlipper.removeViewAt(0);
		}
	}

	private void hideKeyboard()
	{
		if (mTradeQuery != null)
		{
			InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The token comes from the current page; before any page opens, nothing is hidden.
			in.hideSoftInputFromWindow(mTradeQuery.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void backToMain()
	{
		ChangeViewAnimation(VIEW_MAIN, mView_Main);
		hideKeyboard();
	}

	/**
	 * Puts the query dates of every inflated page back to their defaults.
	 */
	public void resetAllPages()
	{
		for (int i = 0; i < mPages.length; i++)
		{
			// Pages never opened give null and are skipped.
			HK_TradeQuery_Base query = getTradeQueryBase(mPages[i]);
			if (query != null)
				query.resetCtrls();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	// ==================================================================
	// 超时、锁定、断开：确认后回到登录界面
	public void showTimeoutDlg()
	{
		// The dialogs are built on the parent activity. A timeout or lock dialog can be dismissed
		// with back, which leaves the user on this screen.
		new AlertDialog.Builder(getParent()).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg).setPositiveButton
		("确定", mToLoginListener).create().show();
	}

	public void showLockDlg()
	{
		new AlertDialog.Builder(getParent()).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton
		("确定", mToLoginListener).create().show();
	}

	public void showDisconnectDlg()
	{
		// Not cancelable, so the only way out is the button that goes to login.
		new AlertDialog.Builder(getParent()).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton
		("确定", mToLoginListener).create().show();
	}

	private DialogInterface.OnClickListener mToLoginListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton)
		{
			// The timeout, lock and disconnect dialogs all share this listener.
			mMyApp.mTabHost.changeToLoginView();
		}
	};
}
