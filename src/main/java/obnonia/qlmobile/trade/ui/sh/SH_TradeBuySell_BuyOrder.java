/*
 * Buy-order screen layout that reuses the send-order base and, whenever its window becomes
 * visible, splits the screen width between the order form and the stock board in a 2:1 ratio.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.csco.R;

public class SH_TradeBuySell_BuyOrder extends SH_TradeBuySell_SendOrder_Base
{
	public static final String TAG = "SH_Buy";
	
	
	
	
	

	public SH_TradeBuySell_BuyOrder(Context context)
	{
		super(context);
	}
	
	public SH_TradeBuySell_BuyOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		Log.d(TAG, "onFinishInflate");
		
		// Listeners are set before super.onFinishInflate runs.
		initCtrlsListener();
		
		super.onFinishInflate();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		Log.d(TAG, "onWindowVisibilityChanged->visibility = " + visibility);
		
		if (visibility == View.VISIBLE)
		{
			// For a 1280 px wide screen, (1280 - 18) / 3 = 420, so the order form gets 840 px and
			// the board 420 px.
			int width = (mMyApp.mScreenSize.widthPixels - 16 - 2) / 3;
			Log.d(TAG, "onWindowVisibilityChanged->width = " + width);
			
			View view;
			ViewGroup.LayoutParams params;
			
			view = (View)findViewById(R.id.Buy_Order);
			params = view.getLayoutParams();
			params.width = width * 2;
			view.setLayoutParams(params);
			
			view = (View)mStockBoard;
			params = view.getLayoutParams();
			params.width = width;
			view.setLayoutParams(params);
		}
	}
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		
		// Replaces whatever the base assigned to the back-button listener with one that does
		// nothing.
		mBtnBackListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		};
	}
	
	public void updateAllData()
	{
	}
}
