/*
 * Shows a paged list of records fetched with Request_QueryHistoryBargain for the date range in
 * mDate_Start and mDate_End. SendRequest sends nothing while either date is empty; otherwise it
 * asks mMyApp.mTradeNet for mRequestNum records from mStartPos with mHandler set. loadListData
 * copies the records in mdbf into mListDetailDatas and mListDatas through loadDetailInfo and
 * getListData. It then requests stock data for their codes with mHqHandler set on mMyApp.
 * loadDetailInfo sets mmlb, which the getListData call for the same record reads to color one
 * column.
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

//历史成交
public class HK_TradeQuery_HisBargain extends HK_TradeQuery_Base 
{
	public static final String TAG = "HK_TradeQuery_HisBargain";
	
	public HK_TradeQuery_HisBargain(Context context) {
		super(context);
    	// Both constructors assign the same _func_id after super, whichever way the view is
    	// created.
    	_func_id = 10011;
	}
	
	public HK_TradeQuery_HisBargain(Context context, AttributeSet attrs) {
		super(context, attrs);
		_func_id = 10011;
	}
	
	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
    	mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas,
    			30);
    	mListView.setAdapter(mListAdapter);
    	mListView.setDivider(null);
    	
    	// The list starts out of its loading state; SendRequest turns loading on once a request
    	// actually goes out.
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
		
		// The start and end buttons use the base class listeners, which are wired only here and
		// not in initCtrls.
		m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);
	}
	
	@Override
	public void SendRequest(int query_mode)
	{
		// The one-shot skip flag is checked before the dates, so it is cleared even when the dates
		// are empty.
		if(mMyApp.mTradeNotRequestFlag == true)
			mMyApp.mTradeNotRequestFlag = false;
		else
		{
			// Both dates must be non-empty. Otherwise only an error is logged, and the lists,
			// mStartPos and mLoading stay as they were.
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
					// A nonzero query_mode empties both lists and restarts at row 0; 0 keeps the
					// loaded rows and continues from mStartPos.
					mListDetailDatas.clear();
					mListDatas.clear();
	        		mStartPos = 0;
				}
				mLoading = true;
				mListAdapter.showLoading(true);
			
				mMyApp.mTradeNet.setMainHandler(mHandler);
				// The date strings are passed exactly as held in the fields.
				mMyApp.mTradeNet.Request_QueryHistoryBargain(mStartPos, mRequestNum, mDate_Start, mDate_End);
			}
		}
	}
	
	@Override
	protected void loadListData()
	{
		// The empty view is shown only if the total is 0 and the adapter is empty as well.
		mTotalNum = mMyApp.mItemCount;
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
			// Record i maps to row mStartPos+i; with mStartPos 20 and total 22, only i 0 and 1 are
			// stored.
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
    			
    			// This follows loadDetailInfo because the row color depends on the mmlb value that
    			// call just read.
    			TradeListItemView.ListData listData = getListData(map);
    			if(mStartPos + i < mListDatas.size())
    				mListDatas.set(mStartPos + i, listData);
    			else
    				mListDatas.add(listData);
    			
    			// Each stored record also fills stocklist slot i with market 3 and its code.
    			stocklist[i] = new PublicData.STOCKINFO();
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
		// num was cut to the count of stored records at the break, so only filled stocklist slots
		// are sent.
		globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);
	}
	
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> data) {
		TradeListItemView.ListData listData = new TradeListItemView.ListData();
		int nColor = Color.BLACK;
		// mmlb 1 selects the buy color and 2 the sell color; any other value leaves black. The
		// result applies only to column id 21.
		if(mmlb == 1)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if(mmlb == 2)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		// Width is the screen width over the heading count, e.g. 720 / 4 = 180 px.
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
			// Goto positions mdbf on the record, and every read below uses it.
			mdbf.Goto(index);
			Map<String, String> map = new HashMap<String, String>();
	    	for(int j=0; j<names.length; j++)
	    	{
	    		// Each names[j] keys the field ids[j]. Ids 22 and 38 come back as integers turned
	    		// to text.
	    		String listName = names[j].toString();
	    		String listText = new String();
	    		
	    		//特殊处理的字段，或其他地方定义的字段，还需另加
	    		if(ids[j] == 22 || ids[j] == 38 )
	    			listText = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
	    		else
	    			listText = mdbf.GetFieldValueString(ids[j]);
	    		
	    		map.put(listName, listText);
	    	}
	    	// Field 20 of this record sets mmlb for the next getListData call.
	    	mmlb = mdbf.GetFieldValueINT(20);
			return map;
		}
		// Null when mdbf is null or index is negative.
		return null;
	}

}
