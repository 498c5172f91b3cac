/*
 * Base list panel for trade holdings screens, shared by subclasses that fill in rows and send
 * requests. After inflation it calls initCtrls and then initCtrlsListener, so a subclass's
 * initCtrls must create mListView and mListAdapter before the scroll listener is attached. Server
 * events arrive as Messages on mHandler and are routed by their what code to the proc_ methods,
 * most of which subclasses override. Paging state (mTotalNum, mLoading, mStartPos, mVisiblePos,
 * mCount) is shared by the scroll listener, SendRequest and refreshUI, which ends a pending load.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeKeep_Base extends LinearLayout {
    public static final String TAG = "TradeKeep_Base";
    /**
     * Page size for load-more requests; mRequestNum is reset to it before each request the scroll
     * listener sends.
     */
    protected static final int LISTNUM_DEFAULT = 50;
    public QLMobile mMyApp;
    public Context mContext;
    protected Intent stockIntent = null;
    protected ListView mListView;

    protected TradeListAdapter mListAdapter;
    protected ArrayList<TradeListItemView.ListData> mListDatas;
    protected ArrayList<Map<String, String>> mListExtendDatas;

    /**
     * Raw field maps per row, keyed by column name; updateStockData assumes row k here is drawn by
     * mListDatas row k.
     */
    public ArrayList<Map<String, String>> mListDetailDatas;

    protected AdapterView.OnItemClickListener mListItemClickListener;
    protected AbsListView.OnScrollListener mListScrollListener;

    /**
     * Total rows available, compared with the adapter's row count; scrolling sends another request
     * only while the adapter holds fewer rows than this.
     */
    protected int mTotalNum;
    /**
     * While true, idle scroll events send nothing; refreshUI(false) clears it.
     */
    protected boolean mLoading;
    protected int mShowNum = 0; // 当前可见的条目数
    protected int mVisiblePos = 0; // 第一个可见条目的位置
    protected int mCount = 0; // 滑动停止时列表中已有的条目数
    protected int mRequestNum = LISTNUM_DEFAULT;
    /**
     * First visible position recorded when the last load-more request was sent.
     */
    protected int mStartPos = 0;

    protected MDBF mdbf = new MDBF();
    protected static final CharSequence[] names = new CharSequence[0];
    protected static final int[] ids = new int[0];
    /**
     * Each known what code goes to its proc_ method and any other code is ignored; messages are
     * handled on the thread that created this view.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                proc_MSG_UPDATE_DATA(msg);
                break;
            case 201:
                proc_MSG_RET_ERROR(msg);
                break;
            case 202:
                proc_MSG_LOCK(msg);
                break;
            case 203:
                proc_MSG_TIMEOUT(msg);
                break;
            case 204:
                proc_MSG_DISCONNECT(msg);
                break;
            case 210:
                proc_MSG_ADAPTER_BUTTON_CLICK(msg);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Only code 100 is handled, and only when the app's trade stock list is non-empty, so
     * updateStockData is not run from here on an empty list.
     */
    Handler mHqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                if (mMyApp.mTradeStockList.size() >= 1)
                    updateStockData();
                break;
            default:
                break;
            }
        }
    };

    public TradeKeep_Base(Context context) {
        super(context);
        // The cast fails unless the application object is a QLMobile.
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
    }

    public TradeKeep_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
    }

    /**
     * Order matters: initCtrlsListener dereferences mListView, which initCtrls in a subclass must
     * have assigned.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initCtrls();
        initCtrlsListener();
    }

    protected void initStockSell() {
    }

    protected void initCtrls() {

    }

    protected void initCtrlsListener() {
        mListScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mShowNum = visibleItemCount; // 获得当前可见条目数量
                mVisiblePos = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Work is done only when scrolling stops, so one fling sends at most one request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!mLoading) {
                        mCount = mListAdapter.getCount();
                        Log.d(TAG, "ScrollChanged mCount = " + mCount + " : mTotalNum = " + mTotalNum);
                        if (mCount < mTotalNum) {
                            // The footer and loading flag are set only when the view has not moved
                            // above the last start position, but the request below is sent either
                            // way. Example: mStartPos 0 and first visible row 12 shows the footer
                            // and requests from 12; scrolling back to row 5 then requests from 5
                            // with no footer.
                            if (mStartPos <= mVisiblePos) {
                                mLoading = true;
                                mListAdapter.showLoading(true);
                            }
                            mRequestNum = LISTNUM_DEFAULT;
                            mStartPos = mVisiblePos;
                            SendRequest(0);
                        }
                    }
                }
            }
        };
        mListView.setOnScrollListener(mListScrollListener);
    }

    /**
     * For each stock in the app's trade list, every detail row with the same code gets the stock's
     * name and a rebuilt display row from getListData. The account stock info is read at the same
     * index as the trade list entry, so both lists are walked in step. The adapter is notified
     * once after all rows change; the cost is stock count times row count.
     */
    public void updateStockData() {
        int num = mMyApp.mTradeStockList.size();
        for (int i = 0; i < num; ++i) {
            tagLocalStockData stock = mMyApp.mTradeStockList.get(i);
            for (int k = 0; k < mListDetailDatas.size(); k++) {
                Map<String, String> map = mListDetailDatas.get(k);
                String code = map.get("证券代码");
                if (code.compareTo(stock.code) == 0) {
                    map.put("证券名称", stock.name);
                    AccountInfo.StockInfo mi = mMyApp.m_AccountInfo.stockInfo.get(i);
                    mListDatas.set(k, getListData(map, mi));
                }
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null here; subclasses supply the row builders used by updateStockData.
     */
    protected TradeListItemView.ListData getListData(Map<String, String> map) {
        return null;
    }

    protected TradeListItemView.ListData getListData(Map<String, String> map, AccountInfo.StockInfo mi) {
        return null;
    }

    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
    }

    protected void proc_MSG_UPDATE_DATA(Message msg) {
    }

    /*
     * Event Process
     */
    public void refreshUI(boolean isReady) {
        if (!isReady) {
            if (mLoading) {
                mLoading = false;
            }
            if (mListAdapter != null)
                mListAdapter.showLoading(false);
        }
        cancelDetailDialog();
    }

    public void cancelDetailDialog() {
    };

    public void proc_MSG_RET_ERROR(Message msg) {
        Log.d(TAG, "proc_MSG_RET_ERROR");
        // 服务器数据返回处理错误
        refreshUI(false);

        // Error code 10 empties every row list and shows the empty-list footer instead of rows.
        if (msg.arg1 == 10) {
            mListDetailDatas.clear();
            mListDatas.clear();
            mListAdapter.showNullList();
            mListAdapter.notifyDataSetChanged();
        }

        // msg.obj must be a non-null String; a non-empty one is shown on the parent of the SH or
        // HK holdings activity, chosen by QLMobile.bHS.
        String err = (String) msg.obj;
        if (err.length() > 0) {
            MsgPrompt.showMsg(QLMobile.bHS ? mMyApp.mSH_TradeKeepActivity.getParent() : mMyApp.mHK_TradeKeepActivity.getParent(), "提示", err);
        }
    }

    public void proc_MSG_TIMEOUT(Message msg) {
        Log.d(TAG, "proc_MSG_TIMEOUT");
        // Ignored unless logged in to trading; no dialog appears while the user is on a non-trade
        // tab, and the dialog's OK switches to the login view.
        if (mMyApp.mTradeLoginFlag) {
            refreshUI(false);
            if (mMyApp.mTabHost.IsInOtherTabNotTrade()) { // 交易登录的状态下，转到其它非交易TAB
                return;
            }
            new AlertDialog.Builder(QLMobile.bHS ? mMyApp.mSH_TradeKeepActivity.getParent() : mMyApp.mHK_TradeKeepActivity.getParent()).setTitle(R.string.trade_timeout_title)
                    .setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mMyApp.mTabHost.changeToLoginView();
                        }
                    }).create().show();
        }
    }

    public void proc_MSG_LOCK(Message msg) {
        Log.d(TAG, "proc_MSG_LOCK");
        // Same flow as the timeout case, with the lock title and message.
        if (mMyApp.mTradeLoginFlag) {
            refreshUI(false);
            if (mMyApp.mTabHost.IsInOtherTabNotTrade()) { // 交易登录的状态下，转到其它非交易TAB
                return;
            }

            new AlertDialog.Builder(QLMobile.bHS ? mMyApp.mSH_TradeKeepActivity.getParent() : mMyApp.mHK_TradeKeepActivity.getParent()).setTitle(R.string.trade_lock_title)
                    .setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mMyApp.mTabHost.changeToLoginView();
                        }
                    }).create().show();
        }
    }

    public void proc_MSG_DISCONNECT(Message msg) {
        Log.d(TAG, "proc_MSG_DISCONNECT");
        // Same checks as the timeout case, but the prompt may be deferred through
        // mTradeBacktoLogin when the current tab's menu id is not 6.
        if (mMyApp.mTradeLoginFlag) {
            refreshUI(false);
            if (mMyApp.mTabHost.IsInOtherTabNotTrade()) {
                return;
            }

            // 如果不在交易登录的TAB位置，就设定flag即可
            // 等切换到交易TAB时再提示
            if (mMyApp.mTabHost.getCurrentTabByMenuId() != 6) {
                mMyApp.mTradeBacktoLogin = true;
            } else {
                // Not cancellable, so OK, which opens the login view, is the only way to dismiss
                // it.
                new AlertDialog.Builder(QLMobile.bHS ? mMyApp.mSH_TradeKeepActivity.getParent() : mMyApp.mHK_TradeKeepActivity.getParent()).setTitle(R.string.trade_disconnect_title)
                        .setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mMyApp.mTabHost.changeToLoginView();
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Empty here; the scroll listener calls it with mode 0 after setting mStartPos and
     * mRequestNum, so an override reads those fields to choose the page.
     */
    public void SendRequest(int mode) {

    }

    /**
     * Lists are cleared in place so the adapter keeps the same list reference; mListAdapter must
     * already exist.
     */
    public void resetCtrls() {
        if (mListDatas != null && mListDatas.size() > 0)
            mListDatas.clear();
        if (mListDetailDatas != null && mListDetailDatas.size() > 0)
            mListDetailDatas.clear();
        if (mListExtendDatas != null && mListExtendDatas.size() > 0)
            mListExtendDatas.clear();
        mListAdapter.notifyDataSetChanged();
    }
}
