/*
 * Builds a stock quote table split into a fixed left part (the name column) and a horizontally
 * scrolling right part of 17 data columns, each part with its own header table and content table.
 * The constructor runs init, which loads the saved right-column order from the "App" preferences
 * into ids and builds the header FieldStyles. onFinishInflate then inflates the layout, links the
 * two horizontal scroll views and draws the headers, so init must already have run. Callers fill
 * rows through addRow and updateRow, which write one TableRow into each content table with a
 * shared tag. Header taps toggle the sort column and direction, reset paging and notify
 * OnTitleClickListener; vertical scrolling updates mStartPos and notifies OnListScrollListener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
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

public class HVListView extends LinearLayout  {
	/**
	 * Row and header cell height in pixels; the scroll listener and getShowNum divide by it to
	 * turn pixel offsets into row counts, so rows must keep this height.
	 */
	private static final int height = 50;
	/**
	 * Cell width in pixels given to every header FieldStyle built here.
	 */
	public static final int width = 102;
	private static final int align = Gravity.CENTER;
	private static final int textColor = Color.WHITE;
	private static final int textSize = 18;
	private static final String arraw_asc ="↑";   
	private static final String arraw_desc = "↓";
	private static final String tag = "HVListView";
	private static final String split = "/";
	private static final int LISTNUM_DEFAULT = 30;
	/**
	 * Sentinel for unset FieldStyle slots; addRow and updateRow treat getColor2()==NULL as plain
	 * single-style text.
	 */
	public static final int NULL = -10001;
	
	/**
	 * Row count the caller should request; reset to 30 whenever the sort changes or the table is
	 * cleared.
	 */
	private int mRequestNum = LISTNUM_DEFAULT;
	/**
	 * Index of the first visible row, derived from the vertical scroll offset divided by height.
	 */
	private int mStartPos = 0;
	/**
	 * Recomputed in init as 1 left plus 17 right columns, giving 18; static, so it is shared by
	 * every instance.
	 */
	private static int cols = 18;   
	private String[] titlesLeft = new String[]{"名称"};
	/**
	 * Sort code reported to the caller: the column's sort code, with bit 0x80 set for the reversed
	 * direction (see doRequestWhenChangeSortType).
	 */
	private static int mSortType = 1;
	/**
	 * Direction flag read by resetFieldStyleRight: true shows ↓ on the sorted header and false
	 * shows ↑. Static, so it is shared across instances.
	 */
	private static boolean bOrderFlag = true;
	private SyncHorizontalScrollView syncScrollViewTop;
	private SyncHorizontalScrollView syncScrollViewBottom;
	private TableRow row;
	private int bg_row_title;
	private int bg_row_item;
	private TableLayout tableTitleLeft;
	private TableLayout tableTitleRight;
	private TableLayout tableContentLeft;
	private TableLayout tableContentRight;
	private TableLayout.LayoutParams params;
	/**
	 * Holds a header position (left count plus index) after initRightTitleData, and the sorted
	 * column's id after addTableTitle; doSort compares clicked ids against it.
	 */
	private static int mTypeIndex =1;
	/**
	 * Sort code per data column, indexed by column id minus the left column count and parallel to
	 * titlesRight; for example id 2 maps to sortType[1] = 3.
	 */
	private static int[] sortType = {1, 3, 2, 6, 7,
		4, 18, 22, 19
		, 28, 29, 31, 20
		, 33, 34, 5, 21};
	private static String[] titlesRight = new String[]{"涨幅%", "最新", "涨跌","总量","金额", "换手%","振幅%", "涨速%", "量比","均价",
		"买入价", "卖出价", "委比%", "内盘", "外盘", "市盈","市净"};
	/**
	 * Right header styles in display order; public and static, so all instances share these
	 * objects, and their text and color are changed in place when arrows are added.
	 */
	public static FieldStyle[] titleStyleRight;
	private FieldStyle[] titlesStyleLeft;
	/**
	 * Display order of the right columns: ids[j] is the column id (1..17) shown at position j,
	 * filled by load.
	 */
	private int[] ids;
	private LazyScrollView lazyScrollView;
	private OnItemClickListener onItemClickListener;
	private OnTitleClickListener onTitleClickListener;
	private OnListScrollListener onListScrollListener;
	private Context context;
	public HVListView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View view=LayoutInflater.from(this.context).inflate(R.layout.hv_listview, this);
		initTable(view);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Must finish before onFinishInflate calls initTable: load fills ids, which initRightTitleData
	 * needs, and addTableTitle reads titleStyleRight and mTypeIndex.
	 */
	private void init(){
		cols= titlesLeft.length+titlesRight.length;
		bg_row_title = R.drawable.title_bg;
		bg_row_item = R.drawable.bg_row_item;
		// 考虑列的个数固定，index为0的是左边的，其他的是右边，加载左边数据
		initLeftTitleData(titlesLeft);
		// 加载用户配置记录，初始化右边列的个数，index 和 具体的列值
		load();
		// 加载右边列表的数据值，同时加载列表中的指标为第一个为 更新和升序处理
		initRightTitleData(titlesRight, sortType);
	}

	/**
	 * Left header styles get id j (0 for the single name column) and sort code 0; no click
	 * listener is attached to them.
	 */
	private void initLeftTitleData(String[] titlesLeft) {
		titlesStyleLeft = new FieldStyle[titlesLeft.length];
		for(int j =0;j<titlesStyleLeft.length;j++){
			titlesStyleLeft[j] = new FieldStyle(j, titlesLeft[j], textColor, NULL, textSize, NULL, width, align, NULL, 0);
		}
	}

	/**
	 * Position j takes id ids[j], with its text and sort code read at index ids[j]-1. The header
	 * whose sort code is 1 becomes the initial sort column: ids[3]=1 reads sortType[0]=1, giving
	 * mTypeIndex=4. If no header has code 1, mTypeIndex keeps its previous static value.
	 */
	private void initRightTitleData(String[] titlesRight, int[] sortType) {
		titleStyleRight = new FieldStyle[titlesRight.length];
		for(int j =0;j<titleStyleRight.length;j++){
			titleStyleRight[j] = new FieldStyle(ids[j], titlesRight[ids[j]-titlesStyleLeft.length], textColor, NULL, textSize, NULL, width, align, NULL, sortType[ids[j]-titlesStyleLeft.length]);
			if(sortType[ids[j]-titlesStyleLeft.length]==1){
				mTypeIndex = titlesStyleLeft.length+j;
			}
		}
	}

	/**
	 * Looks its views up in the inflated hv_listview, so it can only run after onFinishInflate has
	 * inflated it.
	 */
	private void initTable( View view) {
		tableTitleLeft =(TableLayout) view.findViewById(R.id.tableTitleLeft);
		tableTitleRight =(TableLayout) view.findViewById(R.id.tableTitleRight);
		tableContentLeft =(TableLayout) view.findViewById(R.id.tableContentLeft);
		tableContentRight=(TableLayout) view.findViewById(R.id.tableContentRight);
		
		syncScrollViewTop=(SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewTop);
		syncScrollViewTop.setHorizontalFadingEdgeEnabled(false);
		syncScrollViewBottom=(SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewBottom);
		syncScrollViewBottom.setHorizontalFadingEdgeEnabled(false);
		//两个水平滚动View联动
		syncScrollViewBottom.setScrollView(syncScrollViewTop);
		syncScrollViewTop.setScrollView(syncScrollViewBottom);
		
		// One shared LayoutParams (full width, wrap height) is reused for every header and content
		// row.
		params=new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

		lazyScrollView=(LazyScrollView) view.findViewById(R.id.lazyScrollView);
	    lazyScrollView.getView();
	    lazyScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			@Override
			public void onTop() {
				Log.d(HVListView.tag, "------滚动到最上方------");
				// Converts the pixel offset to a row index, e.g. scrollY 275 / 50 = 5; all three
				// callbacks update it the same way before notifying the listener.
				mStartPos = lazyScrollView.getScrollY()/height;
				if(onListScrollListener!=null){
					onListScrollListener.onTop();
				}
			}
			@Override
			public void onScroll() {
				Log.d(HVListView.tag, "没有到最下方，也不是最上方");
				mStartPos = lazyScrollView.getScrollY()/height;
				if(onListScrollListener!=null){
					onListScrollListener.onScroll();
				}				
			}
			@Override
			public void onBottom() {
				Log.d(HVListView.tag, "------滚动到最下方------");
				mStartPos = lazyScrollView.getScrollY()/height;
				if(onListScrollListener!=null){
					onListScrollListener.onBottom();
				}
			}
		});
	    addTableTitle();
	}
	
	/**
	 * Draws both header rows, then marks the initial sort column with the arrow matching
	 * bOrderFlag; no data request is made here.
	 */
	private void addTableTitle() {
		// 创建固定值的表头
		createLeftTitleTableLayout();
		// 创建可滚动的表头
		createRightTitleTableLayout();
		// mTypeIndex was set as left count plus position, so subtracting gives the header's
		// position in titleStyleRight; from then on it holds that column's id, as doSort compares.
		FieldStyle cell = titleStyleRight[mTypeIndex-titlesStyleLeft.length];
		mTypeIndex = cell.getId();
		refreshHeadText(cell);
	}
	/**
	 * The left header row is static text with no tag or click handler.
	 */
	private void createLeftTitleTableLayout() {
		TableRow row=new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_title);
		
    	for(int j=0;j<titlesStyleLeft.length;j++){
    		FieldStyle cell=titlesStyleLeft[j];
    		TextView col= new TextView(context);
    		col.setWidth(cell.getCellWidth());
    		col.setHeight(height);
    		col.setGravity(cell.getAlign());
    		col.setText(cell.getText());
    		col.setTextColor(cell.getColor1());
    		col.setTextSize(cell.getSize1());
    		row.addView(col);
    	}
    	tableTitleLeft.addView(row);
    }
	/**
	 * Shared by every right header cell; each cell's tag holds its FieldStyle, which doSort reads.
	 */
	OnClickListener textListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			doSort(v);
		}
	};

	/**
	 * Keeps the built header row in the field row, because refreshHeadTextStyle later rewrites its
	 * TextViews by position.
	 */
	private void createRightTitleTableLayout() {
		row=new TableRow(context);
		row.setLayoutParams(params);
		row.setBackgroundResource(bg_row_title);
		
    	for(int j =0;j<titleStyleRight.length;j++){
    		FieldStyle cell=titleStyleRight[j];
    		TextView col= new TextView(context);
    		col.setTag(cell);
    		col.setWidth(cell.getCellWidth());
    		col.setHeight(height);
    		col.setGravity(cell.getAlign());
    		col.setText(cell.getText());
    		col.setTextColor(cell.getColor1());
    		col.setTextSize(cell.getSize1());
			col.setOnClickListener(textListener);
    		row.addView(col);
    	}
    	tableTitleRight.addView(row);
	}

    /**
     * Appends one stock as two TableRows, one per content table. stock.list must hold FieldStyles
     * in column order: the first titlesStyleLeft.length entries for the left table, then
     * titleStyleRight.length for the right. Both rows get the same tag object; the touch listeners
     * use it to find the partner row, and it reaches onItemClick on the tapped row.
     */
    public void addRow(Stock stock,Object object){
    	/*
    	 *左边固定列
    	 */
    	FieldStyle cell;
    	TableRow row=new TableRow(context);
    	row.setLayoutParams(params);
    	row.setBackgroundResource(bg_row_item);
    	row.setTag(object);
    	row.setOnClickListener(onRowClickListener);
    	row.setOnTouchListener(onRowLeftTouchListener);
    	for(int j=0;j<titlesStyleLeft.length;j++){
    		cell= stock.list.get(j);
    		TextView col= new TextView(context);
    		col.setWidth(cell.getCellWidth());
    		col.setHeight(height);
    		col.setGravity(cell.getAlign());
    		col.setPadding(10, 0, 0, 0);
    		// A second color means a two-part value; the left column passes "\n" as the separator
    		// to ViewTools.highlightColorSize, while the right columns pass "/".
    		if(cell.getColor2()==NULL){
    			col.setText(cell.getText());
    			col.setTextColor(cell.getColor1());
    			col.setTextSize(cell.getSize1());
    		}else{
    			col.setText(ViewTools.highlightColorSize("\n", cell.getText(), cell.getColor1(), cell.getColor2(),cell.getSize1(),cell.getSize2()));
    		}
    		row.addView(col);    		
    	}
    	tableContentLeft.addView(row);
    	/*
    	 * 右边数据列
    	 */
    	row=new TableRow(context);
    	row.setLayoutParams(params);
    	row.setBackgroundResource(bg_row_item);
    	row.setTag(object);
    	row.setOnClickListener(onRowClickListener);
    	row.setOnTouchListener(onRowRightTouchListener);
    	// With one left column, right cells read stock.list indexes 1 to 17, so right cell 0 comes
    	// from stock.list.get(1).
    	int cols = titleStyleRight.length+titlesStyleLeft.length;
    	for(int j =titlesStyleLeft.length;j<cols;j++){
    		cell=stock.list.get(j);
    		TextView col= new TextView(context);
    		col.setWidth(cell.getCellWidth());
    		col.setHeight(height);
    		col.setGravity(cell.getAlign());
    		if(cell.getColor2()==NULL){
    			col.setText(cell.getText());
    			col.setTextColor(cell.getColor1());
    			col.setTextSize(cell.getSize1());
    		}else{
    			col.setText(ViewTools.highlightColorSize(split, cell.getText(), cell.getColor1(), cell.getColor2(),cell.getSize1(),cell.getSize2()));
    		}
    		row.addView(col);
    	}
    	tableContentRight.addView(row);
    }
    /**
     * Rewrites the text, color and size of an existing row in place, found by child index position
     * in both content tables, so position must be below the number of rows added; width and
     * gravity stay as addRow set them.
     */
    public void updateRow(int position,Stock stock,Object object){
    	TableRow row =(TableRow)tableContentLeft.getChildAt(position);
    	FieldStyle cell;
    	row.setTag(object);
    	for (int j = 0; j <titlesStyleLeft.length; j++) {
			TextView tv = (TextView) row.getChildAt(j);
			cell = stock.list.get(j);
			if(cell.getColor2()==NULL){
    			tv.setText(cell.getText());
    			tv.setTextColor(cell.getColor1());
    			tv.setTextSize(cell.getSize1());
    		}else{
    			tv.setText(ViewTools.highlightColorSize("\n", cell.getText(), cell.getColor1(), cell.getColor2(),cell.getSize1(),cell.getSize2()));
    		}
		}
    	
    	row=(TableRow)tableContentRight.getChildAt(position);
    	row.setTag(object);
    	int cols = titleStyleRight.length+titlesStyleLeft.length;
    	for(int j =titlesStyleLeft.length;j<cols;j++){
    		// The TextView index is j minus the left count, because the right row holds only the
    		// data columns.
    		TextView tv = (TextView) row.getChildAt(j-titlesStyleLeft.length);
    		cell=stock.list.get(j);
    		if(cell.getColor2()==NULL){
    			tv.setText(cell.getText());
    			tv.setTextColor(cell.getColor1());
    			tv.setTextSize(cell.getSize1());
    		}else{
    			tv.setText(ViewTools.highlightColorSize("/", cell.getText(), cell.getColor1(), cell.getColor2(),cell.getSize1(),cell.getSize2()));
    		}
    	}
    }
    /**
     * Row clicks from either table are forwarded with the tapped TableRow, whose tag is the object
     * given to addRow.
     */
    OnClickListener onRowClickListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(onItemClickListener!=null){
				onItemClickListener.onItemClick(v);
			}
		}
	};
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	/**
	 * Sets the direction before doRequestWhenChangeSortType flips bOrderFlag. A new column sets it
	 * false, so the flip gives true, ↓ and bit 0x80 clear. Tapping the current column leaves the
	 * flag as is, so each tap alternates. For example, tapping the code-3 column gives 3 and ↓;
	 * tapping it again gives 3|0x80 = 131 and ↑.
	 */
	private  void doSort(View v){
		FieldStyle cell = (FieldStyle)v.getTag();
		int id = cell.getId();
		if(mTypeIndex!=id){
			bOrderFlag = false;
			mTypeIndex = id;
		}else if(!bOrderFlag){
			bOrderFlag = false;
		}
		doRequestWhenChangeSortType(cell);
	}
	/**
	 * 重设列表头样式
	 */
	private void resetFieldStyleRight(FieldStyle cell){
		// Strips the last character from the first header ending in an arrow and restores white.
		// The clicked cell may be that same header, so its old arrow is removed before the new one
		// is appended.
		for(int j=0;j<titleStyleRight.length;j++){
			FieldStyle instance = titleStyleRight[j];
			if(instance.getText().endsWith(arraw_desc) || instance.getText().endsWith(arraw_asc)){
				instance.setText(instance.getText().substring(0, instance.getText().length()-1));
				instance.setColor1(textColor);
				break;
			}
		}
		// The sorted header turns yellow in either direction; only the arrow differs.
		if(bOrderFlag){
			cell.setText(cell.getText()+arraw_desc);
			cell.setColor1(Color.YELLOW);
		}else{
			cell.setText(cell.getText()+arraw_asc);
			cell.setColor1(Color.YELLOW);
		}
	}
	/**
	 * Copies the titleStyleRight text and color into the header TextViews by position and re-tags
	 * them; row must already hold the header row built by createRightTitleTableLayout.
	 */
	public void refreshHeadTextStyle(){
		for(int j=0;j<titleStyleRight.length;j++){
			TextView tv = (TextView) row.getChildAt(j);
			tv.setTag(titleStyleRight[j]);
			tv.setText(titleStyleRight[j].getText());
			tv.setTextColor(titleStyleRight[j].getColor1());
		}
	}
	/**
	 * 列标题数字文字颜色变化和修改
	 */
	private void refreshHeadText(FieldStyle cell) {
		resetFieldStyleRight(cell);
		refreshHeadTextStyle();
	}
	
	/**
	 * A sort code of 0 returns at once, without resetting paging or notifying. Otherwise paging
	 * restarts at row 0 with 30 rows, the list scrolls to the top, the flag flips, and bit 0x80 is
	 * set or cleared (code 4 becomes 132, or stays 4). The listener is called after mSortType is
	 * final, so it can read getSortType, getStartPos and getRequestNum.
	 */
	private void doRequestWhenChangeSortType(FieldStyle cell) {
		mSortType =cell.getSortType();
		if(mSortType ==0){
			return;
		}
    	mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
		if (bOrderFlag) {
			bOrderFlag = false;
			mSortType |= 0x80;
		} else {
			bOrderFlag = true;
			mSortType &= 0x7f;
		}		
		if(onTitleClickListener!=null){
			onTitleClickListener.onTitleClick();
		}
		refreshHeadText(cell);
	}
	 /**
	  * Reads the saved right-column order. A stored COLS value other than 17 wipes the whole App
	  * preference file, and the ids then take their default order. Any ID_i outside 1..17 is
	  * replaced by i+1, so a stored 25 at i=4 becomes 5. Nothing is written back here.
	  */
	 private void load() {	
			SharedPreferences config = context.getSharedPreferences("App", Context.MODE_PRIVATE);
			int _cols = config.getInt("COLS", cols-titlesLeft.length);
			if(_cols !=cols-titlesLeft.length){
				Log.i(tag,  "列数不一致，删除重新生成所有列。");
				clear();
				ids = new int[cols-titlesLeft.length];
			}else{
				ids = new int[_cols];
			}
			for(int i =0;i<ids.length;i++){
				int id = config.getInt("ID_"+i, i+titlesLeft.length);
				if(id < titlesLeft.length || id >= cols){
					id = i+titlesLeft.length;
				}
				ids[i] = id;
			}
	 }
	 /**
	  * Removes every key in the App preferences, not only COLS and ID_ entries, and commits
	  * synchronously.
	  */
	 private void clear(){
		 Context mainContext = context;
		 SharedPreferences cleanData = mainContext.getSharedPreferences("App", Context.MODE_PRIVATE);
		 cleanData.edit().clear().commit();
	 }
	 public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	 }
	public void setOnListScrollListener(OnListScrollListener onListScrollListener) {
		this.onListScrollListener = onListScrollListener;
	}
	/**
	 * Returns the static total of left plus right columns, 18 here.
	 */
	public int getTotalCols() {
		return cols;
	}
	/**
	 * Always 17, whatever order was loaded.
	 */
	public int getRightCols() {
		return titlesRight.length;
	}
	
	/**
	 * Mirrors press state from a right-table row onto the left row with an equal tag, so the whole
	 * line highlights; returning false lets the row's own click handling still run.
	 */
	OnTouchListener onRowRightTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rowLeft = (TableRow) tableContentLeft.findViewWithTag(v.getTag());
				if (rowLeft != null) {
					rowLeft.setPressed(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (rowLeft != null) {
					rowLeft.setPressed(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (rowLeft != null) {
					rowLeft.setPressed(false);
				}
				break;
			}
			return false;
		}
	};
	/**
	 * Same mirroring in the other direction, from a left row onto its right partner.
	 */
	OnTouchListener onRowLeftTouchListener=new OnTouchListener() {	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rowRight = (TableRow) tableContentRight.findViewWithTag(v.getTag());
				if (rowRight != null) {
					rowRight.setPressed(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (rowRight != null) {
					rowRight.setPressed(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (rowRight != null) {
					rowRight.setPressed(false);
				}
				break;
			}
			return false;
		}
	};
	/**
	 * Partner rows last pressed through the touch listeners, kept so UP, CANCEL and clearTableData
	 * can release them.
	 */
	private TableRow rowLeft = null;
	private TableRow rowRight = null;
	/**
	 * These getters give the paging and sort values for the caller's next data request; the
	 * listener callbacks fire after these values are updated.
	 */
	public  int getStartPos() {
		return mStartPos;
	}
	public int getSortType() {
		return mSortType;
	}
	public int getRequestNum() {
		return mRequestNum;
	}
	public interface OnItemClickListener{
		void onItemClick(View view);
	}
	public interface OnTitleClickListener{
		 void onTitleClick();
	}
	public  interface OnListScrollListener{
		 void onTop();
		 void onScroll();
		 void onBottom();
	}
	/**
	 * Removes all content rows from both tables and resets paging; header rows and sort state are
	 * kept.
	 */
	public void clearTableData(){
		mStartPos = 0;
		mRequestNum = LISTNUM_DEFAULT;
		lazyScrollView.setBackgroundResource(R.color.bg_listview);
		lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
		tableContentLeft.removeAllViews();
		tableContentRight.removeAllViews();
		if(rowLeft!=null){
			rowLeft.setPressed(false);
		}
		if(rowRight!=null){
			rowRight.setPressed(false);
		}
	}
	/**
	 * Number of rows that fit in the visible height, rounded up: 520 px / 50 = 10.4 gives 11.
	 */
	public int getShowNum() {
		return (int) Math.ceil(lazyScrollView.getHeight()*1.0f/height*1.0f);
	}
}
