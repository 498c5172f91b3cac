/*
 * Shows a paged list of records fetched with Request_QueryEntrust, which takes no date range, in a
 * list whose columns come from the app's column configuration. SendRequest asks mMyApp.mTradeNet
 * for mRequestNum records starting at mStartPos, with mHandler set as its handler. loadListData
 * copies each record held in mdbf through loadDetailInfo and getListData into mListDetailDatas and
 * mListDatas. It then requests stock data for the stored codes with mHqHandler set on mMyApp.
 * loadDetailInfo also sets mmlb, which the getListData call for the same record reads, so the two
 * must run in that order for each record.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class HK_TradeQuery_Entrust extends HK_TradeQuery_Base
{
	public static final String TAG = "HK_TradeQuery_Entrust";
	
	public HK_TradeQuery_Entrust(Context context)
	{
		super(context);
		// Both constructors set the same _func_id after super, so a view built in code and one
		// inflated with attributes carry the same id.
		_func_id = 10010;
	}

	public HK_TradeQuery_Entrust(Context context, AttributeSet attrs) {
		super(context, attrs);
		_func_id = 10010;
	}

	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
    	mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas,
    			30);
    	mListView.setAdapter(mListAdapter);
    	mListView.setDivider(null);
    	
    	// The list starts in its loading state, and the search layout is removed at the end of
    	// this method.
    	mListAdapter.showLoading(true);
    	
    	int num = heads.length;
    	// Each header cell gets an equal share of mMyApp.mViewWidth by integer division, e.g. 720
    	// over 6 headings gives 120 px. headIDs needs at least as many entries as heads.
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
    	
    	m_search_layout.setVisibility(View.GONE);
	}
	
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
	}
	
	@Override
	public void SendRequest(int query_mode)
	{
		// The flag skips exactly one request: when it is set, it is cleared and nothing is sent.
		if(mMyApp.mTradeNotRequestFlag == true)
			mMyApp.mTradeNotRequestFlag = false;
		else
		{
			Log.d(TAG, "SendRequest");
			
			// init data
			if(query_mode != 0)
			{
				// A nonzero query_mode starts over, emptying both lists and restarting at row 0.
				// With 0, the loaded rows and mStartPos are kept and the request continues from
				// there.
				mListDetailDatas.clear();
				mListDatas.clear();
        		mStartPos = 0;
			}
			
			mLoading = true;
			mListAdapter.showLoading(true);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryEntrust(mStartPos, mRequestNum);
		}
	}
	
	@Override
	protected void loadListData()
	{
		// The empty view is shown only when the reported total is 0 and the adapter holds no rows;
		// a zero total with rows present falls through to the loop.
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
			// Record i belongs at row mStartPos+i. The first record past mTotalNum ends the loop,
			// and a row already at that index is replaced rather than added again.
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
    			
    			// This must follow loadDetailInfo for the same record, because getListData reads
    			// the mmlb value that call just set.
    			TradeListItemView.ListData listData = getListData(map);
    			if(mStartPos + i < mListDatas.size())
    				mListDatas.set(mStartPos + i, listData);
    			else
    				mListDatas.add(listData);
    			
    			//<HQ
    			stocklist[i] = new PublicData.STOCKINFO();
    			// Each stored row also fills the matching slot of stocklist with market 3 and the
    			// value under the 证券代码 key.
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
		// An mmlb of 1 or 2 picks the buy or sell text color, and any other value keeps black.
		// Only column id 21 uses this color; column 8 is gray and the rest are black.
		if(mmlb == 1)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		else if(mmlb == 2)
			nColor = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		// Each field gets the screen width divided by the heading count, e.g. 1080 / 6 = 180 px.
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
			// Goto moves mdbf to record index, and every field read below comes from that record.
			mdbf.Goto(index);
			Map<String, String> map = new HashMap<String, String>();
	    	for(int j=0; j<names.length; j++)
	    	{
	    		// names and ids run in parallel. Ids 22 and 38 are read as integers and stored as
	    		// decimal text; every other id is read as a string.
	    		String listName = names[j].toString();
	    		String listText = new String();
	    		
	    		//特殊处理的字段，或其他地方定义的字段，还需另加
	    		if(ids[j] == 22 || ids[j] == 38 )
	    			listText = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
	    		else
	    			listText = mdbf.GetFieldValueString(ids[j]);
	    		
	    		// A repeated name keeps only the last value written under it.
	    		map.put(listName, listText);
	    	}
	    	// mmlb comes from field 20 of the same record and stays set for the next getListData
	    	// call.
	    	mmlb = mdbf.GetFieldValueINT(20);
			return map;
		}
		// Null is returned when mdbf is missing or index is negative.
		return null;
	}
}
