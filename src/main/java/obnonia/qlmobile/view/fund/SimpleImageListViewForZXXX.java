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

import obnonia.qlmobile.model.ZXXX;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

/**
 * Home-page list of the user's service-centre messages (title and date), in the rows of
 * SimpleImageListView. The list given to setList is read directly.
 */
public class SimpleImageListViewForZXXX extends ListView {
	private ArrayList<ZXXX> list = new ArrayList<ZXXX>();
	private SimpleListAdapter adapter;

	public SimpleImageListViewForZXXX(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(0);
		setDividerHeight(0);
		setSelector(R.drawable.list_select_bg);
		adapter = new SimpleListAdapter();
		setAdapter(adapter);
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public void setList(ArrayList<ZXXX> list) {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shiji_simple_list_item_2, null);
			}
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.shiji_bg_selector_odd);
			} else {
				convertView.setBackgroundResource(R.drawable.shiji_bg_selector_even);
			}
			ZXXX item = list.get(position);
			((TextView) convertView.findViewById(R.id.simple_item_1)).setText(item.title);
			((TextView) convertView.findViewById(R.id.simple_item_2)).setText(ViewTools.formatDate(item.date));
			return convertView;
		}
	}
}
