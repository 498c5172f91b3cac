/*
 * A sell order form that splits the screen width with its stock board each time its window becomes
 * visible. Its back button goes to whichever screen opened it, chosen by m_BuySell_FromWhere_flag.
 * Flag 11 returns to the holdings stock list in HK_TradeKeepActivity and reloads it. Flag 3
 * returns to the modify list of the buy/sell activity and resends that list's request. Any other
 * flag value makes Back do nothing.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.csco.R;

public class HK_TradeBuySell_SellOrder extends HK_TradeBuySell_SendOrder_Base
{
	public static final String TAG = "HK_Sell";
	
	public HK_TradeBuySell_SellOrder(Context context) {
		super(context);
	}
	
	public HK_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		Log.d(TAG, "onFinishInflate");
		// The back listener is built before the parent's inflate handling runs.
		initCtrlsListener();
		super.onFinishInflate();
	}
	
	/**
	 * Empty: a refresh request has no effect on this form.
	 */
	public void updateAllData() {
		
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.d(TAG, "onWindowVisibilityChanged->visibility = "+visibility);
		
		if (View.VISIBLE == visibility) { // View.VISIBLE = 0
			// The screen width, less 18 pixels, is split into thirds with integer division. For
			// example, 1280 gives (1280-16-2)/3 = 420, so the order panel gets 840 and the stock
			// board gets 420.
			int width = (mMyApp.mScreenSize.widthPixels-16-2)/3;
			Log.d(TAG, "onWindowVisibilityChanged->width = "+width);
	        // order panel takes two thirds of the width
	        View view = findViewById(R.id.Sell_Order);
	        ViewGroup.LayoutParams param2 = view.getLayoutParams();
	        param2.width = width * 2;
	        view.setLayoutParams(param2);

	        // stock board takes the remaining third
	        view = mStockBoard;
	        param2 = view.getLayoutParams();
	        param2.width = width;
	        view.setLayoutParams(param2);
		}
    }
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		// mBtnBackListener is reassigned after the parent's setup, so this version decides where
		// Back leads.
		mBtnBackListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_BuySell_FromWhere_flag == 11) // Back to Tab_STOCK
				{
					Log.d(TAG, "--->Keep Stock");
					// 11 is the value of HK_TradeKeepActivity.VIEW_STOCK. mViewType_Stock is reset
					// so the stock tab shows the list again, and SendRequest(0) reloads it.
					mMyApp.mHK_TradeKeepActivity.mViewType_Stock = HK_TradeKeepActivity.VIEW_STOCK;
					mMyApp.mHK_TradeKeepActivity.ChangeViewAnimation(HK_TradeKeepActivity.VIEW_STOCK, mMyApp.mHK_TradeKeepActivity.m_view_Stock);
					mMyApp.mHK_TradeKeepActivity.m_view_Stock.SendRequest(0);
				}
				else if (m_BuySell_FromWhere_flag == 3) // Back to ISSUED-TAB
				{
					Log.d(TAG, "--->Modify");
					// The modify list is view type 3, the value the modify form's origin flag also
					// uses.
					mMyApp.mHK_TradeBuySellActivity.mViewType_Modify = 3;
					mMyApp.mHK_TradeBuySellActivity.ChangeViewAnimation(3, mMyApp.mHK_TradeBuySellActivity.m_view_Modify);
					// This is cleared before the request. HK_TradeKeepActivity.onResume skips one
					// refresh while the flag is true, so clearing it keeps later refreshes from
					// being skipped.
					mMyApp.mTradeNotRequestFlag = false;
					mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify.sendRequest();
				}
			}	
		};
	}
}
