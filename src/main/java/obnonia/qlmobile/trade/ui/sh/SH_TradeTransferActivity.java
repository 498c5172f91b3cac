/*
 * Runs the bank–securities transfer screen: a ViewFlipper shows a menu of four buttons, and each
 * button swaps in one transfer or query page whose SH_TradeTransfer_Base child is wired back to
 * this activity and sends its first request. On creation the activity registers itself in the
 * application object and asks the trade network for bank accounts, with replies going to mHandler.
 * mTradeTransfer tracks the page on screen: onResume refreshes it, onPause clears its focus and
 * hides the keyboard. Lock, timeout and disconnect replies each show a dialog whose button returns
 * to the login view.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeTransferActivity extends Activity
{
	public static final String TAG = "SH_TradeTransferActivity";
	/**
	 * Application object that carries the trade network, the tab host and this activity's own
	 * registration, which the message handlers read back.
	 */
	QLMobile mMyApp;
	Context mContext;
	SH_TradeTransferActivity mSelf;
	
	private Animation InLeftAnim, InRightAnim;
	private Animation OutLeftAnim, OutRightAnim;
	private ViewFlipper mFlipper;
	
    private View mView_Main;
    public final static int VIEW_MAIN    = 1;
	
	private View mView_BanktoStock;
	public final static int VIEW_BANK_STOCK = 2;
	private View mView_StocktoBank;
	public final static int VIEW_STOCK_BANK = 3;
	
	private View mView_QueryBank;
	public final static int VIEW_QUERY_BANK = 4;
	
	private View mView_QueryTransfer;
	public final static int VIEW_QUERY_TRANSFER = 5;
	
	/**
	 * Id of the page now in the flipper; the ids are ordered, so comparing two of them picks the
	 * slide direction.
	 */
	public int mViewType = VIEW_MAIN;
	
	private Button  m_btn_1, m_btn_2, m_btn_3, m_btn_4;
	
	/**
	 * Receives replies once setMainHandler has pointed the trade network here: 200 is data, 201 an
	 * error string, 202 lock, 203 timeout and 204 disconnect; other codes are ignored.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override  
        public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
				
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
				
			case 202:
				proc_MSG_LOCK(msg);
				break;
				
			case 203:
				proc_MSG_TIMEOUT(msg);
				break;
				
			case 204:
				proc_MSG_DISCONNECT(msg);
				break;
				
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	public Handler getHandler()
	{
		return mHandler;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sh_trade_query);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		// Registers this instance so the handlers below can reach it as
		// mMyApp.mSH_TradeTransferActivity and use its parent as the dialog context.
		mMyApp.mSH_TradeTransferActivity = this;
		mSelf = this;
		
		// The reply comes back through mHandler on this thread, so it is handled only after
		// onCreate finishes the flipper setup below.
		SendRequest();
		
        // Carousel animations
        InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        OutLeftAnim = AnimationUtils.loadAnimation(this,R.anim.anim_out_left);
        InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        OutRightAnim = AnimationUtils.loadAnimation(this,R.anim.anim_out_right);

        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        mView_Main = LayoutInflater.from(this).inflate(R.layout.sh_trade_transfer_list, null);
        // The menu starts as the flipper's only child, matching the initial mViewType of
        // VIEW_MAIN.
        mFlipper.addView(mView_Main);
         
        m_btn_1 = (Button) mView_Main.findViewById(R.id.button_1);
        m_btn_1.setOnClickListener(mBtnListener);
        m_btn_2 = (Button) mView_Main.findViewById(R.id.button_2);
        m_btn_2.setOnClickListener(mBtnListener);
        m_btn_3 = (Button) mView_Main.findViewById(R.id.button_3);
        m_btn_3.setOnClickListener(mBtnListener);
        m_btn_4 = (Button) mView_Main.findViewById(R.id.button_4);
        m_btn_4.setOnClickListener(mBtnListener);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(mTradeTransfer != null)
		{
			if (mTradeTransfer.m_edit_money != null)
				mTradeTransfer.m_edit_money.clearFocus();
			
			if (mTradeTransfer.m_edit_bank_password != null)
				mTradeTransfer.m_edit_bank_password.clearFocus();
			
			if (mTradeTransfer.m_edit_money_password != null)
				mTradeTransfer.m_edit_money_password.clearFocus();
			
			in.hideSoftInputFromWindow(mTradeTransfer.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// mTradeTransfer stays null until a menu button opens a page. The query-transfer page
		// reloads with SendRequest and the others with SendQueryFundRequest, both from page 1.
		if (mTradeTransfer != null)
		{
			mTradeTransfer.initConfig();
			
			if(mTradeTransfer instanceof SH_TradeTransfer_QueryTransfer)
				mTradeTransfer.SendRequest(1);
			else
				mTradeTransfer.SendQueryFundRequest(1);
			
		}
	}
	
	private SH_TradeTransfer_Base mTradeTransfer;
	
	/**
	 * Returns null for a null view; otherwise the view must contain a trade_transfer_base child,
	 * and that child's mParent is set before it is returned.
	 */
	private SH_TradeTransfer_Base getTradeTransferBase(View view)
	{
		if (view == null)
			return null;
		
		SH_TradeTransfer_Base query =
			(SH_TradeTransfer_Base)view.findViewById(R.id.trade_transfer_base);
		
		query.mParent = this;
		
		return query;
	}
	
	/**
	 * Each page layout is inflated once, with the parent activity as context, and then cached, so
	 * its fields survive later visits. For the three transfer and bank pages the page is set up as
	 * parent, config, reset, fund query, then spinner listeners and spinners. The query-transfer
	 * page skips the reset and spinners and sends SendRequest(1) instead.
	 */
	private View.OnClickListener mBtnListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			if (v == m_btn_1)
			{
				if (mView_BanktoStock == null)
					mView_BanktoStock = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_banktostock, null);
				
				ChangeViewAnimation(VIEW_BANK_STOCK, mView_BanktoStock);
				
				mTradeTransfer = getTradeTransferBase(mView_BanktoStock);
				mTradeTransfer.setParent(mSelf);
				mTradeTransfer.initConfig();
				mTradeTransfer.resetCtrls();
				mTradeTransfer.SendQueryFundRequest(1);
				mTradeTransfer.initSpinnersListener();
				mTradeTransfer.initSpinners();
			}
			else if (v == m_btn_2)
			{
				if (mView_StocktoBank == null)
					mView_StocktoBank = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_stocktobank, null);
				
				ChangeViewAnimation(VIEW_STOCK_BANK, mView_StocktoBank);
				
				mTradeTransfer = getTradeTransferBase(mView_StocktoBank);
				mTradeTransfer.setParent(mSelf);
				mTradeTransfer.initConfig();
				mTradeTransfer.resetCtrls();
				mTradeTransfer.SendQueryFundRequest(1);
				mTradeTransfer.initSpinnersListener();
				mTradeTransfer.initSpinners();
			}
			else if (v == m_btn_3)
			{
				if (mView_QueryBank == null)
					mView_QueryBank = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_querybank, null);
				
				ChangeViewAnimation(VIEW_QUERY_BANK, mView_QueryBank);
				
				mTradeTransfer = getTradeTransferBase(mView_QueryBank);
				mTradeTransfer.setParent(mSelf);
				mTradeTransfer.initConfig();
				mTradeTransfer.resetCtrls();
				mTradeTransfer.SendQueryFundRequest(1);
				mTradeTransfer.initSpinnersListener();
				mTradeTransfer.initSpinners();
			}
			else if (v == m_btn_4)
			{
				if (mView_QueryTransfer == null)
					mView_QueryTransfer = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_transfer_querytransfer, null);
				
				ChangeViewAnimation(VIEW_QUERY_TRANSFER, mView_QueryTransfer);
				
				mTradeTransfer = getTradeTransferBase(mView_QueryTransfer);
				mTradeTransfer.setParent(mSelf);
				mTradeTransfer.initConfig();
			
				mTradeTransfer.SendRequest(1);
			}
		}
	};
	
	/**
	 * Does nothing when the target is already shown. Otherwise it adds the next view, slides to it
	 * and removes the old child at index 0, so the flipper holds one page. This lets a cached page
	 * be added again later, since Android refuses to add a view that still has a parent. Example:
	 * going from VIEW_BANK_STOCK (2) to VIEW_MAIN (1) uses the right-hand animations because 1 <
	 * 2.
	 */
	private void ChangeViewAnimation(int nNextViewType, View nextView)
	{
		if (nNextViewType != mViewType)
		{
			mFlipper.addView(nextView);
			
			Animation InAnim = InLeftAnim;
			Animation OutAnim = OutLeftAnim;
			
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
	
	/**
	 * Slides back to the menu; if no page has been opened yet, the keyboard step is skipped.
	 */
	public void backToMain()
	{
		ChangeViewAnimation(VIEW_MAIN, mView_Main);
		
		InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// mTradeTransfer stays null until a page has been opened.
		if (mTradeTransfer != null)
			in.hideSoftInputFromWindow(mTradeTransfer.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Resets the controls of the bank-to-stock, stock-to-bank and bank-query pages, but only those
	 * already inflated; the query-transfer page is not touched.
	 */
	public void resetAllPages()
	{
		SH_TradeTransfer_Base View_Query;
		
		View_Query = getTradeTransferBase(mView_BanktoStock);
		if (View_Query != null)
			View_Query.resetCtrls();
		
		View_Query = getTradeTransferBase(mView_StocktoBank);
		if (View_Query != null)
			View_Query.resetCtrls();
		
		View_Query = getTradeTransferBase(mView_QueryBank);
		if (View_Query != null)
			View_Query.resetCtrls();
	}
	
	/**
	 * Returns false without calling the superclass, so this activity handles no key itself, Back
	 * included, and reports every key event as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	return false;
    }
	
	// ==================================================================
	public void SendRequest()
	{
		Log.d(TAG, "SendRequest");
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_YZZZ_QueryBankAccount(null);
	}
	
	// Handler
	protected void refreshUI(boolean success)
	{
		// need to override!!!!
	}
	
	/**
	 * Logs the update and passes false to the refreshUI hook.
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg)
	{
		Log.d(TAG, "proc_MSG_UPDATE_DATA");
		refreshUI(false);
	}
	
	/**
	 * msg.obj must be a String; an empty string only refreshes and shows no prompt.
	 */
	public void proc_MSG_RET_ERROR(Message msg)
	{
		Log.e(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);
		
		String err = (String)msg.obj;
		
		if (err.length() > 0)
			MsgPrompt.showMsg(mMyApp.mSH_TradeTransferActivity.getParent(), "提示", err);
	}
	
	/**
	 * The timeout dialog sends the user to the login view through the tab host.
	 */
	public void proc_MSG_TIMEOUT(Message msg)
	{
		new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent()).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg).setPositiveButton
		("确定", new DialogInterface.OnClickListener()
		{ 
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mMyApp.mTabHost.changeToLoginView();
			}
		}).create().show();
	}
	
	public void proc_MSG_LOCK(Message msg)
	{
		new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent()).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton
		("确定", new DialogInterface.OnClickListener()
		{ 
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mMyApp.mTabHost.changeToLoginView();
			}
		}).create().show();
	}
	
	/**
	 * Unlike the lock and timeout dialogs, this one is not cancelable, so its button is the only
	 * way to dismiss it.
	 */
	public void proc_MSG_DISCONNECT(Message msg)
	{
		new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent()).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton
		("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mMyApp.mTabHost.changeToLoginView();
			}
		}).create().show();
	}
	
	/**
	 * Passes the screen change to each inflated page except the query-transfer page; pages never
	 * opened are skipped.
	 */
	public void onOwnConfigurationChanged(Configuration newConfig)
	{
		if(mView_BanktoStock != null)
			getTradeTransferBase(mView_BanktoStock).proc_EVENT_ScreenChange();
		
		if(mView_StocktoBank != null)
			getTradeTransferBase(mView_StocktoBank).proc_EVENT_ScreenChange();
		
		if(mView_QueryBank != null)
			getTradeTransferBase(mView_QueryBank).proc_EVENT_ScreenChange();
		
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			int orientation = getResources().getConfiguration().orientation;
		}
	}
}
