/*
 * Builds a side panel for choosing a market: an expandable list with two fixed groups of Bean
 * entries that slides in from the left by animating its left margin. The constructor sizes the
 * panel and parks it off screen at a margin of minus its width. initViews wires the list to the
 * inner adapter and the expand, collapse and child-click listeners. The selected group and child
 * positions and the isOpen flags are shared state that the adapter reads when it draws rows. A
 * bound view's clicks start an AsynMove task, which steps the margin on the UI thread and reports
 * open or closed.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

public class LeftPanel extends LinearLayout {
	private Context mContext;
	private LinearLayout.LayoutParams lp;
	
	/**
	 * Used by AsynMove both as the pixels moved per step and as the milliseconds slept between
	 * steps.
	 */
	private static final int SPEED = 20; 
	/**
	 * Panel width in pixels. A left margin of -MAX_WIDTH means fully hidden and 0 means fully
	 * shown.
	 */
	private int MAX_WIDTH = 0;
	
	private ExpandableListView listview;
	private ExpandableAdapter adapter;
	
	/**
	 * The selected pair decides which child row the adapter highlights. Only initValues and a
	 * click on a different child change it.
	 */
	private int selectedGroupPosition;
	private int selectedChildPosition;
	

	/**
	 * Array index equals group position. isOpen and children are sized and indexed to match it.
	 */
	private Bean[] groups = {
			new Bean(0, "沪深市场"),
			new Bean(1, "港股行情")
			};
	
	/**
	 * Row i holds the children of groups[i]. The key of a clicked Bean goes to the listener, and
	 * keys do not follow list order.
	 */
	private Bean[][] children = {
			{
				new Bean(0, "沪深A股"),
				new Bean(1, "上证A股"),
				new Bean(5, "深证A股"),
				new Bean(9, "中小板"),
				new Bean(10, "创业板"),
				new Bean(2, "上证B股"),
				new Bean(6, "深证B股"),
				new Bean(3, "上证基金"),
				new Bean(7, "深证基金"),
				new Bean(4, "上证债券"),
				new Bean(8, "深证债券"),
				new Bean(11, "股份转让"),
			},
			
			{
				new Bean(12, "香港指数"),
				new Bean(13, "香港主板"),
				new Bean(14, "香港创业"),
				new Bean(15, "香港其他"),
			}
	};
	
	private Resources res;
	private OnListItemClickListener onListItemClickListener;

	public LeftPanel(Context context, int screenWigth, int toatlHeight) {
		super(context);
		this.mContext = context;
		this.lp = new LinearLayout.LayoutParams(screenWigth, toatlHeight);
		
		// start hidden: shifted fully out to the left
		lp.leftMargin = -lp.width;
		MAX_WIDTH = lp.width;
		
		setLayoutParams(lp);
		res = mContext.getResources();
		setBackgroundResource(R.color.bg_listview);
		
		
		// isOpen and the listener fields are already set here, because field initializers run
		// before the constructor body, even those written further down.
		initViews();
	}
	
	/**
	 * Same panel, but clicks on bindObj also toggle it open or closed.
	 */
	public LeftPanel(Context context, int screenWigth, int toatlHeight, View bindObj) {
		this(context, screenWigth, toatlHeight);
		setBindView(bindObj);
	}
	
	/**
	 * One flag per group, set by the expand and collapse listeners. getGroupView reads it to
	 * choose the arrow icon.
	 */
	private boolean[] isOpen = new boolean[groups.length];
	private void initViews() {
		LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		p.leftMargin = 5;
		p.rightMargin = 5;
		p.bottomMargin = 5;
		p.topMargin = 5;
		
		listview = new ExpandableListView(mContext);
		listview.setLayoutParams(p);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(0);
		listview.setBackgroundColor(-14999006);
		listview.setSelector(R.drawable.list_select_color);
		listview.setGroupIndicator(null);
		listview.setHorizontalScrollBarEnabled(false);
		listview.setOnChildClickListener(onChildClickListener);
		listview.setOnGroupCollapseListener(onGroupCollapseListener);
		listview.setOnGroupExpandListener(onGroupExpandListener);
		listview.setGroupIndicator(null);
		adapter = new ExpandableAdapter();
		listview.setAdapter(adapter);
		
		this.addView(listview);
		
	}
	
	
	/**
	 * Shows the panel at once and marks a child as selected. groupPosition and childPosition must
	 * index children, or later highlight lookups will not match any row.
	 */
	public void initValues(int groupPosition, int childPosition) {
		for (int i=0; i<groups.length; i++) {
			// Each expandGroup call fires onGroupExpandListener, so every isOpen flag becomes true
			// before the rows are redrawn.
			listview.expandGroup(i);
		}
		
		
		// Jumps straight to fully shown, with no animation and no panel status callback.
		lp.leftMargin = 0;
		setLayoutParams(lp);
		
		selectedGroupPosition = groupPosition;
		selectedChildPosition = childPosition;
		adapter.notifyDataSetChanged();
	}
	
	OnChildClickListener onChildClickListener = new OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Clicking the child that is already selected returns false and fires no listener.
			if (selectedGroupPosition == groupPosition && selectedChildPosition == childPosition) {
				return false;
			}
			selectedGroupPosition = groupPosition;
			selectedChildPosition = childPosition;
			adapter.notifyDataSetChanged();
			// The positions are the ones ExpandableListView reports, so they index children
			// directly.
			Bean bean = children[groupPosition][childPosition];
			if (onListItemClickListener != null)
				onListItemClickListener.onChildClick(bean, groupPosition, childPosition);
			return true;
		}
	};
	
	
	OnGroupCollapseListener onGroupCollapseListener = new OnGroupCollapseListener() {
		public void onGroupCollapse(int groupPosition) {
			isOpen[groupPosition] = false;
		}
	};
	OnGroupExpandListener onGroupExpandListener = new OnGroupExpandListener() {
		public void onGroupExpand(int groupPosition) {
			isOpen[groupPosition] = true;
		}
	};
	
	
	/**
	 * Serves groups and children from the arrays. Only the selection and isOpen state make rows
	 * look different.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reused rows are cast back to TextView, so this only works while every child row is a
		 * plain TextView.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				AbsListView.LayoutParams lp =new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 50);
				textView = new TextView(mContext);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine();
				textView.setEllipsize(TruncateAt.END);
				textView.setPadding(20, 0, 0, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
				convertView = textView;
				
			} else {
				textView = (TextView) convertView;
			}
			
			Drawable drawable;
			// Every branch resets the background, text color and icon, so a recycled row never
			// keeps an old highlight.
			if (selectedGroupPosition == groupPosition && selectedChildPosition == childPosition) {
				textView.setBackgroundResource(R.drawable.bg_tv_expand_h);
				textView.setTextColor(0xFFFFFF00);
				drawable = res.getDrawable(R.drawable.star_h);
				
			} else {
				textView.setBackgroundResource(R.drawable.bg_tv_expand);
				textView.setTextColor(0xFFFFFFFF);
				drawable = res.getDrawable(R.drawable.star);
			}
			
			// setCompoundDrawables draws using the bounds the caller sets, so the icon needs
			// explicit bounds first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			
			textView.setText(((Bean)getChild(groupPosition, childPosition)).value);
			
			return convertView;
			
		}

		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = new TextView(mContext);
				AbsListView.LayoutParams lp =new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 50);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine();
				textView.setEllipsize(TruncateAt.END);
				textView.setPadding(10, 0, 0, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
				textView.setTextColor(0xffc6b39c);
				textView.setBackgroundResource(R.drawable.bg_tv);
				convertView = textView;
			} else {
				textView = (TextView) convertView;
			}
			
			
			// The arrow follows isOpen rather than the isExpanded argument.
			Drawable drawable = res.getDrawable(isOpen[groupPosition] ? R.drawable.arrow_down_on : R.drawable.arrow_right_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setText(((Bean)getGroup(groupPosition)).value);
			
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**
	 * A numeric key paired with a display text. value is shown and key goes out through the click
	 * listener.
	 */
	public class Bean {
		public int key;
		public String value;
		public Bean(int key, String value) {
			super();
			this.key = key;
			this.value = value;
		}
		
	}
	
	public interface OnListItemClickListener {
		
		public void onGroupClick(Bean bean, int groupPosition);
		public void onChildClick(Bean bean, int groupPosition, int childPosition) ;
	}
	
	public void setOnListItemClickListener(
			OnListItemClickListener onListItemClickListener) {
		this.onListItemClickListener = onListItemClickListener;
	}
	

	/**
	 * A negative margin means hidden or partly hidden, so the panel slides open. Otherwise it
	 * slides closed.
	 */
	OnClickListener onBindViewClick = new OnClickListener() {
		
		public void onClick(View v) {
			LayoutParams lp = (LayoutParams) getLayoutParams();
			if (lp.leftMargin < 0) {
				new AsynMove().execute(SPEED);
			} else if (lp.leftMargin >= 0){
				new AsynMove().execute(-SPEED);
			}
		}
	};
	
	/**
	 * Replaces any click listener already set on bindView.
	 */
	public void setBindView(View bindView) {
		bindView.setOnClickListener(onBindViewClick);
	}
	
	/**
	 * 事件的监听器
	 */
	public interface OnPanelStatusChangedListener{
		public void onPanelOpened(LeftPanel panel);
		public void onPanelClosed(LeftPanel panel);
	}
	private OnPanelStatusChangedListener onPanelStatusChangedListener;
	public void setOnPanelStatusChangedListener( OnPanelStatusChangedListener onPanelStatusChangedListener ){
		this.onPanelStatusChangedListener = onPanelStatusChangedListener;
	}
	/**
	 * Runs the slide: the background thread only counts and sleeps, and each step moves the margin
	 * on the UI thread.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		protected Void doInBackground(Integer... params) {
			int count;
			// The step count rounds up. With a width of 300 and a step of 20 there are 15 steps;
			// with a width of 310 there are 16, and the last step is clamped.
			if ((MAX_WIDTH % Math.abs(params[0])) == 0) { 
				count = MAX_WIDTH / Math.abs(params[0]);
			} else {
				count = (MAX_WIDTH / Math.abs(params[0])) + 1;
			}
			
			for (int i = 0; i < count; i++) {
				// Sends the signed step, so the sign tells onProgressUpdate which way to move.
				publishProgress(params);
				try {
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			LayoutParams lp = (LayoutParams) getLayoutParams();
			if (values[0] < 0) {
				// The clamp stops a slide at -MAX_WIDTH or 0, even when steps continue past the
				// end.
				lp.leftMargin = Math.max(lp.leftMargin+values[0], -MAX_WIDTH);
			} else {
				lp.leftMargin = Math.min(lp.leftMargin+values[0], 0);
			}
			
			// Fires on every update that lands on an end, so the callback can come more than once
			// in one slide.
			if (lp.leftMargin == 0 && null != onPanelStatusChangedListener) {
				onPanelStatusChangedListener.onPanelOpened(LeftPanel.this);
			} else if (lp.leftMargin == -MAX_WIDTH && null != onPanelStatusChangedListener) {
				onPanelStatusChangedListener.onPanelClosed(LeftPanel.this);
			}
			
			setLayoutParams(lp);
		}
	}
	
}
