/*
 * Binds a list of items to rows through its own adapter, which reads the list field on every call,
 * so setList followed by notifyDataChanged is the way to show new data. Subclasses supply only the
 * title and date of an item. layoutId is read only when getView inflates a new row, so a subclass
 * may change it in its constructor after super returns.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

/**
 * Home-page list of items shown by title and date, rows alternating their background. The list
 * given to setList is read directly, so call notifyDataChanged after changing it.
 */
public abstract class TitleDateListView<T> extends ListView {
	/**
	 * The layout must contain TextViews with ids simple_item_1 and simple_item_2, which getView
	 * fills.
	 */
	protected int layoutId = R.layout.shiji_simple_list_item_2;
	/**
	 * Starts empty, so the adapter reports 0 rows before setList. Passing null to setList would
	 * make getCount fail.
	 */
	private ArrayList<T> list = new ArrayList<T>();
	private SimpleListAdapter adapter;

	public TitleDateListView(Context context) {
		super(context);
		init();
	}

	public TitleDateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setCacheColorHint(0);
		// There are no dividers; rows are told apart by the alternating backgrounds set in
		// getView.
		setDividerHeight(0);
		setSelector(R.drawable.list_select_bg);
		adapter = new SimpleListAdapter();
		setAdapter(adapter);
	}

	protected abstract String getTitle(T item);

	protected abstract String getDate(T item);

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	class SimpleListAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps the last row's background and texts, so every call below sets
			// all of them again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
			}
			// Position 0, the first row counted from one, takes the odd background.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.shiji_bg_selector_odd);
			} else {
				convertView.setBackgroundResource(R.drawable.shiji_bg_selector_even);
			}
			T item = list.get(position);
			((TextView) convertView.findViewById(R.id.simple_item_1)).setText(getTitle(item));
			((TextView) convertView.findViewById(R.id.simple_item_2)).setText(ViewTools.formatDate(getDate(item)));
			return convertView;
		}
	}
}
