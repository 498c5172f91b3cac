/*
 * Builds a vertical block with a header row of bold labels taken from a string-array resource and,
 * beneath it, a ListView whose rows are inflated from a layout resource and filled from a list of
 * OpenFund records. Both resource ids are read from styled attributes in the XML constructor, and
 * the header and list are created only in onFinishInflate, so the list, adapter and ids exist only
 * for views inflated from XML with those attributes. Callers set the row view ids and the list,
 * then call notifyDataChanged. A click on a row's image is passed to the registered
 * OnButtonItemClickListener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.model.OpenFund;
import obnonia.qlmobile.tablet.csco.R;

public class HeadListViewHasImage extends LinearLayout {

	/**
	 * Header labels read from arrayId; their count also sizes the default ids array.
	 */
	private String[] array;
	private ArrayList<OpenFund> list;
	private ListView listView;
	private SimpleListAdapter adapter;
	/**
	 * Resource ids of the row layout and the header string array; each is 0 when absent from the
	 * XML, and 0 skips building the matching part.
	 */
	private int layoutId, arrayId;
	/**
	 * View ids inside each row: every entry but the last names a TextView and the last names the
	 * ImageView.
	 */
	private int ids[];
	private Context context;

	public void setOnButtonItemClickListener(
			OnButtonItemClickListener onButtonItemClickListener) {
		this.onButtonItemClickListener = onButtonItemClickListener;
	}

	private OnButtonItemClickListener onButtonItemClickListener;

	public SimpleListAdapter getAdapter() {
		return adapter;
	}
	
	public void setTopSelection(){
		listView.setSelection(0);
	}

	public HeadListViewHasImage(Context context) {
		super(context);
		init();
	}

	public HeadListViewHasImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.custom);
		// Index 1 of the custom styleable gives the header string array and index 2 the row
		// layout, with 0 meaning not set.
		arrayId = typedArray.getResourceId(1, 0);
		layoutId = typedArray.getResourceId(2, 0);
		typedArray.recycle();
		init();
	}

	private void init() {
		// 1 is LinearLayout.VERTICAL, so the header sits above the list.
		setOrientation(1);
		context = getContext();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on every wrap-width label splits the spare header width equally among the
		// columns.
		params.weight = 1f;
		params.topMargin = 5;
		params.bottomMargin = 5;
		if (arrayId != 0) {
			array = getResources().getStringArray(arrayId);
			for (int i = 0; i < array.length; i++) {
				TextView child = new TextView(context);
				child.setText(array[i]);
				child.setTextColor(0xffbec371);
				child.getPaint().setFakeBoldText(true);
				// The first column is left aligned with 26 px left padding, the second is
				// centered, and every later one is right aligned with 38 px right padding; three
				// labels give left, center and right.
				if (i == 0) {
					child.setGravity(Gravity.LEFT);
					child.setPadding(26, 0, 0, 0);
				} else if (i == 1) {
					child.setGravity(Gravity.CENTER);
				} else {
					child.setGravity(Gravity.RIGHT);
					child.setPadding(0, 0, 38, 0);
				}

				head.addView(child, params);
			}
			addView(head);
		}

		if (layoutId != 0) {

			list = new ArrayList<OpenFund>();

			// Sized to the header column count but filled with zeros, so setIds must supply real
			// row ids before any row is drawn.
			ids = new int[array.length];
			adapter = new SimpleListAdapter(context);
			listView = new ListView(context);
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			listView.setDividerHeight(0);
			// A zero cache color hint keeps the background transparent while scrolling.
			listView.setCacheColorHint(0);

			listView.setSelector(R.drawable.list_select_bg);
			listView.setAdapter(adapter);
			addView(listView);
		}
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run after onFinishInflate has created the list; the text view is added to the list's
	 * parent, which is this layout, and stays gone until the ListView shows it for zero rows.
	 */
	public void setEmptyView() {
		TextView emptyView = new TextView(context);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setText(R.string.empty);
		emptyView.setTextColor(Color.WHITE);
		emptyView.setVisibility(GONE);
		emptyView.setPadding(10, 10, 0, 0);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
	}

	public int[] getIds() {
		return ids;
	}

	public void setIds(int[] ids) {
		this.ids = ids;
	}

	public ArrayList<OpenFund> getList() {
		return list;
	}

	/**
	 * The adapter reads this field on every call, so replacing the list and then calling
	 * notifyDataChanged is enough to redraw.
	 */
	public void setList(ArrayList<OpenFund> list) {
		this.list = list;
	}

	public class SimpleListAdapter extends BaseAdapter {
		Context context;

		SimpleListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutId,
						null);
			}
			// Views are looked up by id on every call. With ids {a, b, c}, tv holds the TextViews
			// a and b and c is the ImageView; tv[0] shows jjdm and tv[1] shows jjjc, so ids needs
			// at least three entries.
			TextView tv[] = new TextView[ids.length - 1];
			ImageView iv = (ImageView) convertView.findViewById(ids[ids.length
					- 1]);
			for (int i = 0; i < tv.length; i++) {
				tv[i] = (TextView) convertView.findViewById(ids[i]);
				tv[i].setGravity(Gravity.CENTER);
				tv[i].setPadding(0, 5, 0, 5);
				tv[i].setTextColor(Color.WHITE);
			}
			OpenFund instance = list.get(position);
			tv[0].setText(instance.jjdm);
			tv[1].setText(instance.jjjc);
			// The tag carries the row's jjdm, so the listener can tell which row's image was
			// pressed from the view alone.
			iv.setTag(instance.jjdm);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after the rows are drawn
					// still receives clicks.
					if (onButtonItemClickListener != null) {
						onButtonItemClickListener.onButtonItemClick(v);
					}

				}
			});

			return convertView;
		}

		/**
		 * Every row reports itself disabled, so row clicks and selection do not fire; only the
		 * image click listener reacts.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

	}

	public interface OnButtonItemClickListener {
		public void onButtonItemClick(View v);
	}
}
