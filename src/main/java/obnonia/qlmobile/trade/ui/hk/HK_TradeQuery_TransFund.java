/*
 * Shows a paged list of records fetched with Request_QueryMList for the date range in mDate_Start
 * and mDate_End. SendRequest checks the dates and the one-shot skip flag, then asks
 * mMyApp.mTradeNet for mRequestNum records from mStartPos with mHandler set. loadListData copies
 * the records in mdbf into mListDetailDatas and mListDatas through loadDetailInfo and getListData,
 * and issues no stock data request. loadDetailInfo sets mmlb from field 28, which getListData then
 * uses to color column 29 of the same row.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class HK_TradeQuery_TransFund extends HK_TradeQuery_Base 
{
	public static final String TAG = "HK_TradeQuery_TransFund";
	
	public HK_TradeQuery_TransFund(Context context) {
    	super(context);
		// The same _func_id is set in both constructors after super.
		_func_id = 10014;
	}
	
	public HK_TradeQuery_TransFund(Context context, AttributeSet attrs) {
		super(context, attrs);

		_func_id = 10014;
	}
	
	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
    	mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas,
    			30);
    	mListView.setAdapter(mListAdapter);
    	mListView.setDivider(null);
    	
    	// Loading stays off until SendRequest sends a request.
    	mListAdapter.showLoading(false);
    	
    	int num = heads.length;
    	int width = mMyApp.mViewWidth / num;
    	int tmpId = 0;
    	for(int i=0; i<num; i++)
    	{
    		tmpId = headIDs[i];
    		TextView text = (TextView)findViewById(tmpId);
    		text.setText(heads[i]);
    		ViewGroup.LayoutParams para = text.getLayoutParams();
    		para.width = width;
    		text.setLayoutParams(para);
    	}
	}
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		// The start and end buttons get the base class date listeners.
		m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);
	}
	
	@Override
	public void SendRequest(int query_mode)
	{
		// A set skip flag is cleared and nothing is sent, even if the dates are empty.
		if(mMyApp.mTradeNotRequestFlag == true)
			mMyApp.mTradeNotRequestFlag = false;
		else
		{
			// Both dates must be non-empty; otherwise only an error is logged and nothing else
			// changes.
			if(mDate_Start.length() == 0
					|| mDate_End.length() ==0)
			{
				Log.e(TAG, "SendRequest: Date is null!");
			}
			else
			{
				Log.d(TAG, "SendRequest");
				//init data
				if(query_mode != 0)
				{
					// Nonzero query_mode starts over from row 0 with empty lists; 0 continues from
					// the current mStartPos.
					mListDetailDatas.clear();
					mListDatas.clear();
	        		mStartPos = 0;
				}
				
				mLoading = true;
				mListAdapter.showLoading(true);
			
				mMyApp.mTradeNet.setMainHandler(mHandler);
				mMyApp.mTradeNet.Request_QueryMList(mStartPos, mRequestNum, mDate_Start, mDate_End);
	     	}
		}
	}
	
	@Override
	protected void loadListData()
	{
		mTotalNum = mMyApp.mItemCount;
		// The empty view appears only when the total is 0 and nothing is loaded yet.
		if(mTotalNum == 0 && mListAdapter.isEmpty() == true)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
			return;
		}
		
		int num = mdbf.GetRecNum();
		
		for(int i=0; i<num; i++)
		{
			// Record i goes to row mStartPos+i, replacing a row already there; the first record
			// past mTotalNum ends the loop.
			if(mStartPos+i+1 <= mTotalNum)
			{
				Map<String, String> map = loadDetailInfo(i);
				if(map == null)
				{
					return;
				}
				
				//set the data
				if(mStartPos + i < mListDetailDatas.size())
					mListDetailDatas.set(mStartPos + i, map);
				else
    				mListDetailDatas.add(map);
    			
    			// This runs after loadDetailInfo so that mmlb belongs to this record.
    			TradeListItemView.ListData listData = getListData(map);
    			if(mStartPos + i < mListDatas.size())
    				mListDatas.set(mStartPos + i, listData);
    			else
    				mListDatas.add(listData);
			}
			else
			{
				break;
			}
		}
		
		// Only the list is refreshed here; no handler is switched and no stock data is requested.
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> data) {
		TradeListItemView.ListData listData = new TradeListItemView.ListData();
		int nColor = Color.BLACK;
		// mmlb 1 or 2 picks the buy or sell color, else black. Here it colors column id 29, column
		// 8 is gray and the rest black.
		if(mmlb == 1)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if(mmlb == 2)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		// Field width is the screen width over the heading count, e.g. 720 / 3 = 240 px.
		int width = mMyApp.mScreenSize.widthPixels / heads.length;
		
		for(int i=0; i<mMyApp.trade_cfg_array_ColItems.size(); i++)
		{
			String strKey = mMyApp.trade_cfg_table_IdName.
		    		get(mMyApp.trade_cfg_array_ColItems.get(i));
			
			if(mMyApp.trade_cfg_array_ColItems.get(i) == 29)
				listData.addListField(data.get(strKey), 
						width, nColor);
			else if(mMyApp.trade_cfg_array_ColItems.get(i) == 8)
				listData.addListField(data.get(strKey), 
						width, Trade_Define_UI.COLOR_TXT_LISTITEM_GRAY);
			else
				listData.addListField(data.get(strKey), 
						width, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
		}
		return listData;
	}

	@Override
	protected Map<String, String> loadDetailInfo(int index) {
		if(mdbf != null && index >= 0)
		{
			mdbf.Goto(index);
			Map<String, String> map = new HashMap<String, String>();
	    	for(int j=0; j<names.length; j++)
	    	{
	    		String listName = names[j].toString();
	    		String listText = new String();
	    		// Every field, whatever its id, is read as a string from the record Goto selected.
	    		listText = mdbf.GetFieldValueString(ids[j]);
	    		
	    		map.put(listName, listText);
	    	}
	    	// mmlb comes from field 28 here, not 20, and is read by the next getListData call.
	    	mmlb = mdbf.GetFieldValueINT(28);
			return map;
		}
		// Null when mdbf is null or index is negative.
		return null;
	}
}
