/*
 * Shows a dialog whose draggable list lets the user reorder FieldStyle entries. Drops from the
 * list reach doDrop, which moves the entry within the styles array and refreshes the adapter; the
 * adapter's rows read their titles from that same array. Row 0 stays fixed, because any drop
 * starting or ending there is ignored.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.tablet.csco.R;

public class StockSortSettingDialog extends Dialog {

    private StockSortAdapter adapter;

    private DraggableListView listview;

    private Context context;

    private FieldStyle[] styles;

    public StockSortSettingDialog(Context context, FieldStyle[] styles) {
        super(context);
        this.context = context;
        this.styles = styles;
    }

    public StockSortSettingDialog(Context context, int theme,
                                  FieldStyle[] styles) {
        super(context, theme);
        this.context = context;
        this.styles = styles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_sort_setting_dialog);

        // The drop callback is wired before the adapter is set. Drops arrive as row indexes into
        // styles.
        listview = (DraggableListView) findViewById(R.id.listview);
        listview.setClickable(false);
        listview.setSelected(false);
        listview.setDropListener(onDrop);
        adapter = new StockSortAdapter(context);
        listview.setAdapter(adapter);
    }

    private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {

        @Override
        public void onDeleteClicked(int index) {

        }

        @Override
        public void drop(int from, int to) {
            doDrop(from, to);
        }
    };

    private void doDrop(int from, int to) {
        // Position 0 is pinned, so nothing can be dragged from or onto the first row.
        if (from == 0 || to == 0)
            return;
        styles = change(styles, from, to);
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the element at from to position to in place, shifting the elements between them by
     * one, and returns the same array. An out-of-range to, a negative from, or from equal to to
     * leave the array unchanged. For example, with [A,B,C,D], from 1 to 3 copies C and D down to
     * give [A,C,D,D], then writes B at 3, giving [A,C,D,B].
     */
    public FieldStyle[] change(FieldStyle[] array, int from, int to) {
        FieldStyle[] temp;
        if (to >= array.length || from == to || from < 0)
            return array;
        temp = array;
        FieldStyle start = temp[from];
        if (from < to) {// 向下移动
            System.arraycopy(temp, from + 1, temp, from, (to - from));

            temp[to] = start;
        } else if (from > to) {

            // Moving up shifts the elements from position to through from-1 one slot to the right,
            // then places the moved element at to.
            System.arraycopy(temp, to, temp, to + 1, (from - to));
            temp[to] = start;
        }
        return array;
    }

    class StockSortAdapter extends BaseAdapter {

        private Context context;

        StockSortAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Count and items read the dialog's current styles field, so after a drop
            // notifyDataSetChanged shows the new order.
            return styles.length;
        }

        @Override
        public Object getItem(int position) {
            return styles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated rows are reused through convertView; only the title text is rebound on
                // each call.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.row_simple_list_item_2_for_stocksortsetting2,
                        null);
            }
            TextView title = (TextView) convertView
                    .findViewById(R.id.simple_item_1);
            title.setText(styles[position].getText());
            return convertView;
        }
    }
}
