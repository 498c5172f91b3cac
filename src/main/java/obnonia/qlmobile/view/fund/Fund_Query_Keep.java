/*
 * Holdings list built on TradeKeep_Base. It takes its column headings, field names and field ids
 * from the app's trade configuration and gives each header cell an equal share of the screen
 * width. On each data message it copies the records of the received MDBF into two index-aligned
 * lists: per-record maps for the detail screen and display rows for the adapter. SendRequest
 * empties both lists and requests the whole holding again. A row's button opens the detail
 * activity with that row's map.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

/**
 * 基金持仓列表(146/54)：列与字段来自功能号 10061 的配置，明细按钮打开 TradeDetailActivity。
 */
public class Fund_Query_Keep extends TradeKeep_Base {

    public static final String TAG = "Fund_Query_Keep";

    /**
     * initCtrls indexes this by heading, so the configuration may have at most five headings.
     */
    protected static final int[] headIDs={R.id.listheader_txt_1,R.id.listheader_txt_2,R.id.listheader_txt_3,R.id.listheader_txt_4,R.id.listheader_txt_5};
    private CharSequence[] heads;
    private CharSequence[] names;
    private int[] ids;
    public int _func_id = Trade_Define_UI.NOTIFY_FUNC_FUND_HOLD;

    public Fund_Query_Keep(Context context) {
        super(context);
    }

    public Fund_Query_Keep(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        initConfig();
        // initConfig runs first so that heads, names and ids are already filled when the base
        // class handles the inflate.
        super.onFinishInflate();
    }

    public void initConfig() {
        // Fills the app's trade_cfg_* fields for the current _func_id, which are read straight
        // back below.
        mMyApp.initConfig(_func_id);
        heads = mMyApp.trade_cfg_heads;
        names = mMyApp.trade_cfg_names;
        ids = mMyApp.trade_cfg_ids;
    }

    @Override
    protected void initCtrls(){
        int num = heads.length;
        // Integer division gives equal columns. For example, 800 px and 5 headings give 160 px
        // each.
        int left_width = mMyApp.mScreenSize.widthPixels/num;
        for(int i=0;i<num;i++)
        {
            TextView head = (TextView) findViewById(headIDs[i]);
            head.setText(heads[i]);
            ViewGroup.LayoutParams params = head.getLayoutParams();
            params.width = left_width;
            head.setLayoutParams(params);
        }
        // The list and its adapter are created only once, and later calls only re-lay out the
        // headings.
        if(mListView ==null)
        {
            mListView =(ListView) findViewById(R.id.listview);
            mListDatas = new ArrayList<TradeListItemView.ListData>();
            mListDetailDatas = new ArrayList<Map<String, String>>();
            mListAdapter = new TradeListAdapter(mMyApp,mContext,mHandler,mListView,mListDatas,30);
            mListView.setAdapter(mListAdapter);
            mListView.setDivider(null);
        }
    }

    protected void loadListData(){
        mTotalNum = mMyApp.mItemCount;
        // The list is emptied and the adapter's empty state shown only when the total is 0 and the
        // adapter holds nothing.
        if(mTotalNum==0&&mListAdapter.isEmpty())
        {
            mListDetailDatas.clear();
            mListDatas.clear();
            mListAdapter.showNullList();
            mListAdapter.notifyDataSetChanged();
            return;
        }
        // Records past mTotalNum are dropped. For example, with mTotalNum 12, mStartPos 10 and 5
        // records, i 0 and 1 fill rows 10 and 11, and i 2 stops the loop because 13 > 12.
        int num = mdbf.GetRecNum();
        for(int i=0;i<num;i++)
        {
            // Record i of this page is list row mStartPos+i.
            if(mStartPos+i+1>mTotalNum)
                break;
            Map<String,String> map = loadDetailInfo(i);
            TradeListItemView.ListData data = getListData(map);
            // Existing rows are replaced in place and new ones appended, always in both lists
            // together, so the detail maps stay index-aligned with the display rows.
            if(mStartPos+i<mListDatas.size())
            {
                mListDetailDatas.set(mStartPos+i,map);
                mListDatas.set(mStartPos+i,data);
            }
            else
            {
                mListDetailDatas.add(map);
                mListDatas.add(data);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected TradeListItemView.ListData getListData(Map<String,String> map)
    {
        TradeListItemView.ListData data = new TradeListItemView.ListData();
        int left_width = mMyApp.mScreenSize.widthPixels /heads.length;
        // Columns follow the order of trade_cfg_array_ColItems. Each column's name is looked up in
        // the record map, and a name missing from the map yields a null field.
        for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
        {
            String headname = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
            data.addListField(map.get(headname),left_width,Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
        }
        return data;
    }

    private Map<String,String> loadDetailInfo(int pos){
        // Moves the MDBF cursor to record pos and then reads each ids[i] under names[i]; names and
        // ids are parallel arrays.
        mdbf.Goto(pos);
        Map<String,String> map = new HashMap<String, String>();
        for(int i = 0;i<names.length;i++)
            map.put(names[i].toString(), mdbf.GetFieldValueString(ids[i]));
        return map;
    }

    public void SendRequest(int mode)
    {
        if(mMyApp.mTradeLoginFlag)
        {
            // The flag skips exactly one request and then resets itself.
            if(mMyApp.mTradeNotRequestFlag)
            {
                mMyApp.mTradeNotRequestFlag = false;
            }
            else
            {
                Log.d(TAG,"SendRequest");
                mLoading = true;
                mListAdapter.showLoading(true);
                // The hold query is not paged: every reply replaces the whole list.
                mListDetailDatas.clear();
                mListDatas.clear();
                mStartPos = 0;
                Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", 0);
            }
        }
    }

    public void proc_EVENT_ScreenChange(){
        int left_width = mMyApp.mScreenSize.widthPixels /heads.length;
        for(int i=0;i<mListDatas.size();i++)
            mListDatas.get(i).setFieldWidth(left_width);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg){
        // msg.arg1 is the row index. The detail map and its field names reach the detail activity
        // through app fields; only the title travels in the intent.
        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
        mMyApp.mDetailTag = names;
        stockIntent = new Intent(mContext,TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title","基金详细");
        stockIntent.putExtras(bundle);
        mContext.startActivity(stockIntent);
    }

    @Override
    public void proc_MSG_UPDATE_DATA(Message msg){
        // mdbf is replaced before loadListData reads records from it.
        refreshUI(false);
        mdbf =(MDBF)msg.obj;
        loadListData();
    }
}
