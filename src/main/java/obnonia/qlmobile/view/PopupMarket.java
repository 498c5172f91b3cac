/*
 * A popup window that shows a fixed string array as a one-column list, is focusable, and uses a
 * popup background. The constructor finds the list inside the given content view and binds an
 * adapter over the array to it. Choosing a row dismisses the window and then passes the row index
 * to the listener if one is set.
 */
package obnonia.qlmobile.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

/**
 * Drop-down list of markets (or boards). The view passed in is the popup's content and must hold
 * R.id.listview. A tap closes the popup first and then reports the position.
 */
public class PopupMarket extends PopupWindow {
	private QLMobile mMyApp;
	private String[] items;
	private ListView listview;
	private OnPopupItemClickListener onPopupItemClickListener;

	public PopupMarket(QLMobile application, View parent, String[] items) {
		super(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.mMyApp = application;
		this.items = items;
		// Replaces the WRAP_CONTENT width given to the constructor with a fixed 160 px.
		setWidth(160);
		setBackgroundDrawable(mMyApp.getResources().getDrawable(R.drawable.bg_pop_up));
		listview = (ListView) parent.findViewById(R.id.listview);
		// A cache colour hint of 0 keeps the popup background visible while the list scrolls.
		listview.setCacheColorHint(0);
		listview.setSelector(R.drawable.list_select_bg);
		listview.setAdapter(new PopupMarketAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (onPopupItemClickListener != null) {
					onPopupItemClickListener.onItemClick(position);
				}
			}
		});
	}

	public void setOnItemClick(OnPopupItemClickListener l) {
		this.onPopupItemClickListener = l;
	}

	public interface OnPopupItemClickListener {
		void onItemClick(int position);
	}

	class PopupMarketAdapter extends BaseAdapter {
		public int getCount() {
			// Positions match array indexes one to one, so the reported position indexes the
			// caller's array.
			return items.length;
		}

		public Object getItem(int index) {
			return items[index];
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and only their text is set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_market, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.menu_item_market_name);
			tv.setText(items[position]);
			return convertView;
		}
	}
}
