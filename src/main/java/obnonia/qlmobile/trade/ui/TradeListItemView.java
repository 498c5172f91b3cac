/*
 * One row view for trade lists, whose columns are TextViews filled by position from a ListData.
 * The constructor inflates a layout only for LIST_DETAIL, which uses two text slots, or
 * LIST_DEFAULT, whose columns follow the app's trade_cfg_array_ColItems_layout; for other types no
 * layout is inflated and no child is added. Visible slots are gathered in order into colTexts, so
 * ListData field i lands in the i-th shown slot. ListData holds each cell's text, width and color.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

public class TradeListItemView extends LinearLayout {
    public static final String TAG = "TradeListItemView";

    /**
     * Type codes given to the constructor and adapter; only LIST_DETAIL and LIST_DEFAULT choose a
     * layout in the constructor, and the SH_ codes choose width rules in setItemLayout(int) and
     * updateColumnWidth.
     */
    public static final int LIST_CHANGEORDER = 1; // 撤单，改单，详细
    public static final int LIST_DETAIL = 20; // 内部使用

    public static final int LIST_KEEP = 2; // 查证券
    public static final int LIST_KEEP_STOCK = 3; // 查可用股份
    public static final int LIST_KEEP_FUND = 4; // 查资金
    public static final int LIST_QUERY = 5; // 查交易
    public static final int LIST_QUERY_BARGAIN = 6; // 查成交
    public static final int LIST_QUERY_ENTRUST = 7; // 查委托
    public static final int LIST_QUERY_MERGE_BARGAIN = 8; // 查合并成交
    public static final int LIST_QUERY_HISTORY_BARGAIN = 9; // 查历史成交
    public static final int LIST_QUERY_TRANSFERFUND = 10; // 查转账资金
    public static final int LIST_QUERY_TRANSFERSTOCK = 11; // 查转账股份
    public static final int LIST_DEFAULT = 30; // 默认列表

    // 以下是沪市的类型
    public static final int SH_LIST_KEEP = 12; // 查持仓
    public static final int SH_LIST_QUERY = 13; // 查当前
    public static final int SH_LIST_QUERY_HISTORY = 14; // 查历史
    public static final int SH_LIST_CANCELORDER = 15; // 查可撤单
    public static final int SH_LIST_TRANSFER = 16; // 查可转股份
    public static final int SH_LIST_TRANSFER_FUND = 17; // 查转账银证转账 资金余额

    QLMobile mMyApp;
    Context mContext;
    private View mView;
    private Button mDetail;
    /**
     * Text slots in display order; setData writes ListData field i into entry i.
     */
    private ArrayList<TextView> colTexts;
    private int mType;

    public TradeListItemView(QLMobile app, Context context, int listType) {
        super(context);
        mMyApp = app;
        mContext = context;
        mType = listType;

        if (listType == LIST_DETAIL) {
            prepItem_Detail();
        } else if (listType == LIST_DEFAULT) {
            prepItem_Default();
        }

        if (mView != null) {
            // Null when the inflated layout has no view with id detail; the adapter checks for
            // that before wiring clicks.
            mDetail = (Button) mView.findViewById(R.id.detail);
            addView(mView);
        }
    }

    public void prepItem_Detail() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.trade_list_item_detail, null);
        setItems(2);
    }

    public void prepItem_Default() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.sh_trade_list_item, null);
        setItemLayout();
        setItems();
    }

    // （默认类型）列表项数据项自动切换
    public void setItemLayout() {
        int[] const_listlayoutIDs = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
        ArrayList<Integer> listlayoutIDs = new ArrayList<Integer>();
        int size = mMyApp.trade_cfg_array_ColItems_layout.size();
        for (int j = 0; j < size; j++) {
            listlayoutIDs.add(const_listlayoutIDs[j]);
        }

        for (int i = 0; i < size; ++i) {
            LinearLayout mlLayout = (LinearLayout) mView.findViewById(listlayoutIDs.get(i));
            ViewGroup.LayoutParams params1 = mlLayout.getLayoutParams();

            // 各列按屏幕宽度等分；没有详细按钮时同时隐藏详细区域
            if (mMyApp.trade_cfg_noDetail) {
                params1.width = mMyApp.mScreenSize.widthPixels / size;
                LinearLayout detail = (LinearLayout) mView.findViewById(R.id.layout_detail);
                if (detail != null) {
                    detail.setVisibility(View.GONE);
                }
            } else {
                params1.width = mMyApp.mScreenSize.widthPixels / size;
            }

            mlLayout.setLayoutParams(params1);
        }
    }

    // （默认类型）列表项数据层个数自动切换
    protected void setItems() {
        int[] const_itemIDs = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8, R.id.item_9, R.id.item_10 };
        ArrayList<Integer> itemIDs = new ArrayList<Integer>();
        // 筛选显示或者隐藏的列表项
        for (int j = 0; j < mMyApp.trade_cfg_array_ColItems_layout.size(); j++) {
            ArrayList<Integer> temp_array = mMyApp.trade_cfg_array_ColItems_layout.get(j);
            if (temp_array.size() == 1) { // 显示一项
                itemIDs.add(const_itemIDs[j * 2]);
                TextView field = (TextView) mView.findViewById(const_itemIDs[j * 2 + 1]);
                if (field != null)
                    field.setVisibility(View.GONE);
            } else if (temp_array.size() == 2) { // 显示两项
                itemIDs.add(const_itemIDs[j * 2]);
                itemIDs.add(const_itemIDs[j * 2 + 1]);
            } else {
                Log.e(TAG, "Error! setItems " + j + " " + temp_array.size());
                TextView field = (TextView) mView.findViewById(const_itemIDs[j * 2]);
                if (field != null)
                    field.setVisibility(View.GONE);
                TextView field1 = (TextView) mView.findViewById(const_itemIDs[j * 2 + 1]);
                if (field1 != null)
                    field1.setVisibility(View.GONE);
            }
        }

        // Only slots that exist in the layout are kept, in the order collected above.
        colTexts = new ArrayList<TextView>();
        int num = itemIDs.size();
        for (int i = 0; i < num; i++) {
            TextView field = (TextView) mView.findViewById(itemIDs.get(i));
            if (field != null)
                colTexts.add(field);
        }
    }

    /**
     * Equal widths for the first col_count layouts, at most five; SH_LIST_TRANSFER_FUND uses the
     * full screen width while other types first subtract 30 px. Example: 1080 px over 3 columns
     * gives 360 px for that type and 350 px otherwise.
     */
    protected void setItemLayout(int col_count) {
        int[] listlayoutIDs = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
        int num = col_count;
        for (int i = 0; i < num; ++i) {
            LinearLayout mlLayout = (LinearLayout) mView.findViewById(listlayoutIDs[i]);
            ViewGroup.LayoutParams params1 = mlLayout.getLayoutParams();
            if (mType == SH_LIST_TRANSFER_FUND) {
                params1.width = mMyApp.mScreenSize.widthPixels / num;
            } else {
                params1.width = (mMyApp.mScreenSize.widthPixels - 30) / num;
            }
            mlLayout.setLayoutParams(params1);
        }
    }

    /**
     * Takes the first item_count of item_1 to item_10, so item_count may not exceed ten.
     */
    protected void setItems(int item_count) {
        int[] itemIDs = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8, R.id.item_9, R.id.item_10 };
        colTexts = new ArrayList<TextView>();
        int num = item_count;
        for (int i = 0; i < num; i++) {
            TextView field = (TextView) mView.findViewById(itemIDs[i]);
            if (field != null)
                colTexts.add(field);
        }
    }

    public View getItemView() {
        return mView;
    }

    public View getItemDetail() {
        return mDetail;
    }

    public void setBtnDetailListener(OnClickListener lis) {
        // A null listener leaves any earlier listener in place.
        if (lis != null) {
            View detail = mView.findViewById(R.id.layout_detail);
            detail.setOnClickListener(lis);
        }
    }

    public void setData(ListData data) {
        // A slot with no matching field is left as it was; a field's width overrides the TextView
        // width.
        for (int i = 0; i < colTexts.size(); ++i) {
            TextView field = (TextView) colTexts.get(i);
            ListData.ItemField item = (ListData.ItemField) data.getField(i);
            if (field != null && item != null) {
                field.setText(item.name);
                field.setTextColor(item.color);
                field.setWidth(item.width);
            }
        }
    }

    public void updateColumnWidth() {
        // Five-column SH types and the three-column transfer fund type get equal shares of the
        // screen; other types are left unchanged.
        if (mType == SH_LIST_KEEP || mType == SH_LIST_CANCELORDER || mType == SH_LIST_QUERY || mType == SH_LIST_QUERY_HISTORY || mType == SH_LIST_TRANSFER) {
            int[] listlayoutIDs = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
            int num = listlayoutIDs.length;
            proc_ColumnWidth(listlayoutIDs, num);
        } else if (mType == SH_LIST_TRANSFER_FUND) {
            int[] listlayoutIDs = { R.id.layout_1, R.id.layout_2, R.id.layout_3 };
            int num = listlayoutIDs.length;
            proc_ColumnWidth(listlayoutIDs, num);
        }
    }

    private void proc_ColumnWidth(int[] listlayoutIDs, int num) {
        for (int i = 0; i < num; ++i) {
            LinearLayout mlLayout = (LinearLayout) mView.findViewById(listlayoutIDs[i]);
            if (mlLayout != null) {
                ViewGroup.LayoutParams params1 = mlLayout.getLayoutParams();
                // Divides by num even when a layout is missing, so absent columns still take a
                // share: 1080 px over 5 gives 216 px each.
                params1.width = mMyApp.mScreenSize.widthPixels / num;
                mlLayout.setLayoutParams(params1);
            }
        }
    }

    /**
     * Cells are kept in the order added and read back by index.
     */
    public static final class ListData {
        private ArrayList<ItemField> items = new ArrayList<ItemField>();
        public int mColorAttr; // 行颜色属性

        public ItemField getField(int index) {
            // An index past the end returns null instead of throwing, which lets a view have more
            // slots than the row has fields.
            if (index >= items.size())
                return null;

            return items.get(index);
        }

        public int addListField(String name, int width, int color) {
            ItemField field = new ItemField();
            field.setField(name, width, color);
            items.add(field);
            // Returns the new field count, which is also the one-based position of the added
            // field.
            return items.size();
        }

        /**
         * Gives every field the same width; the set call stores the same object back at its index.
         */
        public void setFieldWidth(int width) {
            for (int i = 0; i < items.size(); ++i) {
                ItemField field = items.get(i);
                field.setFieldWidth(width);
                items.set(i, field);
            }
        }

        /**
         * An inner class, so each instance needs an enclosing ListData, which addListField
         * supplies.
         */
        public class ItemField {
            public String name;
            public int width;
            public int color;

            public void setField(String name, int width, int color) {
                this.name = name;
                this.width = width;
                this.color = color;
            }

            public void setFieldWidth(int width) {
                this.width = width;
            }
        };
    };
}
