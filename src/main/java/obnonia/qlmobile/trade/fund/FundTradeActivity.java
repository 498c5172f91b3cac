/*
 * Builds a swipeable tab container for fund trading whose tabs come from the [fund] section of
 * trade.cfg. Each entry's menu id is mapped to an activity Intent, and entries without a mapping
 * are left out. On create it registers itself on the shared QLMobile object and shows the first
 * tab. On each resume it opens the trade login popup while the application's login flag is false.
 * The back key asks for confirmation, then closes the trade connection if there is one and ends
 * the whole process.
 */
package obnonia.qlmobile.trade.fund;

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
import obnonia.qlmobile.ui.ScrollableTabActivity;

/**
 * 基金交易AcitivityGroup类
 * 左右滑动Tab(trade.cfg [fund] num, menuN) + 包含各Tab的Intent；第2个Tab为下单(认购/申购/赎回)。
 */
public class FundTradeActivity extends ScrollableTabActivity
{
	private final static String TAG = "FundTradeActivity";
	Context mContext;

	QLMobile mMyApp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		// Kept on the application object so ProductActivity can later call setCurrentTab(1) on
		// this container after a fund is chosen.
		mMyApp.mFundTradeActivity = this;
		// Must run before setContentView, which changeToTabView calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		changeToTabView();

		// Index 0 is the first tab actually added, which may not be menu1 if earlier entries were
		// skipped.
		setCurrentTab(0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume -> isLogin = " + mMyApp.mTradeLoginFlag);
		if(!mMyApp.mTradeLoginFlag)
		{
			// whichPage is set on the application before the login popup opens; login stays
			// pending until the flag turns true.
			QLMobile.whichPage = 1;
			mMyApp.mTabHost.popupTradeLogin(false);
		}
	}

	private void changeToTabView()
	{
		setContentView(R.layout.tradetabhost);

		// Same format as TradeActivity's [main]: menuN = "title,icon,id", fields 1 and 3 used.
		MIniFile iniFile = new MIniFile(mContext, "trade.cfg");
		// A missing section or key gives 0, so no tabs are added.
		int num = iniFile.ReadInt("fund", "num", 0);
		for( int i = 0; i < num; i++ )
		{
			String line = iniFile.ReadString("fund", "menu" + (i+1), "");
			// Empty entries add no tab, and neither do ids that getIntentById does not know. For
			// example, num=4 with menu2 empty gives three tabs, so tab indexes count only the
			// entries that were added.
			if( line.length() > 0 )
			{
				String title = STD.GetValue(line, 1, ',');
				// For example, "下单,x,41" gives the title "下单" and the id 41, which opens
				// OrderPlaceActivity.
				int menuId = STD.GetValueInt(line, 3, ',');
				Intent intent = getIntentById(menuId);
				if( intent != null )
				{
					addTab(title, menuId, 0, intent);
				}
			}
		}

		// The tab strip takes the title height, and the content is pushed down by the same height
		// so that it starts below the strip.
		int height = (int)getResources().getDimension(R.dimen.title_height);
		super.initTab(mMyApp.mViewWidth, height);
		contentViewLayoutParams.topMargin = height;

		setTabStyle(1);
		setTabBKImage(R.drawable.sh_trade_tab_hl, R.drawable.sh_trade_tab_bg);
		setTabBKImage_Left(R.drawable.sh_trade_tab_left_hl, R.drawable.sh_trade_tab_left);
		setTabBKImage_Right(R.drawable.sh_trade_tab_right_hl, R.drawable.sh_trade_tab_right);
		// Runs after all addTab and style calls, so that the tabs are built with their
		// backgrounds.
		commit();
	}

	/**
	 *  获取Activitys
	 */
	private Intent getIntentById(int id)
	{
		// Only ids 41, 42, 45 and 46 have screens. Any other id returns null, and changeToTabView
		// drops that menu entry.
		switch( id )
		{
			case 41:
				return new Intent(this, OrderPlaceActivity.class);
			case 42:
				return new Intent(this, FundKeepActivity.class);
			case 45:
				return new Intent(this, ExchangeActivity.class);
			case 46:
				return new Intent(this, OpenAccountActivity.class);
			default:
				return null;
		}
	}

	@Override
	public boolean onTabChanged( int checkedId, int menuId )
	{
		super.onTabChanged(checkedId, menuId);
		// Cleared on every tab switch, as the HK trade screens also do before their own page
		// switches.
		mMyApp.mTradeNotRequestFlag = false;
		m_LastTabIndex = checkedId;
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ViewTools.changeMetrics(this);
		mMyApp.getScreenSize();
		int height = (int)getResources().getDimension(R.dimen.title_height);
		// The strip width comes from the screen metrics just refreshed by getScreenSize, while the
		// content width uses mViewWidth.
		super.updateTab(mMyApp.mScreenSize.widthPixels, height);
		contentViewLayoutParams.width = mMyApp.mViewWidth;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
					   // finish() alone would close only this activity; System.exit ends the whole
					   // process after the connection is closed.
					   System.exit(0);
				   }
			   })
			   .setNegativeButton("取消", null).show();
			// Consuming the key here stops the default finish, so only the dialog's confirm button
			// closes the app.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
