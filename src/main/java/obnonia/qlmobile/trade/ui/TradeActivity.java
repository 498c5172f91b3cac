/*
 * Builds the tabbed trading screen. onCreate registers this activity on the application and reads
 * the menu entries from trade.cfg. It maps each entry's menu id to an activity intent, adds one
 * tab per intent, and then styles and commits the tab bar. Tab switches record the last tab index
 * so that a settings tab can open a separate preference screen and snap back. Configuration
 * changes resize the tab bar and are forwarded to the child trade activities the application
 * holds. The back key asks whether to exit, and on confirmation it closes the trade connection and
 * ends the process.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeSanBanActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.ScrollableTabActivity;

/**
 * 交易AcitivityGroup类
 * 左右滑动Tab + 包含各Tab的Intent
 */
public class TradeActivity extends ScrollableTabActivity
{
	private final static String TAG = "TradeActivity";
	Context mContext;
	
	QLMobile mMyApp;
	
	/**
	 * 0 selects the in-tab TradeSettingActivity and 1 the separately started
	 * TradeSettingPreference, for menu ids 24 and 34.
	 */
	private int mSetting_Style = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		// Stored on the application so other code can reach this tab group.
		mMyApp.mTradeActivity = this;
		// Must come before setContentView, which changeToTabView calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		changeToTabView();

		// Opens on the first tab that was added.
		setCurrentTab(0);
	}

	@Override
	protected void onDestroy()	
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume -> isLogin = " + mMyApp.mTradeLoginFlag);
        // Returning to this screen without a trade login sends the user to the login view.
        if(!mMyApp.mTradeLoginFlag)
        {
        	mMyApp.mTabHost.changeToLoginView();	
        }
	}
	
	private void changeToTabView()
	{
		setContentView(R.layout.tradetabhost);
	
		// Config layout: section "main" holds "num" and entries "menu1" to "menuN". For example,
		// num=3 reads menu1, menu2 and menu3.
		MIniFile iniFile = new MIniFile(mContext, "trade.cfg");	
		int num = iniFile.ReadInt("main", "num", 0);	
		for( int i = 0; i < num; i++ )
		{
			String key = "menu" + (i+1);
			String line = iniFile.ReadString("main", key, "");
			// Empty entries are skipped.
			if( line.length() > 0 )
			{
				// The title and menu id come from fields 1 and 3 of the comma-separated entry, as
				// STD indexes them.
				String title = STD.GetValue(line, 1, ',');
				int menuId = STD.GetValueInt(line, 3, ',');
				Intent intent = getIntentById(menuId);
				// Ids that getIntentById does not know yield null and get no tab.
				if( intent != null )
				{
					addTab(title, menuId, 0, intent);
				}
			}
		}
		
		// This is read after the loop above, so the settings tabs were built while the field still
		// held its initial 0.
		mSetting_Style = iniFile.ReadInt("main", "setting_ui", 0);
		
		int height = (int)getResources().getDimension(R.dimen.title_height);
		super.initTab(mMyApp.mViewWidth, height);
		// The content area starts below the tab bar, which is one title height tall.
		contentViewLayoutParams.topMargin = height;
				
		setTabStyle(1);
		setTabBKImage(R.drawable.sh_trade_tab_hl, R.drawable.sh_trade_tab_bg);
		setTabBKImage_Left(R.drawable.sh_trade_tab_left_hl, R.drawable.sh_trade_tab_left);
		setTabBKImage_Right(R.drawable.sh_trade_tab_right_hl, R.drawable.sh_trade_tab_right);
		// The tab images and style are set before commit.
		commit();
	}

	/**
	 *  获取Activitys
	 */
	private Intent getIntentById(int id)
	{
		// Stays null for unknown ids and for a settings id whose style is neither 0 nor 1.
		Intent intent = null;

		switch( id )
		{
			case 21:
				intent = new Intent(this, HK_TradeBuySellActivity.class);
				break;
			case 22:
				intent = new Intent(this, HK_TradeKeepActivity.class);
				break;
			case 23:
				intent = new Intent(this, HK_TradeQueryActivity.class);
				break;
			case 31:
				intent = new Intent(this, SH_TradeBuySellActivity.class);
				break;
			case 32:
				intent = new Intent(this, SH_TradeKeepActivity.class);
				break;
			case 33:
				intent = new Intent(this, SH_TradeQueryActivity.class);
				break;
			case 35:
				intent = new Intent(this, SH_TradeTransferActivity.class);
				break;
			case 36:
				intent = new Intent(this, SH_TradeSanBanActivity.class);
				break;
			case 24:
			// Both settings ids fall through to default, which only breaks.
			case 34:
			{
				if( mSetting_Style == 0 )
				{
					intent = new Intent(this, TradeSettingActivity.class);
				}
				else
				if( mSetting_Style == 1 )
				{
					intent = new Intent(this, TradeSettingPreference.class);
				}
			}
			default:
				break;
		}
		return intent;
	}

	@Override
	public boolean onTabChanged( int checkedId, int menuId )
	{
		super.onTabChanged(checkedId, menuId);
		// Each tab switch clears the flag that TradeDetailActivity sets to true when it closes.
		mMyApp.mTradeNotRequestFlag = false;
		if( menuId == 24 || 
			menuId == 34 )
		{
			if( mSetting_Style == 1 )
			{
				Intent it = new Intent(this, TradeSettingPreference.class);
				startActivity(it);
				// The preference screen runs as its own activity, so the bar returns to the
				// previous tab. Returning false reports the switch as refused.
				setCurrentTab(m_LastTabIndex);
				return false;
			}
			else
			{
				// The settings tab counts as a normal tab only in style 0.
				m_LastTabIndex = checkedId;
			}
		}
		else
		{
			m_LastTabIndex = checkedId;
		}
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ViewTools.changeMetrics(this);
		Log.d(TAG, "----- onConfigurationChanged -----" + m_LastTabIndex);
		mMyApp.getScreenSize();
		int height = (int)getResources().getDimension(R.dimen.title_height);
		Log.d(TAG, "Screen width = " + mMyApp.mScreenSize.widthPixels);
		Log.d(TAG, "View width = " + mMyApp.mViewWidth);
		// The tab bar is sized to the full screen width, while the content area below uses the
		// application's view width.
		super.updateTab(mMyApp.mScreenSize.widthPixels, height);		
		contentViewLayoutParams.width = mMyApp.mViewWidth;

		// bHS chooses which children get the change: the HK buy/sell and holdings screens when
		// false, and the SH buy/sell, holdings and transfer screens when true. Only children that
		// exist receive it.
		if( !QLMobile.bHS)
		{
			if( mMyApp.mHK_TradeBuySellActivity != null )
				mMyApp.mHK_TradeBuySellActivity.onOwnConfigurationChanged(newConfig);
			if( mMyApp.mHK_TradeKeepActivity != null )
				mMyApp.mHK_TradeKeepActivity.onOwnConfigurationChanged(newConfig);
		}
		else
		{
			if( mMyApp.mSH_TradeBuySellActivity != null )
				mMyApp.mSH_TradeBuySellActivity.onOwnConfigurationChanged(newConfig);
			if( mMyApp.mSH_TradeKeepActivity != null )
				mMyApp.mSH_TradeKeepActivity.onOwnConfigurationChanged(newConfig);
			if( mMyApp.mSH_TradeTransferActivity != null )
				mMyApp.mSH_TradeTransferActivity.onOwnConfigurationChanged(newConfig);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{			
			new AlertDialog.Builder(this)
			   .setTitle(R.string.prompt_exit)
			   .setIcon(android.R.drawable.ic_menu_help)
		       .setCancelable(false)         
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() 
			   {
				   public void onClick(DialogInterface dialog, int whichButton) 
				   {
				       if(mMyApp.mTradeNet != null)
				       {
				    	   mMyApp.mTradeNet.closeConnect();
				       }
				       finish();  
				       // finish() alone would leave the process running; System.exit ends it after
				       // the connection is closed.
				       System.exit(0);                     
				   }
			   })
			   .setNegativeButton("取消", new DialogInterface.OnClickListener() 
			   {	
				   public void onClick(DialogInterface dialog, int whichButton) 
				   {
					//用户按“取消”按钮退出提示对话框 
				   }
			   }).show();			
			// The back key is consumed whichever button the user picks later.
			ret = true;
		}else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	public void Back()
	{
		// Returns to the tab recorded by the last accepted tab switch.
		setCurrentTab(m_LastTabIndex);
	}
}
