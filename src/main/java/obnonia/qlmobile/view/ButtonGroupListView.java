/*
 * Builds a horizontal strip around a GridView whose cells come from an IconText list that the
 * caller supplies. setIconText gives the grid one column per item. The inner SimpleAdapter draws
 * each cell with a background and text colour chosen by comparing its position to
 * selectedPosition. A tap stores the new position, redraws the grid and passes the index to the
 * listener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.tablet.csco.R;

/*
 * One row of icon-and-text buttons (the home page's services); each cell is the
 * buttongrouplistview layout. Unlike ButtonGroupSimpleListView every tap is reported, also on
 * the selected button.
 */

public class ButtonGroupListView extends LinearLayout
{
	/**
	 * Index 0 is the background of a normal cell and index 1 the background of the selected cell.
	 */
	private int[] backgroud = { 0xFF215077, 0xFF002142 };
	/**
	 * Starts at 0, so the first cell shows as selected before any tap.
	 */
	private int selectedPosition = 0;
	private ArrayList<IconText> iconTexts = new ArrayList<IconText>();
	private SimpleAdapter adapter;
	private GridView gridview;
	private OnButtonClickListener onButtonClickListener;

	public ButtonGroupListView(Context context)
	{
		super(context);
		init();
	}

	public ButtonGroupListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setOrientation(HORIZONTAL);
		adapter = new SimpleAdapter(getContext());
		gridview = new GridView(getContext());
		gridview.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// A single column until setIconText supplies the real count.
		gridview.setNumColumns(1);
		gridview.setSelector(R.drawable.list_select_color);
		gridview.setCacheColorHint(0);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The selection is stored and redrawn before the listener runs, so the listener
				// sees the new selection.
				selectedPosition = position;
				adapter.notifyDataSetChanged();
				if (onButtonClickListener != null)
				{
					onButtonClickListener.onButtonClick(position);
				}
			}
		});
		addView(gridview);
	}

	/**
	 * The list is kept, not copied: callers read it back through getIconText.
	 */
	public void setIconText(ArrayList<IconText> iconTexts)
	{
		this.iconTexts = iconTexts;
		// One column per button keeps them all in a single row.
		gridview.setNumColumns(Math.max(1, iconTexts.size()));
		adapter.notifyDataSetChanged();
	}

	public ArrayList<IconText> getIconText()
	{
		return iconTexts;
	}

	public void clear()
	{
		// A new empty list replaces the field, so the list passed to setIconText keeps its items,
		// and the column count stays as it was.
		iconTexts = new ArrayList<IconText>();
		adapter.notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition)
	{
		// There is no range check: a position outside the list highlights no cell. The listener is
		// not called.
		this.selectedPosition = selectedPosition;
		adapter.notifyDataSetChanged();
	}

	/**
	 * The class is not static, so instances are created through an outer instance, as in view.new
	 * IconText(...).
	 */
	public class IconText
	{
		private int id;
		private String url;
		private int icon;
		private String text;

		public IconText(int id, String url, int icon, String text)
		{
			this.id = id;
			this.url = url;
			this.icon = icon;
			this.text = text;
		}

		public int getId()
		{
			return id;
		}

		public String getUrl()
		{
			return url;
		}

		public int getIcon()
		{
			return icon;
		}

		public String getText()
		{
			return text;
		}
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
			return iconTexts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return iconTexts.get(position);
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
				// A cell inflates its own layout only when no recycled view is handed in.
				convertView = LayoutInflater.from(context).inflate(R.layout.buttongrouplistview, null);
			}
			IconText item = iconTexts.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iconimg);
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			iv.setImageResource(item.getIcon());
			tv.setText(item.getText());
			// Both branches set the background and the text colour, because a recycled cell may
			// still carry the other state.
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
}
