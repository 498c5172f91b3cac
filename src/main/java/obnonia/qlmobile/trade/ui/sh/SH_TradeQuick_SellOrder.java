/*
 * Quick sell-order page with the order behaviour of SH_TradeBuySell_SendOrder_Base and a
 * back-button listener that does nothing. onFinishInflate sets the listeners before handing over
 * to the base class.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SH_TradeQuick_SellOrder extends SH_TradeBuySell_SendOrder_Base
{
	public static final String TAG="SH_Quick_Sell";
	
	public SH_TradeQuick_SellOrder(Context context) 
	{
		super(context);
	}
	
	public SH_TradeQuick_SellOrder(Context context, AttributeSet attrs) 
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
		
		// Runs after super.initCtrlsListener, so this empty listener overrides any back listener
		// set there.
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
