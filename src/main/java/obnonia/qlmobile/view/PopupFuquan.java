/*
 * Shows a small popup list of four fixed text options and highlights one chosen row. The
 * constructor builds the adapter with an initial selection and binds it to a ListView found inside
 * the content view that is passed in. Tapping a row moves the highlight, redraws the list and then
 * reports the position to the listener set by setFuquanPopListener. getItemText turns a reported
 * position back into its label.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

public class PopupFuquan extends PopupWindow {
	PopupFuquanAdapter adapter;
	private ListView listview;
	/**
	 * Row labels; their indices are the positions the adapter, the listener and getItemText all
	 * share.
	 */
	final String[] texts = {"不除权", "除权", "前复权", "后复权"};
	public interface FuquanPopListener{
		public void onsetFuquanPopListener(PopupFuquan popupFuquan, int position);
	}
	private FuquanPopListener fuquanPopListener;
	
	public PopupFuquan(Context context, View parent, int index) {
		super(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Replaces the WRAP_CONTENT width given to super with a fixed 80 pixels; the height still
		// wraps the content.
		setWidth(80);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_fq_pop));
		adapter = new PopupFuquanAdapter(context, texts);
		// Selects the initially highlighted row; any value outside 0..3, such as -1, highlights
		// nothing.
		adapter.setSelectedItemPosition(index);
		listview = (ListView) parent.findViewById(R.id.poplist);
		listview.setSelector(R.drawable.bg_fq_pop_item);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the selection and redraws before calling back, so the listener sees the
				// new highlight already applied.
				adapter.setSelectedItemPosition(position);
				adapter.notifyDataSetChanged();
				fuquanPopListener.onsetFuquanPopListener(PopupFuquan.this, position);
			}
		});
	}

	/**
	 * Changes only the stored position; rows repaint with it on the list's next redraw.
	 */
	public void setSelectItem(int selectItem) {
		adapter.setSelectedItemPosition(selectItem);
	}
	
	/**
	 * pos must be 0..3; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public String getItemText(int pos) {
		return texts[pos];
	}
	
	class PopupFuquanAdapter extends BaseAdapter {
		private Context context;
		private String[] texts;
		private int selectedItemPosition;

		public int getSelectedItemPosition() {
			return selectedItemPosition;
		}

		public void setSelectedItemPosition(int selectedItemPosition) {
			this.selectedItemPosition = selectedItemPosition;
		}

		PopupFuquanAdapter(Context context, String[] texts) {
			this.context = context;
			this.texts = texts;
		}

		public int getCount() {
			return texts.length;
		}

		public Object getItem(int index) {
			return texts[index];
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a row only when the ListView has no recycled view to reuse.
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pop_fuquan_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.pop_fq_item);
			tv.setText(texts[position]);
			// -1 marks "no selection", so no row matches it.
			if (selectedItemPosition != -1 &&selectedItemPosition == position) {
				tv.setBackgroundResource(R.drawable.bg_fq_pop_item);
				tv.setTextColor(Color.WHITE);
			} else {
				// Clears the highlight explicitly because a recycled row may still carry the
				// selected style.
				tv.setBackgroundDrawable(null);
				tv.setTextColor(Color.GRAY);
			}

			return convertView;
		}
	}
	public void setFuquanPopListener(
			FuquanPopListener fqplistener) {
		this.fuquanPopListener = fqplistener;
	}
}
