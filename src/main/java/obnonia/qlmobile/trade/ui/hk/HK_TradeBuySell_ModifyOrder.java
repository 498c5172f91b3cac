/*
 * Lists issued orders that can be modified. When one is tapped, it passes that order's detail and
 * extended data to the buy or sell form of the buy/sell activity and flips to that form. The form
 * is marked with origin flag 3, which the sell form's back button reads to return to this list.
 * The item listener from the parent setup is replaced with one that opens these forms.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class HK_TradeBuySell_ModifyOrder extends HK_TradeBuySell_CancelOrder
{
	public static final String TAG = "Modify";
	
	public HK_TradeBuySell_ModifyOrder(Context context) {
		super(context);
	}
	
	public HK_TradeBuySell_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		Log.d(TAG, "onFinishInflate");
		// The parent's inflate handling runs first. Controls are then set up, and listeners after
		// them, because initCtrlsListener attaches to mListView.
		super.onFinishInflate();
		initCtrls();
		initCtrlsListener();
	}
	
	@Override
	protected void initCtrlsListener()
	{
		// The parent's listeners are built first. mListItemClickListener is then overwritten and
		// set on mListView, so a tap opens a modify form.
		super.initCtrlsListener();
		
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mListDetailDatas and mListExtendDatas are read at the same index. A position at
				// or past mListDatas.size() is ignored.
				if (position < mListDatas.size()) {
					// The order type of the tapped row decides the form: 2 opens the sell form and
					// 1 opens the buy form.
					m_BuySell_flag = getSendOrderTypeOfCurrentItem(position);

					if (m_BuySell_flag == 2) { // Sell
						Log.d(TAG, "--->Sell");
						// Origin flag 3 makes the sell form's back handler return to the modify
						// list and resend its request.
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Sell.m_BuySell_FromWhere_flag = 3;
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Sell.mListDetailData = mListDetailDatas.get(position);
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Sell.mListExtendData = mListExtendDatas.get(position);
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Sell.initFromModifyOrder();
						// The sell form uses view type 6 and the buy form uses 5; the same number
						// is stored and passed to ChangeViewAnimation.
						mMyApp.mHK_TradeBuySellActivity.mViewType_Modify = 6;
						mMyApp.mHK_TradeBuySellActivity.ChangeViewAnimation(6, mMyApp.mHK_TradeBuySellActivity.m_view_Modify_Sell);
					}
					else if (m_BuySell_flag == 1) { // Buy
						Log.d(TAG, "--->Buy");
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Buy.m_BuySell_FromWhere_flag = 3;
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Buy.mListDetailData = mListDetailDatas.get(position);
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Buy.mListExtendData = mListExtendDatas.get(position);
						mMyApp.mHK_TradeBuySellActivity.m_Layout_Modify_Buy.initFromModifyOrder();
						mMyApp.mHK_TradeBuySellActivity.mViewType_Modify = 5;
						mMyApp.mHK_TradeBuySellActivity.ChangeViewAnimation(5, mMyApp.mHK_TradeBuySellActivity.m_view_Modify_Buy);
					}
					else {
						// Any other order type only logs, and the current view stays as it is.
						Log.e(TAG, "m_BuySell_flag error!");
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	@Override
	public void updateAllData() {
		// No data is reloaded here; the call only shows a short toast.
		Toast.makeText(mContext, "Modify->updateAllData!", Toast.LENGTH_SHORT).show();
	}
}
