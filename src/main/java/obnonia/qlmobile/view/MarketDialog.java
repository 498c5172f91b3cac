/*
 * Shows a dialog listing the given strings, with a marker on the selected position. A tap records
 * the new position, closes the dialog and then tells the registered listener. The layout and list
 * are set up in onCreate, and the inner adapter reads texts and selectedPosition directly. The
 * dialog also closes on a touch outside it.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

public class MarketDialog extends Dialog {
	private Context context;
	private String[] texts;
	/**
	 * Position that gets the highlighted marker. The caller passes it in, and a tap replaces it.
	 */
	private int selectedPosition = 0;
	
	private ListView adapterview;
	private SelectedDialogAdapter adapter;
	private OnListItemClickListener onListItemClickListener;

	public MarketDialog(Context context, int theme, String[] texts, int selectedPosition) {
		super(context, theme);
		this.context = context;
		setCanceledOnTouchOutside(true);
		this.texts = texts;
		this.selectedPosition = selectedPosition;
	}

	public MarketDialog(Context context, String[] texts, int selectedPosition) {
		super(context);
		this.context = context;
		setCanceledOnTouchOutside(true);
		this.texts = texts;
		this.selectedPosition = selectedPosition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_dialog);
		adapterview = (ListView) findViewById(R.id.adapterview);
		adapter = new SelectedDialogAdapter();
		adapterview.setAdapter(adapter);
		
		adapterview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is updated and the list refreshed before the dismiss, so a reopened
				// dialog shows the new marker.
				selectedPosition = position;
				adapter.notifyDataSetChanged();
				MarketDialog.this.dismiss();
				if (onListItemClickListener != null) {
					// The listener gets the tapped row view and its position into texts.
					onListItemClickListener.onItemClick(view, position);
				}
			}
		});
	}
	
	
	class SelectedDialogAdapter extends BaseAdapter {

		public int getCount() {
			return texts.length;
		}

		public Object getItem(int position) {
			return texts[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused rows keep their layout. The text and marker are reset on every call, so a
		 * recycled row never shows a stale selection.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_simple_list_item_2_for_dialog, null);
			} 
			
			TextView mText = (TextView) convertView.findViewById(R.id.simple_item_0);
			mText.setText(texts[position]);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.simple_item_1);
			imageView.setBackgroundResource(selectedPosition == position ? R.drawable.cir_h : R.drawable.cir);
			return convertView;
		}
		
	}
	
	public interface OnListItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnListItemClickListener(
			OnListItemClickListener onListItemClickListener) {
		this.onListItemClickListener = onListItemClickListener;
	}
	
	
}
