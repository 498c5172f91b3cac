/*
 * Shows a popup grid for choosing a chart indicator. The type passed in picks one of two label/ID
 * table pairs: ten entries for TECH_KLINE or three for TECH_TLINE. A tap highlights the cell and
 * sends the ID at the same index to the registered listener. setSelectID does the reverse lookup
 * from ID to cell.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

public class PopupSwitchBtn extends PopupWindow {

	private GridView gridview;
	private popupItemClickListener l;
	private int mType;
	private PopupSwitchBtnAdapter adapter;
	/**
	 * kTexts and kIds are parallel: position 2 is "MACD", and getCmdId maps it to KLINE_MACD,
	 * which is 3.
	 */
	final String[] kTexts = { "VOL", "AMT", "MACD", "KDJ", "RSI", "BIAS", "CCI", "BOLL", "ASI", "WR" };
	final int[] kIds = { KLINE_VOL, KLINE_AMT, KLINE_MACD, KLINE_KDJ, KLINE_RSI, KLINE_BIAS, KLINE_CCI, KLINE_BOLL, KLINE_ASI, KLINE_WR };
	final String[] tTexts = { "VOL", "AMT", "量比" };
	final int[] tIds = { TLINE_VOL, TLINE_AMT, TLINE_LB };
	/**
	 * K-line and T-line IDs overlap (1 is VOL and 2 is AMT in both), so an ID only makes sense
	 * together with mType.
	 */
	public static final int TECH_TLINE = 1;
	public static final int TECH_KLINE = 2;
	public static final int KLINE_VOL = 1;
	public static final int KLINE_AMT = 2;
	public static final int KLINE_MACD = 3;
	public static final int KLINE_KDJ = 4;
	public static final int KLINE_RSI = 5;
	public static final int KLINE_BIAS = 6;
	public static final int KLINE_CCI = 7;
	public static final int KLINE_BOLL = 8;
	public static final int KLINE_ASI = 9;
	public static final int KLINE_WR = 10;
	public static final int TLINE_VOL = 1;
	public static final int TLINE_AMT = 2;
	public static final int TLINE_LB = 3;

	public PopupSwitchBtn(Context context, View parent, int type) {
		super(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setWidth(200);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pop_up));
		this.mType = type;
		gridview = (GridView) parent.findViewById(R.id.gridview_dialog);
		// The argument is a column width in pixels.
		gridview.setColumnWidth(3);
		// Any other type leaves adapter null, so the grid shows no items.
		if (type == TECH_KLINE) {
			adapter = new PopupSwitchBtnAdapter(context, kTexts);
		} else if (type == TECH_TLINE) {
			adapter = new PopupSwitchBtnAdapter(context, tTexts);
		}
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedItemPosition(position);
				adapter.notifyDataSetChanged();
				int cmdId = getCmdId(position);
				// With no listener set, a tap still moves the highlight.
				if (l != null) {
					l.onPopupItemClick(cmdId);
				}
			}
		});

	}

	/**
	 * Maps a grid position to its ID through the table that matches mType; an unknown type yields
	 * 0.
	 */
	private int getCmdId(int pos) {
		if (mType == TECH_KLINE) {
			return kIds[pos];
		} else if (mType == TECH_TLINE) {
			return tIds[pos];
		}
		return 0;
	}

	/**
	 * Finds the position whose ID equals id; an ID with no match falls back to position 0, the VOL
	 * cell in either table. For example, id 8 on the K-line grid gives position 7, "BOLL".
	 */
	public void setSelectID(int id) {
		int pos = 0;
		if (mType == TECH_KLINE) {
			for (int i = 0; i < kIds.length; i++) {
				if (id == kIds[i]) {
					pos = i;
					break;
				}
			}
		} else if (mType == TECH_TLINE) {
			for (int i = 0; i < tIds.length; i++) {
				if (id == tIds[i]) {
					pos = i;
					break;
				}
			}
		}

		adapter.setSelectedItemPosition(pos);
		adapter.notifyDataSetChanged();
	}

	class PopupSwitchBtnAdapter extends BaseAdapter {
		private Context context;
		private String[] texts;
		/**
		 * Starts at 0, so the first cell is highlighted until the selection changes.
		 */
		private int selectedItemPosition;

		public int getSelectedItemPosition() {
			return selectedItemPosition;
		}

		public void setSelectedItemPosition(int selectedItemPosition) {
			this.selectedItemPosition = selectedItemPosition;
		}

		PopupSwitchBtnAdapter(Context context, String[] texts) {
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

		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pop_switch_btn_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.simple_item_0);
			tv.setText(texts[position]);
			// Sets a background in both branches because a recycled cell may still carry the
			// highlight from another position.
			if (selectedItemPosition == position) {
				convertView.setBackgroundResource(R.drawable.bg_switch_h);
			} else {
				convertView.setBackgroundResource(R.drawable.selector_switch_btn);
			}
			return convertView;
		}
	}

	public interface popupItemClickListener {
		void onPopupItemClick(int i);
	}

	/**
	 * Replaces any earlier listener; passing null silences item callbacks.
	 */
	public void setItemClickListener(popupItemClickListener l) {
		this.l = l;
	}

}
