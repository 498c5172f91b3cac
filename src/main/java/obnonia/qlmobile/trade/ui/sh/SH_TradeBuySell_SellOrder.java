/*
 * Sell-order panel built on the send-order base. Whenever its window becomes visible, it splits
 * the width 2:1 between the order panel and the stock board. It also replaces the back-button
 * listener, so that a sale started from holdings returns the holdings activity to its stock view
 * and reloads it from the start.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.csco.R;

public class SH_TradeBuySell_SellOrder extends SH_TradeBuySell_SendOrder_Base
{
	public static final String TAG = "SH_Sell";
	
	public SH_TradeBuySell_SellOrder(Context context)
	{
		super(context);
	}

	public SH_TradeBuySell_SellOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() 
	{
		Log.d(TAG, "onFinishInflate");
		// The listener is replaced before super.onFinishInflate runs, so the base class's inflate
		// step already sees the overriding back listener.
		initCtrlsListener();
		super.onFinishInflate();
	}
	
	public void updateAllData()
	{
		
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		super.onWindowVisibilityChanged(visibility);

		Log.d(TAG, "onWindowVisibilityChanged->visibility = "+visibility);
		// order panel takes two thirds of the width, the stock board one third
		if ( visibility == VISIBLE )
		{
			int width = 0 ;
			// 16 and 2 pixels come off before the split into thirds; on a 1280-pixel screen, (1280
			// - 18) / 3 = 420, so the order panel gets 840 and the board 420.
			width = (mMyApp.mScreenSize.widthPixels - 16 - 2)/3;

			Log.d(TAG, "onWindowVisibilityChanged->width = "+width);
	
			View view = findViewById(R.id.Sell_Order);
			ViewGroup.LayoutParams params =view.getLayoutParams();
			params.width = 2 * width;
			view.setLayoutParams(params);
	
			view = mStockBoard;
			params =view.getLayoutParams();
			params.width = width;
			view.setLayoutParams(params);
		}
	}
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		mBtnBackListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The back button acts only for a sale started from holdings; otherwise the click
				// does nothing.
				if( mIsSellFromStock )
				{
					Log.d(TAG, "--->Keep Stock");
					mMyApp.mSH_TradeKeepActivity.mViewType_Stock = 11;
					mMyApp.mSH_TradeKeepActivity.ChangeViewAnimation(mMyApp.mSH_TradeKeepActivity.mViewType_Stock, mMyApp.mSH_TradeKeepActivity.mLayout);
					
					// The shared network handler is pointed at the holdings activity before its
					// stock view requests from position 0, so the reply goes there and not to this
					// panel.
					mMyApp.mTradeNet.setMainHandler(mMyApp.mSH_TradeKeepActivity.getHandler());
					mMyApp.mSH_TradeKeepActivity.m_view_Stock.SendRequest(0);
					mMyApp.mSH_TradeKeepActivity.m_view_Stock.refreshUI(false);
				}
			}
		};
	
	}
}
