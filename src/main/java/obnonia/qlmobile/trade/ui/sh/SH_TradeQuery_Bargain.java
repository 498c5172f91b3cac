/*
 * Reuses the history-bargain list with its search row hidden and its own _func_id, and fetches
 * rows with Request_QueryBargain from mStartPos for mRequestNum rows.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 当日成交：历史成交的列表，不带日期条件，请求当日成交(146/3)。
 */
public class SH_TradeQuery_Bargain extends SH_TradeQuery_HisBargain
{
	public static final String TAG = "SH_TradeQuery_Bargain";

	public SH_TradeQuery_Bargain(Context context)
	{
		super(context);
		// Both constructors set this after super, so it replaces any value the parent constructor
		// set.
		_func_id = 10009;
	}

	public SH_TradeQuery_Bargain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_func_id = 10009;
	}

	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		m_search_layout.setVisibility(View.GONE);
	}

	@Override
	public void SendRequest(int position)
	{
		// A true shared flag skips exactly one request and is reset, so the next call goes
		// through.
		if (mMyApp.mTradeNotRequestFlag == true)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		Log.d(TAG, "SendRequest");

		// Any position except 0 empties both lists and restarts from row 0; position 0 keeps the
		// rows already loaded and continues from the current mStartPos.
		if (position != 0)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}

		mLoading = true;
		mListAdapter.showLoading(true);

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryBargain(mStartPos, mRequestNum);
	}
}
