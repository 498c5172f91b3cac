/*
 * Shows the account's held stocks as a list. Column headings, field names and field ids come from
 * the app config selected by _func_id. SendRequest asks the trade request object for a page of
 * holdings, and proc_MSG_UPDATE_DATA takes the returned record set and fills three lists kept in
 * step by index: display rows, detail maps and extra maps. Tapping a row hands that row's two maps
 * to the sell view and switches to it. The adapter's button opens a detail screen for the row.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.SH_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeKeep_Stock extends TradeKeep_Base {

    public static final String TAG = "SH_TradeKeep_Stock";

    /**
     * initCtrls indexes this array by heads.length, so the config must give at most five headings.
     */
    protected static final int[] headIDs={R.id.listheader_txt_1,R.id.listheader_txt_2,R.id.listheader_txt_3,R.id.listheader_txt_4,R.id.listheader_txt_5};
    /**
     * Paired by index with ext_ids: each name is the map key for the record field with the same
     * index.
     */
    private static final CharSequence[] ext_names={"股东账号", "市场代码"};
    private static final int [] ext_ids={ 5, 7};
    private CharSequence[] heads;
    private CharSequence[] names;
    private int[] ids;
    /**
     * Passed to mMyApp.initConfig to pick which column config fills heads, names and ids.
     */
    public int _func_id=10006;

    /**
     * Field initializers run after the base constructor, so mMyApp is already set here.
     */
    private SH_Trade_Request mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;

    public SH_TradeKeep_Stock(Context context) {
        super(context);
    }

    public SH_TradeKeep_Stock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs before the base inflate step so heads, names and ids are filled before any control
        // setup uses them.
        initConfig();
        super.onFinishInflate();
        Log.d(TAG,"onFinishInflate");
    }

    public void initConfig() {
        mMyApp.initConfig(_func_id);
        heads = mMyApp.trade_cfg_heads;
        names = mMyApp.trade_cfg_names;
        ids = mMyApp.trade_cfg_ids;
    }
    @Override
    protected void  initCtrls(){
        int num = heads.length;
        // Each heading gets an equal share of the screen: 1080 px with 5 headings gives 216 px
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
        // The list and its backing collections are built only once, so calling this again does not
        // drop loaded rows.
        if(mListView ==null)
        {
            mListView =(ListView) findViewById(R.id.listview);
            mListDatas = new ArrayList<TradeListItemView.ListData>();
            mListDetailDatas = new ArrayList<Map<String, String>>();
            mListExtendDatas = new ArrayList<Map<String,String>>();
            mListAdapter = new TradeListAdapter(mMyApp,mContext,mHandler,mListView,mListDatas,30);
            mListView.setAdapter(mListAdapter);
            mListView.setDivider(null);
        }
    }

    @Override
    protected void  initCtrlsListener(){
        super.initCtrlsListener();
        mListItemClickListener = new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions at or past the row count are ignored, so the get calls on the parallel
                // detail and extra lists stay in range.
                if(position<mListDatas.size())
                {
                    Log.d(TAG,"--->Sell");
                    // The sell view's fields are set before initFromKeepStock so that call sees
                    // the chosen row's data.
                    mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.m_BuySell_FromWhere_flag= 11;
                    mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.mIsSellFromStock=true;
                    mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.mListExtendData = mListExtendDatas.get(position);
                    mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.mListDetailData = mListDetailDatas.get(position);
                    mMyApp.mSH_TradeKeepActivity.m_Layout_Stock_Sell.initFromKeepStock();
                    mMyApp.mSH_TradeKeepActivity.mViewType_Stock=13;
                    mMyApp.mSH_TradeKeepActivity.ChangeViewAnimation(6, mMyApp.mSH_TradeKeepActivity.m_view_Stock_Sell);
                }
            }
        };


        mListView.setOnItemClickListener(mListItemClickListener);
    }

    /**
     * Writes each record of the current page at absolute index mStartPos+i. An existing entry
     * there is replaced, otherwise one is appended. For example, with mStartPos 20 and 25 stored
     * rows, i=3 replaces index 23 and i=5 appends as index 25.
     */
    protected void loadListData(){
        mTotalNum = mMyApp.mItemCount;
        // The null-list view is shown only when the total is zero and nothing is loaded yet. A
        // zero total with rows already shown goes to the else branch, where the loop stops at
        // once.
        if(mTotalNum==0&&mListAdapter.isEmpty())
        {
            mListDetailDatas.clear();
            mListExtendDatas.clear();
            mListDatas.clear();
            mListAdapter.showNullList();
            mListAdapter.notifyDataSetChanged();
        }
        else
        {
            int width = mMyApp.mScreenSize.widthPixels/5;
            int num = mdbf.GetRecNum();
            for(int i=0;i<num;i++)
            {
                // Stops at the reported total: with total 23 and start 20, records 0 to 2 load and
                // i=3 (24 > 23) breaks.
                if(mStartPos+i+1>mTotalNum)
                    break;
                // Record i is also paired with stockInfo entry i. The early return leaves rows
                // already written but skips notifyDataSetChanged.
                if(i>=mMyApp.m_AccountInfo.stockInfo.size())
                {
                    Log.e(TAG, "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
                    return;
                }
                Map<String,String> map =loadDetailInfo(i);
                if(map==null)
                {
                    Log.e(TAG, "loadDetailInfo = null");
                    return;
                }
                if(mStartPos+i<mListDetailDatas.size())
                {
                    mListDetailDatas.set(mStartPos+i,map);
                }
                else
                {
                    mListDetailDatas.add(map);
                }

                Map<String,String> ext_map =loadExtendInfo(i);
                if(ext_map==null)
                {
                    Log.e(TAG, "loadExtendInfo = null");
                    return;
                }
                if(mStartPos+i<mListExtendDatas.size())
                {
                    mListExtendDatas.set(mStartPos+i,ext_map);
                }
                else
                {
                    mListExtendDatas.add(ext_map);
                }

                AccountInfo.StockInfo mi = mMyApp.m_AccountInfo.stockInfo.get(i);
                TradeListItemView.ListData data = getListData(map,mi);
                if(mStartPos+i<mListDatas.size())
                {
                    mListDatas.set(mStartPos+i,data);
                }
                else{
                    mListDatas.add(data);
                }
            }
            mListAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Colours the whole row by price against cost. For example, zxj 10.5 and cbj 10.0 give the buy
     * colour, a lower zxj gives the sell colour, and equal prices stay black. Cells follow
     * trade_cfg_array_ColItems order: each id maps to a heading name, which is looked up in the
     * detail map.
     */
    @Override
    protected TradeListItemView.ListData getListData(Map<String,String> map,AccountInfo.StockInfo mi)
    {
        TradeListItemView.ListData data = new TradeListItemView.ListData();
        int color = Color.BLACK;
        float zxj =STD.StringToValue(mi.zxj);
        float cbj =STD.StringToValue(mi.cbj);
        if(zxj<cbj)color=Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
        else if(zxj>cbj)color=Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;

        int left_width = mMyApp.mScreenSize.widthPixels /heads.length;
        String value="--";
        for(int i=0;i<mMyApp.trade_cfg_array_ColItems.size();i++)
        {
            Integer szid=mMyApp.trade_cfg_array_ColItems.get(i);
            String headname = mMyApp.trade_cfg_table_IdName.get(szid);
            value = map.get(headname);
            data.addListField(value,left_width,color);
        }
        return data;
    }

    /**
     * Moves the record cursor to pos, then stores each field under names[i] read from field
     * ids[i]. ids must be at least as long as names. Fields 21 and 22 are read as integers and
     * turned into text.
     */
    private Map<String,String> loadDetailInfo(int pos){
        if(mdbf==null||pos<0)return null;
        mdbf.Goto(pos);
        String value = new String();
        Map<String,String> map = new HashMap<String, String>();
        for(int i = 0;i<names.length;i++)
        {
            String cur_name = names[i].toString();
            value=new String();
            if(ids[i]==21||ids[i]==22) value=String.valueOf(mdbf.GetFieldValueINT(ids[i]));
            else value=mdbf.GetFieldValueString(ids[i]);
            map.put(cur_name, value);
        }

        return map;
    }

    /**
     * Builds the same kind of map as loadDetailInfo but from ext_names and ext_ids. Since ext_ids
     * holds only 5 and 7, both fields take the string branch.
     */
    protected Map<String,String> loadExtendInfo(int pos){
        if(mdbf==null||pos<0)return null;
        mdbf.Goto(pos);
        String value = new String();
        Map<String,String> map = new HashMap<String, String>();
        for(int i = 0;i<ext_names.length;i++)
        {
            String cur_name = ext_names[i].toString();
            value=new String();
            if(ext_ids[i]==20||ext_ids[i]==60) value=String.valueOf(mdbf.GetFieldValueINT(ext_ids[i]));
            else value=mdbf.GetFieldValueString(ext_ids[i]);
            map.put(cur_name, value);
        }

        return map;
    }
    /**
     * Does nothing unless logged in. If mTradeNotRequestFlag is set, it is cleared and this one
     * call is skipped, so only the next call sends.
     */
    public void SendRequest(int mode)
    {
        if(mMyApp.mTradeLoginFlag)
        {
            if(mMyApp.mTradeNotRequestFlag)
            {
                mMyApp.mTradeNotRequestFlag = false;
            }
            else
            {
                Log.d(TAG,"SendRequest");
                mLoading = true;
                mListAdapter.showLoading(true);
                // A non-zero mode restarts from the first row. The extra-data list is not cleared
                // here, but loadListData overwrites its entries by index from 0.
                if(mode!=0)
                {
                    mListDetailDatas.clear();
                    mListDatas.clear();
                    mStartPos = 0;
                }
                mTradeNet.Request_QueryHoldStock(mStartPos, mRequestNum);
            }
        }
    }
    protected void proc_EVENT_ScreenChange(){
        // Uses a fixed five-column width, not heads.length, for every stored row.
        int left_width = mMyApp.mScreenSize.widthPixels /5;
        for(int i=0;i<mListDatas.size();i++)
        {
            TradeListItemView.ListData data = mListDatas.get(i);
            data.setFieldWidth(left_width);
            mListDatas.set(i, data);
        }
        mListAdapter.notifyDataSetChanged();
    }
    @Override
    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg){
        Log.w(TAG, "pos: " + msg.arg1);
        // msg.arg1 is the row index into the detail list. The data goes to the new screen through
        // app fields; only the title travels in the bundle.
        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
        mMyApp.mDetailTag = names;
        stockIntent = new Intent(mMyApp.mSH_TradeKeepActivity,TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title","股票详细");
        stockIntent.putExtras(bundle);
        mMyApp.mSH_TradeKeepActivity.startActivity(stockIntent);
    }
    @Override
    protected void proc_MSG_UPDATE_DATA(Message msg){

        // mdbf must be assigned before loadListData, which reads every record from it.
        refreshUI(false);
        mdbf =(MDBF)msg.obj;
        loadListData();
    }
}
