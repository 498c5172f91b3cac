/*
 * Adapts a shared list of TradeListItemView.ListData rows to a ListView, creating or reusing a
 * TradeListItemView per row and filling it through setData. The list is held by reference, so the
 * owner edits it and then calls notifyDataSetChanged. Detail button taps are posted to the owner's
 * handler as message 210 with the row position in arg1. The adapter also manages two footers: a
 * loading footer toggled by showLoading and shown from construction, and an empty-list footer
 * added by showNullList and removed by the next showLoading call.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

public class TradeListAdapter extends BaseAdapter {

    QLMobile mMyApp;
    Context mContext;
    Handler mHandler;
    private ArrayList<TradeListItemView.ListData> mDatas;
    private int mType;
    private int mItemWidth;
    private int mItemHeight;
    private boolean mLoading;
    private ListView mListView;
    private View mFooterView;
    private View mNullListView;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public TradeListAdapter(QLMobile app, Context context, Handler handler, ListView listView, ArrayList<TradeListItemView.ListData> dataList, int type) {
        mMyApp = app;
        mContext = context;
        mHandler = handler;
        mListView = listView;
        mDatas = dataList;
        mType = type;

        mFooterView = LayoutInflater.from(context).inflate(R.layout.trade_list_loading, null);
        // mLoading starts false, so this adds the loading footer at once; the owner must call
        // showLoading(false) when data arrives.
        showLoading(true);
    }

    public void setItemSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeListItemView view = null;
        if (mDatas == null) {
            return null;
        } else {
            if (convertView == null) {
                view = new TradeListItemView(mMyApp, mContext, mType);
                view.setData(mDatas.get(position));
                if (mType != TradeListItemView.LIST_DETAIL) {
                    view.setItemLayout();
                }
            } else {
                view = (TradeListItemView) convertView;
                view.setData(mDatas.get(position));
                if (mType != TradeListItemView.LIST_DETAIL) {
                    view.setItemLayout();
                }
            }

            Button detail = (Button) view.getItemDetail();
            if (detail != null) {
                detail.setOnClickListener(mDetailListener);
                // The tag is reset on every bind, so a recycled view reports its current row, not
                // the one it was created for.
                detail.setTag(Integer.valueOf(position));
            }

            return view;
        }
    }

    private View.OnClickListener mDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w("TradeListAdapter", "onClick: tag: " + v.getTag());
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 210;
                msg.arg1 = ((Integer) v.getTag()).intValue();
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Any empty-list footer is removed first. The loading footer is added or removed only when the
     * state changes, so repeated calls with the same value never add it twice.
     */
    public void showLoading(boolean show) {
        if (mNullListView != null) {
            mListView.removeFooterView(mNullListView);
            mNullListView = null;
        }
        if (mLoading != show) {
            if (show) {
                mListView.addFooterView(mFooterView);
            } else {
                mListView.removeFooterView(mFooterView);
            }
            mLoading = show;
        }
    }

    public void showNullList() {
        // A footer already present is removed first, so repeated calls leave exactly one.
        if (mNullListView != null) {
            mListView.removeFooterView(mNullListView);
        }
        // A new view each time; the reference is kept so showLoading can remove it later.
        mNullListView = LayoutInflater.from(mContext).inflate(R.layout.trade_list_item_null, null);
        mListView.addFooterView(mNullListView);
    }
}
