/*
 * Shows historical bargain records for a date range as a paged list. SendRequest checks the dates,
 * may reset the list, and asks mMyApp.mTradeNet for a page starting at mStartPos. loadListData
 * then reads the returned records from mdbf: loadDetailInfo turns one record into a name-to-value
 * map, and getListData turns that map into a coloured row. loadDetailInfo also writes the record's
 * field 20 into mmlb, which getListData reads, so each row's map must be loaded just before its
 * row is built.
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

public class SH_TradeQuery_HisBargain extends SH_TradeQuery_Base 
{
	public static final String TAG="SH_TradeQuery_HisBargain";
	
	
	public SH_TradeQuery_HisBargain(Context context) 
	{
		super(context);
		_func_id = 10011;
	}
	
	public SH_TradeQuery_HisBargain(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_func_id = 10011;
	}

	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null); //屏蔽ListView的分隔线
		
		mListAdapter.showLoading(false);
		
		// Header cells share mViewWidth equally by integer division, e.g. 800 over 5 headers gives
		// 160 each, with any remainder unused; row cells in getListData use the screen width
		// instead.
		int headcount = heads.length;
		int w = mMyApp.mViewWidth;
		w = w / headcount;
		
		for(int i=0; i<headcount; i++)
		{
			TextView tv = (TextView)findViewById(headIDs[i]);  
			tv.setText(heads[i]);
			ViewGroup.LayoutParams param=tv.getLayoutParams();
			param.width = w;
			tv.setLayoutParams(param); 
		}
	}
	
	
	@Override
	protected void initCtrlsListener() 
	{
		super.initCtrlsListener();
		
		m_btn_Start.setOnClickListener(mBtnStartListener);
		m_btn_End.setOnClickListener(mBtnEndListener);
	}
	
	
	@Override
    public void SendRequest(int position)
    {
        // The flag blocks exactly one request: it is cleared here and the call returns without
        // touching the list.
        if (mMyApp.mTradeNotRequestFlag == true)
        {
            mMyApp.mTradeNotRequestFlag = false;
            return;
        }
        
        if ( (mDate_Start.length() == 0) || (mDate_End.length() == 0) )
        {
            Log.e(TAG, "SendRequest: Date is null!");
            return;
        }
    
        Log.d(TAG, "SendRequest");
        
        // A nonzero position starts over from record 0 with empty lists; position 0 keeps loaded
        // rows and continues from the current mStartPos.
        if (position != 0)
        {
        	mListDetailDatas.clear();
        	mListDatas.clear();
        	mStartPos = 0;
        }
        
        mLoading = true;
        mListAdapter.showLoading(true);
    
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_QueryHistoryBargain(mStartPos, mRequestNum, mDate_Start, mDate_End);
    }
	
	
	@Override
	protected void loadListData()
	{
		mTotalNum = mMyApp.mItemCount;
		
		// The empty state is shown only when no rows are loaded yet; with rows present, a zero
		// count breaks out of the loop at once and leaves them as they are.
		if (mMyApp.mItemCount == 0 && mListAdapter.isEmpty())
		{
			mListDetailDatas.clear();
	         mListDatas.clear();
	         mListAdapter.showNullList();
	         mListAdapter.notifyDataSetChanged();
			return;
		}
	
		Map<String,String> map;
		TradeListItemView.ListData listdata;
	
		int count = mdbf.GetRecNum();
	
		// Records go to absolute positions mStartPos+i, overwriting existing slots and appending
		// past the end. Example: mStartPos 20, mTotalNum 25, 10 records fills indices 20 to 24,
		// then i=5 stops because 26 > 25.
		for (int i=0; i < count; i++)
		{
			if (mStartPos + i + 1 > mTotalNum)
			{	
				break;
			}
		
			map = loadDetailInfo(i);
			if (map == null)
			{
				// Returning here skips notifyDataSetChanged, so the adapter is not told about rows
				// set earlier in this pass.
				return;
			}
		
			if (mStartPos + i < mListDetailDatas.size())
			{
				mListDetailDatas.set(mStartPos + i, map);
			}
			else
			{
				mListDetailDatas.add(map);
			}
		
			listdata = getListData(map);
		
			if (mStartPos+i < mListDatas.size())
			{
				mListDatas.set(mStartPos+i, listdata);
			}
			else
			{
				mListDatas.add(listdata);
			}
		}
	
		mListAdapter.notifyDataSetChanged();
	}
	
	
	protected TradeListItemView.ListData getListData(Map<String,String> map)
	{
		TradeListItemView.ListData listdata = new TradeListItemView.ListData();
		int color = -16777216;
		
		if (mmlb == 1)
		{
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		else if (mmlb == 2)
		{
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		}
		
		int w = (mMyApp.mScreenSize.widthPixels)/(heads.length);
		
		for(int i=0; i < mMyApp.trade_cfg_array_ColItems.size(); i++)
		{
			// The column ID maps to a field name that must equal one of the names keys written by
			// loadDetailInfo; otherwise map.get gives null for that cell.
			String strDetailID = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
			if (mMyApp.trade_cfg_array_ColItems.get(i) == 21)  //买卖方向，要用红色和蓝色来表示
			{
				listdata.addListField(map.get(strDetailID), w, color);
				continue;
			}
			else if (mMyApp.trade_cfg_array_ColItems.get(i) == 8)  //股东代码，用灰色来表示
			{
				listdata.addListField(map.get(strDetailID), w, Trade_Define_UI.COLOR_TXT_LISTITEM_GRAY);
				continue;
			}			
			
			listdata.addListField(map.get(strDetailID), w, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
		}
		
		return listdata;
	}	
	
	protected Map<String,String> loadDetailInfo(int id)
	{
		if (mdbf == null || id < 0)
		{
			return null;
		}
	
		mdbf.Goto(id);
		Map<String,String> map = new HashMap<String,String>();
	
		String strName, strValue;
		String strID;
	
		for (int i=0; i<names.length; i++)
		{
			strName = names[i].toString();
			strValue = new String();
		
			// Fields 22 and 38 are read with the integer getter and stored as decimal strings;
			// every other field is read as a string from the record selected by Goto.
			if ( (ids[i] == 22) || 
				 (ids[i] == 38) )
			{
				strID = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			else
			{
				strID = mdbf.GetFieldValueString(ids[i]);
			}
		
			map.put(strName, strID);
		}
	
		mmlb = mdbf.GetFieldValueINT(20);
	
		return map;
	}	
}
