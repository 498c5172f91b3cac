/*
 * Quick buy-order page that keeps the order behaviour of SH_TradeBuySell_SendOrder_Base but
 * installs a back-button listener that does nothing. Listeners are set up in onFinishInflate
 * before the base class finishes inflating.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SH_TradeQuick_BuyOrder extends SH_TradeBuySell_SendOrder_Base
{
	public static final String TAG="SH_Quick_Buy";
	
	public SH_TradeQuick_BuyOrder(Context context) 
	{
		super(context);
	}
	
	public SH_TradeQuick_BuyOrder(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
	    Log.d(TAG, "onFinishInflate");
	    
	    initCtrlsListener();
	    
	    super.onFinishInflate();
	}
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		
		// Assigned after the base setup, so it replaces any back listener the base class created.
		mBtnBackListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        };
	}
	
    public void updateAllData()
    {
    }

}
