/*
 * Base layout for the trade buy/sell screens. It holds the shared progress dialog, the password
 * confirm dialog and a set of dialog fields, and it reacts to error, timeout, lock and disconnect
 * messages. The confirm dialog hands the entered password to procConfirmPassword once it closes
 * after the confirm button is pressed. Each message handler resets the UI and closes every dialog
 * before prompting through the tab host. The QLMobile application object supplies the activity,
 * tab host and login flags that these methods read and change.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeBuySell_Base extends RelativeLayout
{
	public static final String TAG = "SH_TradeBuySell_Base";


	public static final String ERR_TRADE_PASSWORD_UNCORRECT = "委托密码有误";


	//交易密码确认对话框是否点击了确定
	protected boolean mSubmit = false;
	
	QLMobile mMyApp;
	Context mContext;
	
	
	/**
	 * Values 41 and 42 make the timeout, lock and disconnect handlers take their own path instead
	 * of switching to the login view.
	 */
	public int mViewType = 1;				 // 页面类型
	
	boolean mLoading;
	
//	current stock
	tagLocalStockData mStockData;
	/**
	 * Read with mStockData by proc_MSG_LOCK, and both must be non-null for the quick-trade login
	 * to open.
	 */
	String mPrice;
	
	
//	common ui
	ProgressDialog mProgress;
	


	
//	交易密码确认对话框
	Dialog m_dlg_confirm;					

	/**
	 * These five dialogs and m_dlg_confirm are closed together by closeAllDlg.
	 */
	Dialog m_dlg_1;
	Dialog m_dlg_2;
	Dialog m_dlg_3;
	Dialog m_dlg_4;
	Dialog m_dlg_5;

	
//	adapter
	TradeListAdapter mListAdapter;
	
	
	
	public SH_TradeBuySell_Base(Context context)
	{
		super(context);
		// The application context must be a QLMobile, or this cast throws.
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
	}

	public SH_TradeBuySell_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
	}
	



	protected void showProgress()
	{
		// Any dialog still showing is closed first, so only one progress dialog is tracked at a
		// time.
		if (mProgress != null && mProgress.isShowing())
		{
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
		
		// With no buy/sell activity, no dialog is shown and mProgress stays null; otherwise the
		// dialog is indeterminate, cancelable and hosted by the activity's parent.
		if (mMyApp.mSH_TradeBuySellActivity != null)
		{
			mProgress = ProgressDialog.show(
					mMyApp.mSH_TradeBuySellActivity.getParent(),
					"",
					"请稍侯……",
					true,
					true);
		}
	}
	
	protected void closeProgress()
	{
		// A null mProgress makes this a no-op, and clearing the field lets showProgress start
		// fresh.
		if (mProgress != null)
		{
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	
	
	
	
//	交易密码
	protected void showTradeConfirmDlg()
	{
		// Any earlier confirm dialog is closed before a new one replaces the field.
		closeDlg(m_dlg_confirm);
		
		LayoutInflater factory = LayoutInflater.from(mMyApp.mSH_TradeBuySellActivity.getParent());
		final View textEntryView = factory.inflate(R.layout.trade_confirm_dlg, null);
		
		String strPrompt = new String();
		strPrompt = "您的 "+ mMyApp.mTradeUser + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView tvPrompt = (TextView)textEntryView.findViewById(R.id.txt_prompt);
		tvPrompt.setText(strPrompt);
				
		m_dlg_confirm = new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle("输入交易密码")
			.setView(textEntryView)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {		
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// This only marks the submission; the password is read in the dismiss
							// listener, which runs after the dialog closes.
							mSubmit = true;
							
							Log.d("TradeBuySell_Base", "showTradeConfirmDlg-> PasswordFirstPopup = "+ "false");
							mMyApp.mTradePasswordFirstPopup = false;
						}
					}
			)
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{		
						public void onClick(DialogInterface dialog, int whichButton)
						{
	                    }
					}
			)
			.create();
			
		m_dlg_confirm.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				// If the activity isn't finishing, mSubmit is cleared and procConfirmPassword
				// checks the dialog's view, and a false result shows the same dialog again.
				if (mSubmit == true)
				{
					if (!mMyApp.mSH_TradeBuySellActivity.isFinishing())
					{
						mSubmit = false;
						if (!procConfirmPassword(textEntryView))
						{
							((Dialog)dialog).show();
						}
					}
				}
			}
		});
			
		m_dlg_confirm.show();
	}
	
	protected boolean procConfirmPassword(View view)
	{
		// The default result is false, which makes the dismiss listener reopen the confirm dialog;
		// an override returns true to accept the password.
		return false;
	}

	
	
	protected void closeAllDlg()
	{
		Log.d("trade", "closeAllDlg");
		closeDlg(m_dlg_1);
		closeDlg(m_dlg_2);
		closeDlg(m_dlg_3);
		closeDlg(m_dlg_4);
		closeDlg(m_dlg_5);
		
		closeDlg(m_dlg_confirm);
	}
	
	protected void closeDlg(Dialog dlg)
	{
		// Null or hidden dialogs are skipped, and cancel runs before dismiss so a cancel listener
		// fires too.
		if (dlg != null && dlg.isShowing())
		{
			dlg.cancel();
			dlg.dismiss();
		}
	}



	
	public void refreshUI(boolean isReady)
	{
		// Only the not-ready case does work: it clears the loading flag, the progress dialog and
		// the adapter's loading indicator, and true is ignored.
		if (!isReady)
		{
			if (mLoading)
				mLoading = false;
			closeProgress();
			if (mListAdapter != null)
				mListAdapter.showLoading(false);
		}			
	}
	
	
	protected void proc_MSG_RET_ERROR(Message msg)
	{
        Log.d("SH_TradeBuySell_Base", "proc_MSG_RET_ERROR");
		refreshUI(false);
		closeAllDlg();
		
		// msg.obj must be a String; an empty string still resets the UI but shows no prompt.
		String err = (String)msg.obj;
		if (err.length() > 0)
		{
			MsgPrompt.showMsg(mMyApp.mTabHost, "提示", err);
		}
	}
	
	protected void proc_MSG_TIMEOUT(Message msg)
	{
		Log.d("SH_TradeBuySell_Base", "proc_MSG_TIMEOUT");
		// Nothing is done unless the user is logged in to trading.
		if (mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			closeAllDlg();

			if (!mMyApp.mTabHost.IsInOtherTabNotTrade())	//当前就在交易界面可以处理
			{
				new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Views 41 and 42 only clear the login flags and stay on the screen, while
						// all others switch the tab host to the login view.
						if (mViewType == 41 || mViewType == 42)
						{
							mMyApp.mTradeLoginFlag = false;
							mMyApp.mTradeLoginIsReady = false;
						}else {
							mMyApp.mTabHost.changeToLoginView();
						}
					}
				}
				)
				.create().show();
			}
		}
	}
	
	protected void proc_MSG_LOCK(Message msg)
	{
		Log.d("SH_TradeBuySell_Base", "proc_MSG_LOCK");
		
		if (mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			closeAllDlg();
			
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade())	//当前就在交易界面可以处理
			{
				new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (mViewType == 41 || mViewType == 42)
						{
							// whichPage is reset to 0 before the quick-trade login opens with the
							// current stock and price; if either is null, the button does nothing.
							if(mStockData!=null&&mPrice!=null )/*单笔买入卖出，锁定需要跳转到快捷交易的登陆界面*/
							{
								QLMobile.whichPage =0;
								mMyApp.mTabHost.popupTradeLogin_QuickTrade(mViewType,mStockData,mPrice);
							}
						}else {
							mMyApp.mTabHost.changeToLoginView();
						}
					}
				}
				)
				.create().show();
			}
		}
	}

	/**
	 * 断网时触发
	 */
	protected void proc_MSG_DISCONNECT(Message msg)
	{
		Log.d("SH_TradeBuySell_Base", "proc_MSG_DISCONNECT");
		if (mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			closeAllDlg();
			
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade())	//当前就在交易界面可以处理
			{
				// The alert is not cancelable, so closing it goes through the button handler.
				new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (mViewType == 41 || mViewType == 42)
						{
							mMyApp.mTradeLoginFlag = false;
							mMyApp.mTradeLoginIsReady = false;
						}else {
							mMyApp.mTabHost.changeToLoginView();
						}
					}
				}
				)
				.create().show();
			}
		}
	}
}
