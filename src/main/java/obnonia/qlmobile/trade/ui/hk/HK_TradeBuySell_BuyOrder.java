/*
 * Buy-order form on top of the order-sending base. When inflation finishes, it installs the base
 * listeners and then replaces the back-button listener. When the form was opened from the modify
 * screen (flag 3), back returns to the modify view and re-sends its request.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HK_TradeBuySell_BuyOrder extends HK_TradeBuySell_SendOrder_Base {

	public static final String TAG = "HK_Buy";

	public HK_TradeBuySell_BuyOrder(Context context) {
		super(context);
	}

	public HK_TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		Log.d(TAG, "onFinishInflate");

		// Listeners are set up before the superclass finishes inflation.
		initCtrlsListener();

		super.onFinishInflate();
	}

	@Override
	protected void initCtrlsListener() {

		super.initCtrlsListener();

		mBtnBackListener = new OnClickListener() {

			public void onClick(View v) {
				// Back does nothing for any other origin flag.
				if (m_BuySell_FromWhere_flag == 3) {
					Log.d(TAG, "--->Modify");
					// 从修改返回到修改
					mMyApp.mHK_TradeBuySellActivity.mViewType_Modify = 3;

					mMyApp.mHK_TradeBuySellActivity.ChangeViewAnimation(
							mMyApp.mHK_TradeBuySellActivity.mViewType_Modify,
							mMyApp.mHK_TradeBuySellActivity.m_view_Modify);

					mMyApp.mTradeNotRequestFlag = false;

					mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify
							.sendRequest();
				}
			}

		};
	}

	public void updateAllData() {

	}
}
