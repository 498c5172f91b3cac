/*
 * Shows a paged list of records fetched with Request_QueryBargainMerge for the date range in
 * mDate_Start and mDate_End. SendRequest checks both dates, then asks mMyApp.mTradeNet for
 * mRequestNum records from mStartPos with mHandler set. loadListData turns each record in mdbf
 * into a detail map and a list row at index mStartPos plus its position, then requests stock data
 * for the stored codes with mHqHandler set on mMyApp. loadDetailInfo sets mmlb as a side effect,
 * and getListData reads it right after, so each row is colored from its own record.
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

import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

//合并成交
public class HK_TradeQuery_MerBargain extends HK_TradeQuery_Base 
{
	public static final String TAG = "HK_TradeQuery_MerBargin";
	
	public HK_TradeQuery_MerBargain(Context context) {
    	super(context);
    	// Both constructors give _func_id the same value after super.
    	_func_id = 10012;
	}
	
	public HK_TradeQuery_MerBargain(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_func_id = 10012;
	}
	
	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
    	mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas,
    			30);
    	mListView.setAdapter(mListAdapter);
    	mListView.setDivider(null);
    	
    	// The list starts without the loading indicator until a request is sent.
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
		// Start and end buttons are wired to the base class date listeners after the base
		// listeners are set.
		m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);
	}
	
	@Override
	public void SendRequest(int query_mode)
	{
		// When the skip flag is set, this call only clears it, even before the dates are checked.
		if(mMyApp.mTradeNotRequestFlag == true)
			mMyApp.mTradeNotRequestFlag = false;
		else
		{
			// An empty start or end date stops the request with an error log, leaving the lists
			// and mLoading untouched.
			if(mDate_Start.length() == 0
					|| mDate_End.length() ==0)
			{
				Log.e(TAG, "SendRequest: Date is null!");
			}
			else
			{
				Log.d(TAG, "SendRequest");
				// init data
				if(query_mode != 0)
				{
					// Nonzero query_mode clears both lists and resets mStartPos to 0; 0 keeps them
					// so the next block is fetched from mStartPos.
					mListDetailDatas.clear();
					mListDatas.clear();
	        		mStartPos = 0;
				}
				
				mLoading = true;
				mListAdapter.showLoading(true);
				mMyApp.mTradeNet.setMainHandler(mHandler);
				mMyApp.mTradeNet.Request_QueryBargainMerge(mStartPos, mRequestNum, mDate_Start, mDate_End);
			}
		}
	}
	
	@Override
	protected void loadListData()
	{
		mTotalNum = mMyApp.mItemCount;
		// An empty result shows the empty view only when no rows are already loaded.
		if(mTotalNum == 0 && mListAdapter.isEmpty() == true)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
			return;
		}
		
		int num = mdbf.GetRecNum();
		PublicData.STOCKINFO stocklist[] = new PublicData.STOCKINFO[num];
		
		for(int i=0; i<num; i++)
		{
			// Record i maps to row mStartPos+i; the loop stops at the first record beyond
			// mTotalNum, e.g. start 10 and total 12 keep records 0 and 1.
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
    			
    			// getListData depends on the mmlb set by loadDetailInfo for this same record.
    			TradeListItemView.ListData listData = getListData(map);
    			if(mStartPos + i < mListDatas.size())
    				mListDatas.set(mStartPos + i, listData);
    			else
    				mListDatas.add(listData);
    			
    			//<HQ
    			stocklist[i] = new PublicData.STOCKINFO();
    			// The stocklist entry for this record takes market 3 and the code from the map.
    			stocklist[i].market = 3;
    			stocklist[i].code = map.get("证券代码");
    			//HQ/>
			}
			else
			{
				num = i;
				break;
			}
		}
		
		mListAdapter.notifyDataSetChanged();
		
		//HQ
		mMyApp.setMainHandler(mHqHandler);
		// num counts the records stored, so no slot left unset by the total is requested.
		globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);
	}

	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> data) {
		TradeListItemView.ListData listData = new TradeListItemView.ListData();
		int nColor = Color.BLACK;
		// Buy color for mmlb 1, sell color for 2, black otherwise; only column id 21 gets it,
		// column 8 is gray and the others black.
		if(mmlb == 1)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if(mmlb == 2)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		// Each field is the screen width divided by the heading count, e.g. 1080 / 5 = 216 px.
		int width = mMyApp.mScreenSize.widthPixels / heads.length;
		
		for(int i=0; i<mMyApp.trade_cfg_array_ColItems.size(); i++)
		{
			String strKey = mMyApp.trade_cfg_table_IdName.
		    		get(mMyApp.trade_cfg_array_ColItems.get(i));
			
			if(mMyApp.trade_cfg_array_ColItems.get(i) == 21)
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
			// Every field read below comes from the record Goto selects.
			mdbf.Goto(index);
			Map<String, String> map = new HashMap<String, String>();
	    	for(int j=0; j<names.length; j++)
	    	{
	    		// Ids 22 and 38 are read as integers and stored as text; the rest are read as
	    		// strings, keyed by the matching name.
	    		String listName = names[j].toString();
	    		String listText = new String();
	    		
	    		//特殊处理的字段，或其他地方定义的字段，还需另加
	    		if(ids[j] == 22 || ids[j] == 38 )
	    			listText = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
	    		else
	    			listText = mdbf.GetFieldValueString(ids[j]);
	    		
	    		map.put(listName, listText);
	    	}
	    	// mmlb is read from field 20 of the current record.
	    	mmlb = mdbf.GetFieldValueINT(20);
			return map;
		}
		// Returned when mdbf is null or index is negative.
		return null;
	}
}
