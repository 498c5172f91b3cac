/*
 * Builds a two-part table in onFinishInflate. The left part holds fixed columns. The right part
 * scrolls sideways in step with its header. Both parts scroll vertically together inside one
 * LazyScrollView. addRow appends one row to each part with the same tag, and pressing, tapping and
 * marking always act on the pair. Column titles come from attrs read in the constructor, so the
 * number of left and right columns is fixed for the view's life, and every Stock given must match
 * it.
 */
package obnonia.qlmobile.view.sanban;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.model.Stock;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.LazyScrollView;
import obnonia.qlmobile.view.SyncHorizontalScrollView;

/**
 * HVListView without sorting, for the SanBan lists: fixed left columns and horizontally scrolled
 * right columns, titled from the string arrays of the simplehvlistview attrs. Right column j has
 * id j+1. A tapped row is remembered (getPosition) and marked.
 */
public class SimpleHVListView extends LinearLayout {
	/**
	 * Row height for titles and cells. It also turns the vertical scroll offset into a row index
	 * for mStartPos.
	 */
	private static final int height = 50;
	public static final int width = 110;
	private static final int align = Gravity.CENTER;
	private static final int textColor = Color.WHITE;
	private static final int textSize = 18;
	/**
	 * Joins the two parts of a two-colour right cell. Left cells use a line break instead.
	 */
	private static final String split = "/";
	/**
	 * Marker meaning "not set" for the second colour of a cell, as the SanBan screen passes it.
	 */
	public static final int NULL = -1;
	/**
	 * Static, as in HVListView: callers read it through the class, so the list inflated last
	 * decides it.
	 */
	public static FieldStyle[] titleStyleRight;
	private FieldStyle[] titlesStyleLeft;
	private FieldStyle[] titlesStyleRight;
	/**
	 * Index of the first visible row, scrollY / height. For example, a scroll of 275 gives row 5.
	 */
	private int mStartPos = 0;
	private int mPosition = -1;
	private TableLayout tableTitleLeft;
	private TableLayout tableTitleRight;
	private TableLayout tableContentLeft;
	private TableLayout tableContentRight;
	private TableLayout.LayoutParams params;
	private LazyScrollView lazyScrollView;
	private OnItemClickListener onItemClickListener;
	/**
	 * The row in the other half pressed by the current touch. It is kept so that UP, CANCEL or
	 * clearTableData can release it.
	 */
	private TableRow rowLeft = null;
	private TableRow rowRight = null;
	private Context context;

	public SimpleHVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.simplehvlistview);
		// A missing attr gives 0, which leaves that half with no columns.
		int leftArrayId = ta.getResourceId(R.styleable.simplehvlistview_leftArrayId, 0);
		int rightArrayId = ta.getResourceId(R.styleable.simplehvlistview_rightArrayId, 0);
		ta.recycle();
		String[] titlesLeft = leftArrayId != 0 ? getResources().getStringArray(leftArrayId) : new String[0];
		String[] titlesRight = rightArrayId != 0 ? getResources().getStringArray(rightArrayId) : new String[0];
		titlesStyleLeft = new FieldStyle[titlesLeft.length];
		for (int j = 0; j < titlesLeft.length; j++) {
			titlesStyleLeft[j] = new FieldStyle(j, titlesLeft[j], textColor, NULL, textSize, NULL, width, align, NULL, 0);
		}
		titlesStyleRight = new FieldStyle[titlesRight.length];
		for (int j = 0; j < titlesRight.length; j++) {
			// Right title ids start at 1, while left ones start at 0.
			titlesStyleRight[j] = new FieldStyle(j + 1, titlesRight[j], textColor, NULL, textSize, NULL, width, align, NULL, 0);
		}
		titleStyleRight = titlesStyleRight;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The tables only exist after this inflation, so addRow, updateRow and clearTableData must
		// not be called before onFinishInflate.
		View view = LayoutInflater.from(context).inflate(R.layout.simple_hv_listview, this);
		tableTitleLeft = (TableLayout) view.findViewById(R.id.tableTitleLeft);
		tableTitleRight = (TableLayout) view.findViewById(R.id.tableTitleRight);
		tableContentLeft = (TableLayout) view.findViewById(R.id.tableContentLeft);
		tableContentRight = (TableLayout) view.findViewById(R.id.tableContentRight);

		SyncHorizontalScrollView syncScrollViewTop = (SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewTop);
		syncScrollViewTop.setHorizontalFadingEdgeEnabled(false);
		SyncHorizontalScrollView syncScrollViewBottom = (SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewBottom);
		syncScrollViewBottom.setHorizontalFadingEdgeEnabled(false);
		// Each horizontal scroller is given the other, pairing the title row's right part with the
		// content's right part.
		syncScrollViewBottom.setScrollView(syncScrollViewTop);
		syncScrollViewTop.setScrollView(syncScrollViewBottom);

		// Must be set before createTitleRow below, which gives these params to each title row.
		params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

		lazyScrollView = (LazyScrollView) view.findViewById(R.id.lazyScrollView);
		lazyScrollView.getView();
		lazyScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			@Override
			public void onTop() {
				// The three callbacks all recompute the first visible row from the current offset.
				mStartPos = lazyScrollView.getScrollY() / height;
			}

			@Override
			public void onScroll() {
				mStartPos = lazyScrollView.getScrollY() / height;
			}

			@Override
			public void onBottom() {
				mStartPos = lazyScrollView.getScrollY() / height;
			}
		});
		tableTitleLeft.addView(createTitleRow(titlesStyleLeft));
		tableTitleRight.addView(createTitleRow(titlesStyleRight));
	}

	private TableRow createTitleRow(FieldStyle[] styles) {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(R.drawable.title_bg);
		for (int j = 0; j < styles.length; j++) {
			FieldStyle cell = styles[j];
			TextView col = new TextView(context);
			col.setWidth(cell.getCellWidth());
			col.setHeight(height);
			col.setGravity(cell.getAlign());
			col.setText(cell.getText());
			col.setTextColor(cell.getColor1());
			col.setTextSize(cell.getSize1());
			row.addView(col);
		}
		return row;
	}

	private void setCell(TextView col, FieldStyle cell, String sep) {
		// A cell with no second colour is plain text. Otherwise its text is split at sep and drawn
		// in two colours and sizes.
		if (cell.getColor2() == NULL) {
			col.setText(cell.getText());
			col.setTextColor(cell.getColor1());
			col.setTextSize(cell.getSize1());
		} else {
			col.setText(ViewTools.highlightColorSize(sep, cell.getText(), cell.getColor1(), cell.getColor2(), cell.getSize1(), cell.getSize2()));
		}
	}

	private TableRow createRow(Stock stock, Object object, int from, int to, String sep, OnTouchListener touch) {
		TableRow row = new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(R.drawable.bg_row_item);
		// Both halves of a row get the same tag. pressOther finds the matching half by it, and
		// getObjectAt returns it.
		row.setTag(object);
		row.setOnClickListener(onRowClickListener);
		row.setOnTouchListener(touch);
		for (int j = from; j < to; j++) {
			FieldStyle cell = stock.list.get(j);
			TextView col = new TextView(context);
			col.setWidth(cell.getCellWidth());
			col.setHeight(height);
			col.setGravity(cell.getAlign());
			setCell(col, cell, sep);
			row.addView(col);
		}
		return row;
	}

	/**
	 * stock.list holds the left columns first, then the right ones in title order.
	 */
	public void addRow(Stock stock, Object object) {
		// With 2 left and 3 right columns, stock.list entries 0–1 fill the left row and 2–4 the
		// right row, so the list needs at least 5 entries.
		int left = titlesStyleLeft.length;
		tableContentLeft.addView(createRow(stock, object, 0, left, "\n", onRowLeftTouchListener));
		tableContentRight.addView(createRow(stock, object, left, left + titlesStyleRight.length, split, onRowRightTouchListener));
	}

	/**
	 * position must be an existing row. Cells are rewritten in place, so their widths, heights and
	 * alignment stay as when the row was added.
	 */
	public void updateRow(int position, Stock stock, Object object) {
		int left = titlesStyleLeft.length;
		TableRow row = (TableRow) tableContentLeft.getChildAt(position);
		row.setTag(object);
		for (int j = 0; j < left; j++) {
			setCell((TextView) row.getChildAt(j), stock.list.get(j), "\n");
		}
		row = (TableRow) tableContentRight.getChildAt(position);
		row.setTag(object);
		for (int j = 0; j < titlesStyleRight.length; j++) {
			setCell((TextView) row.getChildAt(j), stock.list.get(left + j), split);
		}
	}

	OnClickListener onRowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both tables gain a row on every addRow, so the index found in either part names the
			// same pair.
			int index = ((View) v.getParent() == tableContentLeft ? tableContentLeft : tableContentRight).indexOfChild(v);
			setPosition(index);
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v);
			}
		}
	};

	/**
	 * Marks the row at index in both halves and unmarks the one marked before.
	 */
	private void setPosition(int index) {
		// The range checks skip unmarking when nothing was marked, and skip marking when index is
		// out of range; mPosition is stored either way.
		if (mPosition >= 0 && mPosition < getTotalRows()) {
			tableContentLeft.getChildAt(mPosition).setBackgroundResource(R.drawable.bg_row_item);
			tableContentRight.getChildAt(mPosition).setBackgroundResource(R.drawable.bg_row_item);
		}
		mPosition = index;
		if (index >= 0 && index < getTotalRows()) {
			tableContentLeft.getChildAt(index).setBackgroundResource(R.drawable.bg_row_item_on);
			tableContentRight.getChildAt(index).setBackgroundResource(R.drawable.bg_row_item_on);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public int getTotalCols() {
		return titlesStyleLeft.length + titlesStyleRight.length;
	}

	public int getRightCols() {
		return titlesStyleRight.length;
	}

	public int getTotalRows() {
		// Left and right always hold the same number of content rows, so counting the left is
		// enough.
		return tableContentLeft.getChildCount();
	}

	/**
	 * The object given with the row at index, or null when there is no such row.
	 */
	public Object getObjectAt(int index) {
		if (index < 0 || index >= getTotalRows()) {
			return null;
		}
		// The left half's tag is read; the right half carries the same object.
		return tableContentLeft.getChildAt(index).getTag();
	}

	/**
	 * The last tapped row, -1 when none has been tapped since the list was cleared.
	 */
	public int getPosition() {
		return mPosition;
	}

	public int getStartPos() {
		return mStartPos;
	}

	/**
	 * Pressing one half of a row shows the other half pressed too; both carry the same tag.
	 */
	private void pressOther(TableLayout other, View v, MotionEvent event, boolean left) {
		// On DOWN the matching row in the other table is found and pressed. UP or CANCEL releases
		// it. Moves are ignored, so the other half stays pressed until the touch ends.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			TableRow row = (TableRow) other.findViewWithTag(v.getTag());
			if (left) {
				rowRight = row;
			} else {
				rowLeft = row;
			}
			if (row != null) {
				row.setPressed(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			TableRow pressed = left ? rowRight : rowLeft;
			if (pressed != null) {
				pressed.setPressed(false);
			}
			break;
		}
	}

	OnTouchListener onRowRightTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			pressOther(tableContentLeft, v, event, false);
			// Returning false leaves the event to the row, so its own press state and
			// onRowClickListener still work.
			return false;
		}
	};

	OnTouchListener onRowLeftTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			pressOther(tableContentRight, v, event, true);
			return false;
		}
	};

	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	/**
	 * Also forgets the tapped row and releases any pressed highlight.
	 */
	public void clearTableData() {
		// Title rows stay; only content rows, the start row and the marked row are reset.
		mStartPos = 0;
		mPosition = -1;
		lazyScrollView.setBackgroundResource(R.color.bg_listview);
		lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
		tableContentLeft.removeAllViews();
		tableContentRight.removeAllViews();
		// Releases a half left pressed by an unfinished touch, even though its row was just
		// removed.
		if (rowLeft != null) {
			rowLeft.setPressed(false);
		}
		if (rowRight != null) {
			rowRight.setPressed(false);
		}
	}
}
