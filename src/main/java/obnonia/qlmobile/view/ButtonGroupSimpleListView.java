/*
 * Shows a horizontal row of selectable text buttons as a GridView with one column per label. The
 * labels come from a string array resource named by a layout attribute when inflation finishes, or
 * are empty when none is given. The adapter draws the selected cell with a darker background and
 * yellowish text. Tapping a different cell moves the selection, redraws the row and calls the
 * OnButtonClickListener, while tapping the selected cell does nothing.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

/*
 * Button labels are read from the string array given as styleable attribute in the layout XML.
 */

public class ButtonGroupSimpleListView extends LinearLayout
{

	/**
	 * Index 0 is the background of unselected cells and index 1 the background of the selected
	 * cell.
	 */
	private int[] backgroud = { 0xFF215077, 0xFF002142 };
	/**
	 * Starts at 1, so the second label is highlighted at first; with fewer than two labels no cell
	 * is highlighted until one is tapped.
	 */
	private int selectedPosition = 1;

	private int arrayId;
	private String[] texts;
	private Context context;
	private SimpleAdapter adapter;
	private GridView gridview;
	private OnButtonClickListener onButtonClickListener;

	public void setTexts(String[] texts)
	{
		this.texts = texts;
	}

	public ButtonGroupSimpleListView(Context context)
	{
		super(context);
		init();
	}

	public ButtonGroupSimpleListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom);
		// Index 1 of R.styleable.custom holds the array resource id; 0 means none was given, and
		// onFinishInflate then uses an empty array.
		arrayId = a.getResourceId(1, 0);
		a.recycle();

	}

	private void init()
	{
		context = getContext();
		this.setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (arrayId != 0)
		{
			// Replaces any labels passed to setTexts before inflation finished.
			texts = getResources().getStringArray(arrayId);
		}
		else
		{
			texts = new String[] {};
		}

		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		adapter = new SimpleAdapter(getContext());
		gridview = new GridView(getContext());
		gridview.setLayoutParams(params);

		// Using one column per label keeps all buttons in a single row.
		gridview.setNumColumns(texts.length);
		gridview.setSelector(R.drawable.list_select_color);
		gridview.setCacheColorHint(0);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Re-tapping the current cell is ignored, so the listener fires only when the
				// selection really changes.
				if (selectedPosition != position)
				{
					selectedPosition = position;
					adapter.notifyDataSetChanged();
					if (onButtonClickListener != null)
					{
						onButtonClickListener.onButtonClick(position);
					}
				}
			}
		});
		addView(gridview);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (gridview != null)
		{
			// Recomputes the column count, so labels swapped in through setTexts get one row again
			// once the view is resized. The null check covers a resize that comes before
			// onFinishInflate has built the grid.
			gridview.setNumColumns(texts.length);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	public class SimpleAdapter extends BaseAdapter
	{
		Context context;

		SimpleAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Reads the outer texts field on every call, so a new array from setTexts shows up the
			// next time the grid redraws.
			return texts.length;
		}

		@Override
		public Object getItem(int position)
		{
			return texts[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new TextView(context);
			}
			TextView tv = (TextView) convertView;

			// A recycled cell may carry the other state's colors, so both branches set the
			// background and the text color.
			if (selectedPosition == position)
			{
				convertView.setBackgroundColor(backgroud[1]);
				tv.setTextColor(0xFFD4DF4D);
			}
			else
			{
				convertView.setBackgroundColor(backgroud[0]);
				tv.setTextColor(0xFFFFFFFF);
			}
			tv.setTextSize(16);

			tv.setText(texts[position]);
			tv.setGravity(Gravity.CENTER);
			return convertView;
		}

	}

	public interface OnButtonClickListener
	{
		void onButtonClick(int index);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
	{
		this.onButtonClickListener = onButtonClickListener;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	/**
	 * Only stores the index; it neither redraws the grid nor calls the listener, so the highlight
	 * moves the next time the grid redraws.
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

}
