/*
 * Shows a date-ranged list fetched with Request_QueryMList as a paged list. SendRequest checks the
 * dates, may reset the list, and requests a page from mStartPos. loadListData then copies the
 * records held in mdbf into the two lists: loadDetailInfo builds a name-to-value map per record,
 * and getListData builds the coloured row. loadDetailInfo stores field 26 of the current record in
 * mmlb, and getListData colours the direction column from it, so the two must run in that order
 * for each record.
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

public class SH_TradeQuery_TransFund extends SH_TradeQuery_Base
{
	public static final String TAG="SH_TradeQuery_TransFund";
	
	public SH_TradeQuery_TransFund(Context context) 
	{
		super(context);
		_func_id = 10014;
	}
	
	public SH_TradeQuery_TransFund(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_func_id = 10014;
	}

	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null); //屏蔽ListView的分隔线
		
		mListAdapter.showLoading(false);
		
		// Each header gets an equal share of mViewWidth, rounded down, e.g. 720 over 6 headers
		// gives 120; rows are sized from the screen width in getListData.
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
		// Consumes a one-shot flag: the request is skipped once and the flag is reset for the next
		// call.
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
    
		// Position 0 keeps the rows already loaded and asks for the next page from the current
		// mStartPos.
		if (position != 0)   //需要清空列表
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
    
		mLoading = true;
		mListAdapter.showLoading(true);
    
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMList(mStartPos, mRequestNum, mDate_Start, mDate_End);
	}
	
	
	/**************************************************************************
	*  mTotalNum要获取mMyApp.mItemCount
	***************************************************************************/
	@Override
	protected void loadListData()
	{
		mTotalNum = mMyApp.mItemCount;
		
		// The empty-list view appears only if nothing is loaded; otherwise a zero count makes the
		// loop exit on its first check and the rows stay.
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
	
		// Stops at mTotalNum and writes each record at mStartPos+i, replacing existing entries or
		// appending. With mStartPos 10, mTotalNum 12 and 5 records, indices 10 and 11 are filled
		// and i=2 stops since 13 > 12.
		for (int i=0; i < count; i++)
		{
			if (mStartPos + i + 1 > mTotalNum)
			{	
				break;
			}
		
			map = loadDetailInfo(i);
			if (map == null)
			{
				// Unlike a return, break still reaches notifyDataSetChanged, so rows set before
				// the failure are shown.
				break;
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
		// Used for the direction column only when mmlb is neither 1 nor 2.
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
			// The configured column ID is turned into a field name, which must equal a names key
			// from loadDetailInfo for map.get to find a value.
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
		
			// The integer value is converted to a decimal string so that every map value is a
			// String.
			if (ids[i] == 28)  //该字段为INT
			{
				strID = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			}
			else
			{
				strID = mdbf.GetFieldValueString(ids[i]);
			}
		
			map.put(strName, strID);
		}
	
		// Read after the loop from the same record, so mmlb always matches the map being returned.
		mmlb = mdbf.GetFieldValueINT(26);
	
		return map;
	}	
}
