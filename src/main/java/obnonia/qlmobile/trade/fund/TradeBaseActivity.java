/*
 * Base activity for the trade screens. onCreate sets up the display metrics and caches the
 * application object, the parent activity as the context for every dialog here, and the resources.
 * Subclasses wrap their work in the single progress dialog. They pass handler messages to the
 * prompt methods. The timeout, lock and disconnect prompts send the user back to the login view
 * through the application's tab host, but only when the tab host does not report being in another,
 * non-trade tab. showAlertDialog calls the doThing hook after the user confirms, so subclasses can
 * override doThing to act then.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 交易界面Activity基类
 * 
 */
public class TradeBaseActivity extends Activity
{
	// 程序的Context
	public QLMobile mMyApp;	
	public Context mContext;
	public MyHandler mHandler;
	public Resources resources;	
	/**
	 * The one progress dialog; it is null whenever none has been created since the last
	 * closeProgress.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewTools.changeMetrics(this);
		mMyApp = (QLMobile) getApplication();
		
		// getParent() returns the enclosing activity when this one is embedded in an activity
		// group, and every dialog and prompt below is built on it.
		mContext = getParent();
		resources = getResources();
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ViewTools.changeMetrics(mContext);
		mMyApp.getScreenSize();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Progress对话框
	//////////////////////////////////////////////////////////////////////////////
	public void showProgress()
	{
		// A second call while a dialog exists does nothing, so at most one spinner is ever created
		// at a time.
		if(dialog == null)
		{            
            dialog = new Dialog(mContext,R.style.Theme_TransparentDialog);
            dialog.setContentView(new ProgressBar(mContext));            
            // The user can dismiss the spinner with back or a touch outside it, but the field
            // stays set until closeProgress runs.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
		}
	}
	
	public void closeProgress()
	{
		if(dialog != null)
		{
			dialog.cancel();
			// Clearing the field lets the next showProgress build a new dialog.
			dialog = null;
		}
	}
	
	public boolean isShowing()
	{
		// Returns false when no dialog exists; otherwise it returns the dialog's own visibility.
		return (dialog != null) ? dialog.isShowing() : false;
	}
	
	public void procError( Message msg )
	{
		// msg.obj must hold a String; an empty string shows no prompt.
		String err = (String)msg.obj;
		if( err.length() > 0 )
		{
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}
	
	public void procReLogin( Message msg )
	{	
		String tMsg = (String)msg.obj;
		// The prompt cannot be cancelled, and its OK button only closes it.
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(tMsg).setCancelable(false)
		.setPositiveButton("确定",	new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int whichButton) 
			{}
		}).show();
	}
	
	public void procTimeout( Message msg )
	{
		// The timeout prompt is skipped while the tab host reports another, non-trade tab.
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)		
			.setPositiveButton("确定",	new DialogInterface.OnClickListener()
		       {
		           public void onClick(DialogInterface dialog,int whichButton) 
		           {              	    
		        	   mMyApp.mTabHost.changeToLoginView();
		           }
		       }).create().show();
		}
	}
	
	public void proc_MSG_LOCK( Message msg )
	{
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)		
			.setPositiveButton("确定",	new DialogInterface.OnClickListener()
		       {
		           public void onClick(DialogInterface dialog,int whichButton) 
		           {              	    
		        	   mMyApp.mTabHost.changeToLoginView();
		           }
		       }).create().show();
		}
	}
	
	public void proc_MSG_DISCONNECT( Message msg )
	{
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			// When the current tab's menu id is anything but 6, no dialog appears. The flag is set
			// on the application instead, for other code to act on later.
			if(mMyApp.mTabHost.getCurrentTabByMenuId() != 6) 		
			{
				mMyApp.mTradeBacktoLogin = true;
			} else {
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)	
		        .setCancelable(false)
				.setPositiveButton("确定",	new DialogInterface.OnClickListener()
			       {
			           public void onClick(DialogInterface dialog,int whichButton) 
			           {              	    
			        	   mMyApp.mTabHost.changeToLoginView();
			           }
			       }).create().show();
			}
		}			
	}

	public void showAlertDialog(String title, String content)
	{
		AlertDialog dialog = new AlertDialog.Builder(mContext).
				setTitle(title).
				setMessage(content).
				setCancelable(false).
				setPositiveButton("确定",	new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				// The dialog is closed before the hook runs, so an override can open its own
				// dialogs.
				doThing();
			}}).create();
		dialog.show();
	}
	
	public void doThing()
	{
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{			
		// Every key is reported as unhandled, and the base Activity key handling is skipped.
		return false;
	}
}
