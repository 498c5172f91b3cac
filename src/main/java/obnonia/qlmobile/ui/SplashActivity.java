/*
 * Shows the splash screen, reads the splash delay and login mode from the bundled qlmobile.cfg,
 * and after the delay either opens LoginActivity2 or sends a login request. The handler drives the
 * rest. A reply with what 100 may first show an update dialog, then starts ReadFileThread to load
 * the stock dictionaries off the main thread. That thread's completion message shows a notice
 * dialog or goes straight to MainTabHost. Codes -1 and 106 only replace the progress text with an
 * error text.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.FileService;
import obnonia.qlmobile.tools.MIniFile;

public class SplashActivity extends BaseActivity
{
	/**
	 * STOPSPLASH is posted with the configured delay; showDialogByThread is sent by ReadFileThread
	 * when loading ends.
	 */
	private static final int STOPSPLASH = 10;
	private static final int showDialogByThread = -10001 ;
	private int mTime;
	private View mProgress;
	private TextView mProgressText;
	/**
	 * Greater than 0 sends the user to LoginActivity2 instead of logging in directly; it comes
	 * from config key login/enable, default 0.
	 */
	private int loginFlag;
	private AlertDialog mUpdateDlg ;
	private AlertDialog mNoticeDlg ;
	/**
	 * Text carried by the what-100 message and shown by showNoticeDlg; an empty string skips the
	 * notice.
	 */
	private String mNoticeMsg ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		mMyApp = (QLMobile) getApplication();
		mContext = this;
		
		mHandler = new MyHandler(this)
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				switch(msg.what )
				{
					case -1:
					case 106:
					{
			        	mProgressText.setText("网络连接异常，请检查网络连接是否开启，或退出重试！");
					}
					break;
					case STOPSPLASH:
					{
						if ( loginFlag > 0 )
						{
							Intent mainIntent = new Intent(SplashActivity.this, LoginActivity2.class);
				            SplashActivity.this.startActivity(mainIntent);
				            SplashActivity.this.finish();
						}
						else
						{
							// The handler is registered as the main handler before the login
							// request is sent.
							mMyApp.setMainHandler(mHandler);
							globalNetProcess.RequestLogin(mMyApp.mNetClass, mMyApp.mLoginData, "", "", mMyApp.passport);
						}
					}
					break;
					case 100:
					{
						mNoticeMsg = (String) msg.obj ;
						// A non-empty update url shows the update dialog, built once and reused;
						// otherwise the dictionaries load at once. Both paths set mLoginFlag.
						if(mMyApp.mUpdateURL.length()>0)
						{
							if( mUpdateDlg == null )
							{
								mUpdateDlg = new AlertDialog.Builder( mContext ).setTitle("版本更新提示").setMessage(mMyApp.mUpdateMSG).setCancelable(false)
										.setPositiveButton("确定", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_uri_browsers = Uri.parse(mMyApp.mUpdateURL);
										intent.setData(content_uri_browsers);
										// Targets the stock browser first; if nothing resolves it,
										// clearing the component lets any app handling VIEW open
										// the url, and then the process exits.
										intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
										if (intent.resolveActivity(getPackageManager()) == null) {
											intent.setComponent(null);
										}
							            startActivity(intent);
							            System.exit(0);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
										// Declining the update continues exactly like the
										// no-update path.
										mProgressText.setText("数据读取中，请稍候……");
										ReadFileThread readThread = new ReadFileThread(mContext);
										readThread.start();
										
									}
								}).create();
							}
							mUpdateDlg.show();
						}
						else {
							mProgressText.setText("数据读取中，请稍候……");
							ReadFileThread readThread = new ReadFileThread(mContext);
							readThread.start();
						}
						mMyApp.mLoginFlag = true ;
					}
					break;
					case showDialogByThread :
					{
						mProgress.setVisibility(View.GONE);
						showNoticeDlg();
					} break ;
				}
				
				super.handleMessage(msg);
			}
		};
		
		MIniFile iniFile = new MIniFile();
		String fileData = iniFile.getFromAssets(mContext, "qlmobile.cfg");
		iniFile.setData(fileData);
		// The delay is in milliseconds for sendMessageDelayed; 0 hides the splash image and posts
		// STOPSPLASH immediately.
		mTime = iniFile.ReadInt("splash", "time", 0);
		loginFlag = iniFile.ReadInt("login", "enable", 0);
		
		if (mTime == 0)
		{
			View view = findViewById(R.id.splash);
			view.setVisibility(View.GONE);
		}
		
		mProgress = findViewById(R.id.progress_bar);
		if( loginFlag > 0 )
		{
			mProgress.setVisibility(View.GONE);
		}
		
		mProgressText = (TextView) findViewById(R.id.progress_text);
		
		Message msg = new Message();
		msg.what = STOPSPLASH ;
		mHandler.sendMessageDelayed(msg, mTime);
	}
	
	/**
	 * 文件读取的线程
	 */
	private class ReadFileThread extends Thread
	{
		/**
		 * Loads markets 1, 2 and 9, plus 3 only when m_hkrights > 0, then notifies the main thread
		 * through mHandler.
		 */
		FileService service;
		public ReadFileThread(Context context)
		{
			service = new FileService(context);
		}
		
		@Override
		public void run()
		{
			
			service.getStockDic((byte) 1, mMyApp.getStockDicByMarket((byte) 1));
			service.getStockDic((byte) 2, mMyApp.getStockDicByMarket((byte) 2));
			service.getStockDic((byte) 9, mMyApp.getStockDicByMarket((byte) 9));
			if(mMyApp.m_hkrights > 0) {
				service.getStockDic((byte) 3, mMyApp.getStockDicByMarket((byte) 3));
			}
			Message msg = new Message();
			msg.what = showDialogByThread ;
			mHandler.sendMessage(msg);		
		}		
	}
	
	private void showNoticeDlg()
	{
		// mNoticeMsg is set in case 100 before this thread starts. A non-empty notice closes the
		// update dialog and waits for OK before opening MainTabHost; an empty one opens it
		// directly.
		String textMsg = mNoticeMsg ;
		if( textMsg.length()> 0)
		{
			if(mUpdateDlg != null) {
				
				mUpdateDlg.dismiss();
			}
			if( mNoticeDlg == null)
			{
				mNoticeDlg = new AlertDialog.Builder(mContext).setTitle("通告").setMessage(textMsg).setCancelable( false )
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(SplashActivity.this, MainTabHost.class);
									SplashActivity.this.startActivity(intent);
									SplashActivity.this.finish();
								}
							}).create();
					
			} else {
				
				// An existing notice dialog is dismissed and shown again with the text it was
				// first built with.
				mNoticeDlg.dismiss();
			}
			mNoticeDlg.show();
			
		} else {
			
			Intent intent = new Intent(this, MainTabHost.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bUsed = false ;
		// Back asks for confirmation: OK saves app data, finishes and exits the process, and
		// cancel just closes the dialog. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this).setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
						public void onClick(DialogInterface dialog, int which)
						{
							mMyApp.doSave();
							finish();
							System.exit(0);
						}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				}).show();
			bUsed = true;
		} else {
		
			bUsed = super.onKeyDown(keyCode, event);
		}
		return bUsed;
	}
}
