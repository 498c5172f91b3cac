/*
 * Drives the page that moves money from a bank account into the securities account, with function
 * id 10024. initCtrls builds a loading list and header columns of equal width. SendRequest submits
 * a transfer from the selected bank entry, the entered amount and both passwords, then
 * loadListData copies the returned records from mdbf into detail maps and display rows placed at
 * mStartPos.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeTransfer_BanktoStock extends SH_TradeTransfer_Base
{
	public static final String TAG = "SH_TradeTransfer_BanktoStock";
	
	/**
	 * Both constructors set the same function id; the (Context, AttributeSet) form is the one
	 * layout inflation uses.
	 */
	public SH_TradeTransfer_BanktoStock(Context context)
	{
		super(context);
		
		_func_id = 10024;
	}
	
	public SH_TradeTransfer_BanktoStock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_func_id = 10024;
	}
	
	// =============================================================================================================================
    // UI
	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
		// The list shows a loading state until loadListData replaces it with rows or with the
		// empty-list view.
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null);
		mListAdapter.showLoading(true);
		
		// Header width is the view width split evenly with integer division: 480 px over 4 heads
		// gives 120 px each. headIDs needs at least as many entries as heads.
		int nColItems = heads.length;
		int width = mMyApp.mViewWidth / nColItems;
		Log.d(TAG, "=========screenwidth="+mMyApp.mViewWidth+", width="+width);
		
		TextView headText = null;
		ViewGroup.LayoutParams params = null;
		for(int iCol = 0; iCol < nColItems; iCol++)
		{
			headText = (TextView)findViewById(headIDs[iCol]);
			headText.setText(heads[iCol]);
			params = headText.getLayoutParams();
			params.width = width;
			headText.setLayoutParams(params);
		}
		
		mTitleText.setText("\u94f6\u884c->\u5238\u5546");
		m_btn_Query.setText("\u5237\u65b0");
	}

	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
	}

   // Request
	@Override
	public void SendRequest(int nPageN)
	{
		Log.d(TAG, "SendRequest");
		
		showProgress();
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_YZZZ_Transfer(m_cur_BankInfo.yhbm,
											   m_cur_BankInfo.yhzh,
											   m_cur_BankInfo.hbdm,
											   m_edit_money.getText().toString(),
											   1,
											   m_edit_money_password.getText().toString(),
											   m_edit_bank_password.getText().toString());
				
	}
	
	/**
	 * The empty view appears only when the count is zero and the adapter holds nothing. Otherwise,
	 * with mStartPos 20, mTotalNum 25 and 10 records, i from 0 to 4 fills positions 20–24 and i =
	 * 5 stops the loop, since 26 > 25. Existing positions are overwritten and new ones appended. A
	 * null map returns early, without notifying the adapter.
	 */
	@Override
	protected void loadListData()
	{
		mTotalNum = mMyApp.mItemCount;
		if(mTotalNum == 0 && mListAdapter.isEmpty())
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
		}
		else
		{
			int recCount = mdbf.GetRecNum();
			for(int i = 0; i < recCount; i++)
			{
				if(mStartPos + i + 1 > mTotalNum)
					break;
				
				Map<String, String> map = loadDetailInfo(i);
				if(map == null)
					return;
				
				if(mStartPos + i < mListDetailDatas.size())
					mListDetailDatas.set(mStartPos + i, map);
				else mListDetailDatas.add(map);
				
				TradeListItemView.ListData listData = getListData(map);
				
				if(mStartPos + i < mListDatas.size())
					mListDatas.set(mStartPos + i, listData);
				else mListDatas.add(listData);
			}
			
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	// Builds one list row from a record's field map
	protected TradeListItemView.ListData getListData(Map<String, String> map)
	{
		TradeListItemView.ListData list_item_data = new TradeListItemView.ListData();

		int nColItems = mMyApp.mScreenSize.widthPixels / 3;
	
		String fieldname;
		for(int iCol = 0; iCol < mMyApp.trade_cfg_array_ColItems.size(); iCol++)
		{
			fieldname = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(iCol));
			list_item_data.addListField(map.get(fieldname), nColItems, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
		}
		
		return list_item_data;
	}
	
	/**
	 * Moves mdbf's cursor to nPos and reads each names/ids pair into the map. Id 6 is read as an
	 * int and stored as its decimal string; every other id is read as a string.
	 */
	private Map<String, String> loadDetailInfo(int nPos)
	{
		if(mdbf == null || nPos < 0)
			return null;
		
		mdbf.Goto(nPos);
		
		Map<String, String> map = new HashMap<String, String>();
		
		String value;
		for(int m = 0; m < names.length; m++)
		{
			String key = names[m].toString();
			value = new String();
			if(ids[m] == 6)
				value = String.valueOf(mdbf.GetFieldValueINT(ids[m]));
			else
				value = mdbf.GetFieldValueString(ids[m]);
			
			map.put(key, value);
		}
		
		return map;
	}
    // =============================================================================================================================
}
