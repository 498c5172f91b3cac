/*
 * Shows account records fetched with Request_QueryMoney as a list under a five-slot header.
 * onFinishInflate loads the column configuration for function id 10007 into heads, names and ids
 * before the superclass inflate step. SendRequest asks for data. proc_MSG_UPDATE_DATA receives the
 * MDBF result for grid id 2 and calls loadListData, which turns each record into a name-to-value
 * map and a display row, both stored at absolute index mStartPos + i. Clicking a row hands that
 * row's map and the names array to mMyApp and opens a TradeDetailDialog, which cancelDetailDialog
 * can close.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.HK_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class HK_TradeKeep_Fund extends TradeKeep_Base {
    public static final String TAG = "HK_TradeKeep_Stock";

    /**
     * Passed to mMyApp.initConfig to choose which column configuration is copied into heads, names
     * and ids.
     */
    public int _func_id = 10007;

    /**
     * initCtrls fills these header views in order, so heads may hold at most five entries or
     * headIDs[i] goes out of range.
     */
    protected static final int[] headIDs = {
    	R.id.listheader_txt_1,
    	R.id.listheader_txt_2,
    	R.id.listheader_txt_3,
    	R.id.listheader_txt_4,
    	R.id.listheader_txt_5,
        };
    private CharSequence[] heads;
    /**
     * names[j] is the map key for MDBF field ids[j]; loadDetailInfo walks names.length and indexes
     * ids with the same j, so ids must be at least as long.
     */
    private CharSequence[] names;

    private int[] ids;

    /**
     * Field initializers run just after the superclass constructor returns, so mMyApp must already
     * be usable at that point.
     */
    private HK_Trade_Request mTradeNet = (HK_Trade_Request) mMyApp.mTradeNet;
    protected TradeDetailDialog mDetailDialog;

    public HK_TradeKeep_Fund(Context context) {
        super(context);
    }

    public HK_TradeKeep_Fund(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected void onFinishInflate() {
        // Runs before the superclass step so heads, names and ids are set first; initCtrls divides
        // by heads.length and would throw on a null array.
        initConfig();
        super.onFinishInflate();
        
    	Log.d("HK_TradeKeep_Stock", "onFinishInflate");
    }
    
    public void initConfig() {
    	// The config lands in shared trade_cfg_* fields on mMyApp, and getListData reads
    	// trade_cfg_array_ColItems from there later, so another initConfig call with a different
    	// id changes this list's columns.
    	mMyApp.initConfig(_func_id);
    	heads = mMyApp.trade_cfg_heads;
        names = mMyApp.trade_cfg_names;
        ids = mMyApp.trade_cfg_ids;
    }    
    
    protected void initCtrls() {
        int num = heads.length;
        
        // Equal share per header, e.g. 1080 px over 5 heads gives 216 px each; an empty heads
        // array divides by zero.
        int width = mMyApp.mScreenSize.widthPixels / num;
        
        for(int i = 0; i < num; i++) {
        	TextView headText = (TextView)findViewById(headIDs[i]);
        	headText.setText(heads[i]);
        	ViewGroup.LayoutParams params = headText.getLayoutParams();
        	params.width = width;
        	headText.setLayoutParams(params);
        }

    	// The list, its three backing lists and the adapter are created only once; later calls
    	// only relabel and resize the headers.
    	if (mListView == null) {
	        mListView = (ListView)findViewById(R.id.listview);
	        
	        mListDatas = new ArrayList<TradeListItemView.ListData>();
	        mListDetailDatas = new ArrayList<Map<String, String>>();
	        mListExtendDatas = new ArrayList<Map<String, String>>();
	
	        // The adapter holds mListDatas itself, so changes to that list show up after
	        // notifyDataSetChanged.
	        mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
	        mListView.setAdapter(mListAdapter);
	        
	        mListView.setDivider(null);
    	}
    }

    protected void initCtrlsListener() {
    	super.initCtrlsListener();

        mListItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past mListDatas.size() have no data row and are ignored;
                // mListDetailDatas is indexed by the same position because loadListData fills both
                // lists at the same index.
                if(position < mListDatas.size()){
                	mMyApp.mDetailDatas = mListDetailDatas.get(position);
                	mMyApp.mDetailTag = names;
                	
                	// The reference is kept so cancelDetailDialog can close this dialog later.
                	mDetailDialog = new TradeDetailDialog(mMyApp.mHK_TradeKeepActivity.getParent(), mMyApp);
                	mDetailDialog.show();
                }
            }
        };

        mListView.setOnItemClickListener(mListItemClickListener);
    }

    protected void loadListData() {
        mTotalNum = mMyApp.mItemCount;
        Log.d("HK_TradeKeep_Stock", "mTotalNum = " + mTotalNum);
        // The empty view is shown only when the server count is zero and the adapter holds
        // nothing. With a zero count but existing rows, the else branch runs and the loop breaks
        // at i = 0 (0 + 0 + 1 > 0), so old rows stay.
        if(mTotalNum == 0 && mListAdapter.isEmpty()) {
            mListDetailDatas.clear();
            mListExtendDatas.clear();
            mListDatas.clear();

            mListAdapter.showNullList();
            mListAdapter.notifyDataSetChanged();
        } else {
        	Log.d("HK_TradeKeep_Stock", "loadListData total = " + mTotalNum + " : mStartPos = " + mStartPos + " : RecNum = " + mdbf.GetRecNum());
        	
        	int width = mMyApp.mScreenSize.widthPixels / 5;

            
            int num = mdbf.GetRecNum();

            for(int i = 0; i < (num); i++) {
                // Stops at the server total, e.g. mTotalNum 25, mStartPos 20 and 10 records
                // processes i = 0..4 and breaks at i = 5 (26 > 25).
                if((mStartPos + i + 1) > mTotalNum) break;
                // Each record i needs moneyInfo entry i; if it is missing, the method returns
                // before notifyDataSetChanged.
                if(i >= mMyApp.m_AccountInfo.moneyInfo.size()) {
                	Log.e("HK_TradeKeep_Stock", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
                	return;
                }
                
                Map<String, String > map = loadDetailInfo(i);
                if(map == null) {
                	Log.e("HK_TradeKeep_Stock", "loadDetailInfo = null");
                	
                	return;
                }
                
                // Overwrites an existing slot or appends; appending lands at index mStartPos + i
                // only while pages arrive in order, which holds after a reset clears the lists and
                // sets mStartPos to 0.
                if((mStartPos + i) < mListDetailDatas.size()) {
                	mListDetailDatas.set(mStartPos + i, map);
                } else {
                	mListDetailDatas.add(map);
                }

                AccountInfo.MoneyInfo mi = (AccountInfo.MoneyInfo) mMyApp.m_AccountInfo.moneyInfo.get(i);
                
                TradeListItemView.ListData data = getListData(map, mi);
                if((mStartPos + i) < mListDatas.size()) {
                	mListDatas.set(mStartPos + i, data);
                } else {
                	mListDatas.add(data);
                }
            }

            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one row in configured column order: each column item maps through
     * trade_cfg_table_IdName to a key, and the value comes from map (null if the key is absent).
     * The text is always black and widths are split by heads.length.
     */
    protected TradeListItemView.ListData getListData(Map<String, String> map, AccountInfo.MoneyInfo mi) {
    	TradeListItemView.ListData data = new TradeListItemView.ListData();
    	
    	int color = Color.BLACK;
    	
    	int width = mMyApp.mScreenSize.widthPixels / heads.length;

        for(int i = 0; i < mMyApp.trade_cfg_array_ColItems.size(); i++){
            String key = (String) mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));

            data.addListField(map.get(key), width, color);
        }
        
        return data;
    }
	
    /**
     * Moves the MDBF cursor to record id and reads every configured field as a string keyed by its
     * display name. Duplicate names keep the last value. Returns null with no MDBF or a negative
     * id, and loadListData stops on that.
     */
    private Map<String, String> loadDetailInfo(int id) {
        if(mdbf == null || id < 0) {
            return null;
        }

        mdbf.Goto(id);
        Map<String, String> map = new HashMap<String, String>();
        for(int j = 0; j < names.length; j++) {
            String name = names[j].toString();
            String value = new String();

            value = mdbf.GetFieldValueString(ids[j]);
            map.put(name, value);
        }
        return map;
    }

    public void SendRequest(int reset) {
        // Nothing is sent unless logged in. A set mTradeNotRequestFlag swallows exactly one call:
        // it is cleared and that request skipped.
        if(mMyApp.mTradeLoginFlag) {
        	if(mMyApp.mTradeNotRequestFlag){
        		mMyApp.mTradeNotRequestFlag = false;
        	} else {
        		// A nonzero reset drops the shown rows and restarts paging at index 0 before the
        		// query.
        		if(reset != 0) {
        			mListDetailDatas.clear();
        			mListDatas.clear();
        			
        			mStartPos = 0;
        		}
				
	            mLoading = true;
	    		mListAdapter.showLoading(true);
	    		
	    		mTradeNet.Request_QueryMoney();
        	}
        }
    }
    
    public void proc_EVENT_ScreenChange() {
    	// Widths are reset to a fixed fifth of the screen, not divided by heads.length as when
    	// rows are built; rows are changed in place.
    	int width = mMyApp.mScreenSize.widthPixels / 5;
    	for(int i = 0; i < mListDatas.size(); i++) {
    		TradeListItemView.ListData data = mListDatas.get(i);
    		data.setFieldWidth(width);
    		
    		mListDatas.set(i, data);
    	}
    	
    	mListAdapter.notifyDataSetChanged();
    }
    
    public void proc_MSG_UPDATE_DATA(Message msg) {
    	int grid_id = msg.arg1;
        switch(grid_id) {
	        // Only grid id 2 is handled; other ids are ignored. refreshUI runs before the new MDBF
	        // replaces the old one.
	        case 2:
	            // 资金
	            refreshUI(false);
	            
	            mdbf = (MDBF) msg.obj;
	            
	            loadListData();
	            break;
        }
    }
    
    public void cancelDetailDialog() {
    	// Clearing the reference makes repeated calls do nothing.
    	if(mDetailDialog != null) {
    		mDetailDialog.cancel();
    		mDetailDialog = null;
    	}
    }
}
