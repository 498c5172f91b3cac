/*
 * Shows an intraday stock chart over one to five days, a price panel above a switchable sub-chart,
 * inside a FrameLayout that also holds a day selector, a sub-chart button with a popup list and a
 * floating info panel. The inner TLineView sets geometry in drawInit and scales and cursor in
 * dataInit from the application's current stock data, then paints in onDraw. Both classes share
 * mStockData, mDataNum, mTotalNum, m_iIndex, mTechType and mPopinfoFlag. Touches pass from onTouch
 * to onTouchLine, which moves the cursor, toggles the panel or cycles the sub-chart; day changes
 * rerun updateView and may notify the ViewEventListener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagHisTrendData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.AnalyFunc;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.PopupSwitchBtn.popupItemClickListener;
import obnonia.qlmobile.view.SegmentControl.OnSegmentChangedListener;

/**
 * Every touch event goes to the chart's onTouchLine first and then to the GestureDetector, whose
 * result onTouch returns; because onDown returns true, ACTION_DOWN is consumed and the later move
 * and up events of the same gesture keep arriving here.
 */
public class TrendView extends FrameLayout implements OnGestureListener,OnTouchListener {
	private final static String TAG = "TrendView";
	// technique type for sub chart
	public static final int TECH_AMOUNT = 2;
	public static final int TECH_VOLUME = 1;
	public static final int TECH_LB = 3;
	public static final int TECH_ZLDX = 4;
	public static final int TECH_ZJLS = 5;
	public static final int TECH_MMZL = 6;
	public static final int TECH_ZLZJL = 7;
	public static final int TECH_ZMM = 8;
	// ids of the today/history trend day buttons
	public static final int HISTREND_TODAY = 101;
	public static final int HISTREND_PREV_2 = 102;
	public static final int HISTREND_PREV_3 = 103;
	public static final int HISTREND_PREV_4 = 104;
	public static final int HISTREND_PREV_5 = 105;
	public TLineView mTlineView;
	
	public  SegmentControl mSegControl;
	/**
	 * Pixel defaults; initView replaces all of them from dimension resources, except that
	 * mSegWidth is replaced only when the orientation is portrait or landscape.
	 */
	private int mSegWidth  = 310;
	private int mSegHeight = 30;
	private int mTopHeight = 36;
	private int mTechLineH = 24;
	private int mTechBtnW = 23;
	private int mTechBtnH = 20;
	private PopupSwitchBtn	mPopupTech;
	private IButton mTechBtn;
	/**
	 * Active sub-chart, one of the TECH_ values; set by the popup list and by taps on the
	 * sub-chart, read by drawNow.
	 */
	private int mTechType;
	private boolean bZhuliFlag;
	
	private GestureDetector mGestureDetector;
	/**
	 * Cursor position on the combined timeline: 0 is the first minute slot of the oldest history
	 * day shown and mTotalNum - 1 is the newest point of today; it drives the cursor line, the
	 * info panel and the sub-chart captions.
	 */
	private int 		 m_iIndex;
	
	private QLMobile 	mMyApp;
	
	private tagLocalStockData mStockData;	
	/**
	 * Points available for today, read from the stock data in dataInit.
	 */
	private int 			mDataNum;
	/**
	 * Slots on the timeline: full history days of mMinutes slots each plus today's points, as set
	 * in dataInit.
	 */
	private int 			mTotalNum;
	
	// font height
	private int mFontH = 0;
	private float mFontSize;
	private ViewEventListener onEventListener;
	
	/**
	 * Info panel, inflated by PopupInfo and removed and dropped by DismissInfo.
	 */
	private PopTrendInfo mPopInfo;
	/**
	 * Placement of the info panel; gravity and margins are set each time PopupInfo attaches it.
	 */
	private LayoutParams mPopInfoParams;
	/**
	 * True while the info panel is attached; while set, dataInit leaves m_iIndex alone and
	 * drawTrendLine paints the cursor.
	 */
	private boolean mPopinfoFlag;
	
	private Context mContext;
	
	/**
	 * Inflation constructor; both constructors run the same steps, and the application context
	 * must be a QLMobile or the cast throws ClassCastException.
	 */
	public TrendView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);	
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	public TrendView(Context context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);	
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	public void setViewEventListener(ViewEventListener l){
		onEventListener = l;
	}
	
	/**
	 * Builds the children in z-order: chart, day selector above it, then the popup list. The chart
	 * must be created first because its constructor loads mStockData, which the day listener
	 * reads. The sub-chart button is not added here; TLineView.onLayout adds it once geometry is
	 * known.
	 */
	private void initView(){
		mGestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		Configuration config = getResources().getConfiguration();
		// Any other orientation value keeps the 310 px default width.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			mSegWidth = (int) (getResources().getDimension(R.dimen.t_segwidth));
		else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			mSegWidth = (int) (getResources().getDimension(R.dimen.segwidth_l));
		mSegHeight = (int) (getResources().getDimension(R.dimen.segheight));
		mTopHeight = (int) (getResources().getDimension(R.dimen.topheight));
		mTechLineH = (int) (getResources().getDimension(R.dimen.techline_h));
		mTechBtnW  = (int) (getResources().getDimension(R.dimen.techbtn_w));
		mTechBtnH  = (int) (getResources().getDimension(R.dimen.techbtn_h));
		mFontSize = getResources().getDimension(R.dimen.font_small);
		mFontH = ViewTools.getFontHeight(mFontSize);
		
		// line and volume line
		mTlineView = new TLineView(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		addView(mTlineView,lp);
		
		// period buttons
		mSegControl = new SegmentControl(mContext,4);
		mSegControl.setWidth(mSegWidth,mSegHeight,5);
		mSegControl.setTextSize(mFontSize);
		mSegControl.setBackground(R.drawable.seg_bg);
		mSegControl.newButton("当日", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h,HISTREND_TODAY);
		mSegControl.newButton("2日", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h,HISTREND_PREV_2);
		mSegControl.newButton("3日", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h,HISTREND_PREV_3);
		mSegControl.newButton("4日", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h,HISTREND_PREV_4);
		mSegControl.newButton("5日", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h,HISTREND_PREV_5);
		
		// The first button matches the one-day view that TLineView.initView sets up.
		mSegControl.setSelectedIndex(0);
		mSegControl.setOnSegmentChangedListener(
				new OnSegmentChangedListener() {
					@Override
					public void onSegmentChanged(int id) {
						// Example: id 103 gives temp 3, a three-day view, and hisDays 2.
						int temp = id + 1 - HISTREND_TODAY;
						// Selecting the current day count again does nothing.
						if ( mTlineView.mTrendDays != temp){
							// Fewer days with history already loaded: the cached history covers
							// it, so the chart just recomputes and redraws with no listener call.
							// Any other change, including more days or no history yet, redraws and
							// then calls onEventListener with the segment id; a listener must be
							// set before that, as it is used without a null check.
							if(mTlineView.mTrendDays > temp
									&&mStockData.getHisTrendNum() > 0){
								mStockData.hisDays = temp-1;
								// Closing the panel first clears mPopinfoFlag, so the dataInit run
								// by updateView moves the cursor to the newest point of the new
								// timeline instead of keeping an index from the old one.
								DismissInfo();
								mTlineView.mTrendDays = temp;
								mTlineView.updateView();
							}
							else{
								DismissInfo();
								mStockData.hisDays = temp-1;
								mTlineView.mTrendDays = id + 1 - HISTREND_TODAY;
								mTlineView.updateView();
								onEventListener.onViewEvent(TrendView.this,id);
							}
						}
					}
				}
				);
		LayoutParams lp1 = new LayoutParams(mSegWidth,mSegHeight,Gravity.LEFT);
		// Centers the selector in the header band: with mTopHeight 36 and mSegHeight 30 the top
		// margin is 3.
		lp1.setMargins(5, (mTopHeight - mSegHeight) / 2, 0, 0);
		this.addView(mSegControl, lp1);
		
		initPopupTechWindow();
		mTechType = TECH_VOLUME; 
	}
	
	/**
	 * Adds the button once; a call while it exists does nothing. It sits just under the price
	 * panel at the right edge of the plot, using geometry from TLineView.drawInit, which is why
	 * onLayout calls it.
	 */
	private void addTechBtn(){
		if (mTechBtn == null){
			mTechBtn = new IButton(mContext,1,IButton.PICTURE);
			mTechBtn.setPressedDrawable(R.drawable.btn_tech_h);
			mTechBtn.setDefaultDrawable(R.drawable.btn_tech);
			mTechBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list highlights the current sub-chart before showing, offset 60 px right
					// of the chart's center.
					mPopupTech.setSelectID(mTechType);
					mPopupTech.showAtLocation(mTlineView, Gravity.CENTER, 60, 0);
				}
			});
			LayoutParams lp = new LayoutParams(mTechBtnW,mTechBtnH,Gravity.RIGHT);
			lp.setMargins(0, mTlineView.mTlineBottomY+2, mTlineView.mRight - mTlineView.mLineRight+5, 0);
			addView(mTechBtn,lp);
		}
	}
	
	/**
	 * Forgetting the button lets the next addTechBtn rebuild it with margins for the new layout.
	 */
	private void removeTechBtn(){
		if (mTechBtn != null){
			removeView(mTechBtn);
			mTechBtn = null;
		}
	}
	/*
	 * init popup window for technique selection
	 */
	private void initPopupTechWindow() { 
		   // Inflates the list layout; a pick closes the list, stores the id as mTechType and
		   // repaints the chart, with no data reload because drawing reads the points already
		   // loaded.
		   LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE); 
		   View popupWindow = inflater.inflate(R.layout.pop_switch_btn,null, false); 
	       mPopupTech = new PopupSwitchBtn(mContext,popupWindow,1);
	       mPopupTech.setItemClickListener(new popupItemClickListener() {
			@Override
			public void onPopupItemClick(int id) {
				mPopupTech.dismiss();
				mTechType = id;
				mTlineView.invalidate();
			}
		});
	} 
    
    /**
     * Recomputes scales from the current stock data, repaints, and refreshes the open panel so its
     * values follow the new data.
     */
    public void updateView(){
    	mTlineView.updateView();
    	if( mPopinfoFlag)
    		PopupInfo();
    }
    
    /**
     * Shows the point under m_iIndex in a floating panel, inflated lazily and attached only when
     * not yet showing, on the side away from the cursor. Example: mLineLeft 60, mLineRight 460,
     * mXScales 0.8 and m_iIndex 300 give x 301, right of the midline 260, so the panel hugs the
     * left edge at margin 60. An index out of range or without data closes the panel instead.
     */
    public void PopupInfo() {
    	tagLocalTrendData tData = mTlineView.getTrendData(m_iIndex);
		if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
	    	if( mPopInfo == null){
	    		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				mPopInfo = (PopTrendInfo) inflater.inflate(R.layout.pop_trendinfo, null);
				mPopInfoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,Gravity.LEFT);
				mPopInfo.setOnClickListener(popInfoClickListener);
	    	}
	    	// Position is fixed when attached; onTouchLine closes the panel when the cursor
	    	// crosses the midline, so the next call re-attaches it on the other side.
	    	if( !mPopinfoFlag){
	    		int top = mTlineView.mTlineTopY;
	    		int left = mTlineView.mLineLeft;
				int indexX = (int) (left + 1 + m_iIndex * mTlineView.mXScales);
	    		if (indexX > (mTlineView.mLineLeft + mTlineView.mLineRight)/2 ){
	    			mPopInfoParams.gravity = Gravity.LEFT;
	    			mPopInfoParams.setMargins(left, top, 0, 0);
	    		}else{
	    			mPopInfoParams.gravity = Gravity.RIGHT;
	    			// The right margin equals the width of the percent label column, so the panel
	    			// lines up with the plot's right edge.
	    			int right = mTlineView.mRight - mTlineView.mLineRight;
	    			mPopInfoParams.setMargins(0, top, right, 0);
	    		}
	    		addView(mPopInfo,mPopInfoParams);
	    	}
	    	mPopinfoFlag = true;
	    	// The time comes from getIndexTime with the same index, so a history point shows that
	    	// day's date.
	    	mPopInfo.updateData(mStockData, tData,mTlineView.getIndexTime(m_iIndex));
	    } else {
	    	DismissInfo();
	    }
	}
    
	/**
	 * Drops the panel instance entirely, so the next PopupInfo inflates and positions a fresh one.
	 */
	public void DismissInfo() {
		if( mPopInfo != null){
			removeView(mPopInfo);
			mPopInfo = null;
			mPopinfoFlag = false;
		}
	}
	
	public void resetTrendDays(){
		mSegControl.setSelectedIndex(0);
	}
	
	/**
	 * Draws the chart and maps timeline indexes to points. Geometry is set in drawInit on layout,
	 * scales and cursor in dataInit on layout and on updateView; the drawing methods only read
	 * them. As an inner class it writes the outer view's mStockData, mDataNum, mTotalNum and
	 * m_iIndex.
	 */
	public class TLineView extends View{
		/**
		 * Used for the HLZ bars in drawTrendLine, whose colour is set per bar; a local paint of
		 * the same name declared later in that method shadows it only after the bars are done.
		 */
		private Paint linePaint = new Paint();
		private int mLeft = 0;
		private int mRight = 0;
		/**
		 * Plot's left and right x; the price label column lies between mLeft and mLineLeft and the
		 * percent column between mLineRight and mRight.
		 */
		private int mLineLeft     = 0;
		private int mLineRight    = 0;
		/**
		 * Y positions from the top: price panel top, midline at yesterday's close, panel bottom,
		 * then sub-chart top and bottom.
		 */
		private int mTlineTopY    = 0;
		private int	mTlineMidY    = 0;
		private int mTlineBottomY = 0;
		private int mTechTopY     = 0;
		private int mTechBottomY  = 0;
		/**
		 * A quarter of the price panel height, the distance from the midline to the dashed lines
		 * above and below it.
		 */
		private double mLineSpace   = 0;
		/**
		 * Pixels per minute slot across all days shown, and pixels per price unit away from
		 * yesterday's close.
		 */
		private double mXScales;
		private double mYScales;
		
		private Paint 	mPaint;
		private PathEffect mEffects;
		
		private int      mFrameColor;
		private int      mTLineColor;
		private int		 mVolLineColor;
		private int	     mAvgColor;
		private int      mBgHistColor;
		private int      mLBColor;
		
		private Rect	mClientRect;
		
		/**
		 * Price step between horizontal lines, half of the rounded largest deviation from
		 * yesterday's close.
		 */
		private int mPriceOffset;
		
		/**
		 * Minute slots per trading day from the stock data, and days shown, from 1 to 5.
		 */
		private int mMinutes;
		private int mTrendDays;
		
		public TLineView(Context context) {
			super(context);
			initView();
		}

		/**
		 * Loads the current stock into the outer mStockData and clears its history, so a new chart
		 * starts on today alone with mTrendDays 1.
		 */
		private void initView() {
			mClientRect = new Rect();
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			
			this.mEffects = new CornerPathEffect(3);
			mFrameColor = getResources().getColor(R.color.bg_frame);
			mTLineColor = getResources().getColor(R.color.trend);
			mAvgColor = getResources().getColor(R.color.avgline);
			mVolLineColor = getResources().getColor(R.color.volline);
			mBgHistColor = getResources().getColor(R.color.bg_histrend);
			mLBColor = getResources().getColor(R.color.lbline);
			
			mStockData = mMyApp.getCurrStockData();
			mTrendDays = 1;
			mStockData.resetHisTrendData();
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Geometry and scales are rebuilt only on a size or position change; the button is
			// removed then so the addTechBtn below re-creates it with new margins, while on
			// unchanged layouts addTechBtn does nothing.
			if (changed){
				mClientRect.set(left, top, right, bottom);
				drawInit();
				dataInit();
				Log.d("qlmobile", "TrendView----- onLayout -----" + changed);
				removeTechBtn();
			}
			
			addTechBtn();
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawNow(canvas);
		}
		
		/**
		 * Splits the client area into header band, price panel, a gap for the sub-chart caption,
		 * and a sub-chart one third of the remaining height. Example: top 0, bottom 400,
		 * mTopHeight 36, mFontH 14 and mTechLineH 24 give mTlineTopY 36, mTechBottomY 386, vHeight
		 * 336, mTlineBottomY 274, mTechTopY 298, mTlineMidY 155 and mLineSpace 59.5.
		 */
		private void drawInit(){
			mLeft = mClientRect.left;
			mRight   = mClientRect.right;
			mPaint.setTextSize(mFontSize);			
			
			// The left column fits a price label of that width; the right column fits a percent
			// label plus 5 px.
			mLineLeft  = (int)mPaint.measureText("12345.67");
			mLineRight = mRight - 5 - (int)mPaint.measureText("10.0%");
			
			mTlineTopY = mClientRect.top + mTopHeight;	
			mTechBottomY = mClientRect.bottom - mFontH;
			int vHeight = mTechBottomY - mFontH - mTlineTopY;
			mTlineBottomY = (int)(mTechBottomY - vHeight / 3.0 + 0.5);
			mTechTopY = mTlineBottomY + mTechLineH;
			mTlineMidY = (int)((mTlineTopY + mTlineBottomY) / 2.0 + 0.5 );
			mLineSpace =  ( mTlineMidY - mTlineTopY )/2.0;
		}
		
		/**
		 * Rebuilds scales and cursor from the current stock data; the price scale is symmetric
		 * around yesterday's close, which sits on the midline.
		 */
		private void dataInit(){
			mStockData = mMyApp.getCurrStockData();
			mMinutes = mStockData.getTradeMinute();
			// With one minute or fewer the previous mXScales stays. Example: a 400 px plot, 240
			// minutes and 2 days give 400 / 480, about 0.83 px per slot.
			if( mMinutes > 1){
				int maxnum = mMinutes * mTrendDays;	
				mXScales = ((double)(mLineRight - mLineLeft)) / maxnum;
			}
			mPriceOffset = 0;			
			mDataNum = mStockData.getTrendNum();
			// Example: 240 minutes, 3 days and 100 points today give 580 slots, 480 of them
			// history.
			mTotalNum = mMinutes * (mTrendDays - 1 ) + mDataNum;
			if(mTotalNum > 0)
			{
				// Without the panel the cursor follows the newest point; with it, the user's
				// position is kept.
				if(!mPopinfoFlag)
					m_iIndex = mTotalNum - 1;
				//today's trend data
				int maxprice = mStockData.high;
				int minprice = mStockData.low;
				for(int j = 0;j < mDataNum;j++)
				{
					tagLocalTrendData TrendData = mStockData.getTrendData(j);
					if(TrendData != null){
						maxprice = Math.max(TrendData.average,maxprice);
						minprice = Math.min(TrendData.average,minprice);
						maxprice = Math.max(TrendData.now,maxprice);
						minprice = Math.min(TrendData.now,minprice);
					}
				}
				//history trend days
				if(mTrendDays > 1 && mStockData.getHisTrendNum() > 0){
					Log.d("qlmobile", "TrendView----- dataInit -----" + mStockData.getHisTrendNum());
					for(int i = 0;i < mStockData.getHisTrendNum();i++)
					{
						tagHisTrendData tHisTrend = mStockData.hisTrendData[i];
						for(int j = 0;j < tHisTrend.getTrendNum();j++)
						{
							tagLocalTrendData trend = tHisTrend.getTrendData(j);
							maxprice = Math.max(trend.now,maxprice);
							maxprice = Math.max(trend.average,maxprice);
							minprice = Math.min(trend.now,minprice);
							minprice = Math.min(trend.average,minprice);
						}
					}
				}
				// Turns the extremes into distances from yesterday's close; an extreme of zero
				// stays zero.
				if(maxprice > 0){
					maxprice -= mStockData.yesterday;
					if(maxprice < 0)
						maxprice = -maxprice;
				}
				
				if(minprice > 0){
					minprice = mStockData.yesterday - minprice;
					if(minprice < 0)
						minprice = -minprice;
				}
				int maxPriceOffset = Math.max(minprice,maxprice);
				// The rounding unit is picked by pricedot, so pricedot 2 gives 100; a pricedot
				// outside 0 to 4 also gives 100.
				int times[] = {10000,1000,100,10,1};
				int t_times = 100;
				if(mStockData.pricedot >= 0 && mStockData.pricedot < times.length)
					t_times = times[mStockData.pricedot];
				// No movement at all still gets a range of two units, so the scale never divides
				// by zero.
				if(maxPriceOffset == 0) maxPriceOffset = t_times*2;
				// Makes the quotient by the unit even so mPriceOffset divides cleanly into quarter
				// steps. Example with unit 100: 350 has quotient 3, odd, so it becomes 450.
				if ((maxPriceOffset / t_times) % 2 != 0) { 
					maxPriceOffset += t_times; 
				}
				// Maps the rounded offset onto the distance from the midline to one pixel above
				// the panel bottom; mPriceOffset then labels the quarter lines.
				if(maxPriceOffset > 0)
					mYScales = ((double)(mTlineBottomY - mTlineMidY -1)) / maxPriceOffset;
				
				mPriceOffset = maxPriceOffset/2;
			}
		}
		
		/**
		 * Maps a timeline index to a point. Indexes from hisNum up belong to today; lower ones
		 * pick a history day counted back from the newest, hisTrendData[0] being the most recent
		 * day. Example: 240 minutes and 3 days give hisNum 480; index 250 is slot 10 of
		 * hisTrendData[0], index 10 slot 10 of hisTrendData[1]. Returns null outside the timeline
		 * or when fewer days are loaded than the index needs.
		 */
		private tagLocalTrendData getTrendData(int index){
			tagLocalTrendData trendData = null;
			// When mMinutes is 0, hisNum is 0 as well, so the division below is not reached.
			int hisNum = mTotalNum - mDataNum;
			if(index >= hisNum && index < mTotalNum)
				trendData = mStockData.getTrendData(index-hisNum);
			else if(index >= 0 && index < hisNum){
				int day_index = mStockData.getHisTrendNum()-1-(int)(index/mMinutes);
				int new_index = index%mMinutes;
				if(day_index < 0) return null;
				trendData = mStockData.hisTrendData[day_index].getTrendData(new_index);
			}
			return trendData;
		}
		
		/**
		 * Same index mapping as getTrendData, formatted as day and time; today's points use
		 * hqdate, history points their own day's date, and an index outside the timeline gives an
		 * empty string.
		 */
		private String getIndexTime(int index){
			String time = "";
			int hisNum = mTotalNum - mDataNum;
			if(index >= hisNum && index < mTotalNum){
				int min = mStockData.getMinuteFromPoint(index-hisNum);
				time = STD.getTimeSringddhhmm(mStockData.hqdate,min);				
			}
			else if(index >= 0 && index < hisNum){
				int day_index = mStockData.getHisTrendNum()-1-(int)(index/mMinutes);
				int new_index = index%mMinutes;
				int min = mStockData.getMinuteFromPoint(new_index);
				int date = mStockData.hisTrendData[day_index].date;
				time = STD.getTimeSringddhhmm(date,min);
			}
			return time;
		}
		
		public void updateView(){
			dataInit();
			invalidate();
		}
		
		/**
		 * Paints back to front: frame, price panel with labels and lines, then at most one
		 * sub-chart.
		 */
		private void drawNow(Canvas canvas){
			drawBackground(canvas);
			drawTrendLine(canvas);
			if( mTechType == TECH_VOLUME || mTechType == TECH_AMOUNT)
				drawVolume(canvas);
			else if(mTechType == TECH_LB)
				drawLB(canvas);
		}
		
		/**
		 * Draws the frame, the dashed quarter lines and day markings with a new Paint each call.
		 * Multi-day views get dashed separators at each day boundary and shading over every
		 * history slot; a one-day view gets a solid line at the time point of tradetime[1].
		 */
		protected void drawBackground(Canvas canvas) {
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(false);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Style.STROKE);
			linePaint.setColor(mFrameColor);
			canvas.drawLine(mClientRect.left+2, mTlineTopY, mClientRect.right-2, mTlineTopY, linePaint);
			
			//line background
			canvas.drawLine(mLineLeft, mTlineMidY, mLineRight, mTlineMidY, linePaint);
			canvas.drawLine(mLineLeft, mTlineBottomY, mLineRight, mTlineBottomY, linePaint);
			//technical background
			canvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY, linePaint);
			canvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY, linePaint);
			
			canvas.drawLine(mLineLeft , mTlineTopY , mLineLeft, mTechBottomY, linePaint);
			canvas.drawLine(mLineRight, mTlineTopY , mLineRight, mTechBottomY + 1, linePaint);
			
			// The header line and solid frame lines above are drawn before the dash effect is set
			// on the shared paint, so the order matters.
			PathEffect effect1 = new DashPathEffect(new float[]{3,2},0);
			linePaint.setPathEffect(effect1);
			Path path = new Path();
			int tempY = (int)(mTlineMidY - mLineSpace + 0.5);
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight, tempY);
			tempY = (int)(mTlineMidY + mLineSpace + 0.5);
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight, tempY);
			tempY = (mTechTopY + mTechBottomY) / 2;
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight, tempY);
			canvas.drawPath(path,linePaint);
			//day separators and history background
			if(mTrendDays > 1){
				// Example: 400 px and 3 days give slots of 133.3 px; separators fall about 133 and
				// 267 px right of mLineLeft and shading covers the first two slots.
				double width = (double)(mLineRight - mLineLeft)/mTrendDays;
				for(int i = 0;i < mTrendDays - 1;i++)
				{
					float tempX = (float)(width*(i+1) + 0.5) + mLineLeft;
					// Separators are appended to the path already holding the dashed quarter
					// lines, so drawing it paints those again too.
					path.moveTo(tempX,mTlineTopY);
					path.lineTo(tempX,mTlineBottomY);
					path.moveTo(tempX, mTechTopY);
					path.lineTo(tempX, mTechBottomY);
				}
				canvas.drawPath(path,linePaint);
				
				Rect r = new Rect(mLineLeft + 1,
						mTlineTopY + 1,(int)(mLineLeft + (mTrendDays - 1 )*width + 0.5),
						mTlineBottomY);
				linePaint.setPathEffect(null);
				linePaint.setStyle(Style.FILL);
				linePaint.setColor(mBgHistColor);
				canvas.drawRect(r, linePaint);
				
				r.set(mLineLeft + 1, mTechTopY + 1,
						(int)(mLineLeft + (mTrendDays - 1)*width + 0.5),mTechBottomY);
				canvas.drawRect(r, linePaint);
			}
			else{
				// The midday line's x is the plot width scaled by the time point of tradetime[1]
				// over the trading minutes.
				int tradenum = mStockData.getTradeMinute();
				if (tradenum > 1){
					float tempX = mLineLeft + (mLineRight - mLineLeft) * 
							mStockData.getTimePoint(mStockData.tradetime[1])/tradenum;
					linePaint.setPathEffect(null);
					canvas.drawLine(tempX, mTlineTopY, tempX, mTlineBottomY, linePaint);
					canvas.drawLine(tempX, mTechTopY, tempX, mTechBottomY, linePaint);
				}
			}
		}
		
		/**
		 * Paints date and time labels, the price and percent scale, an optional delayed-quote
		 * notice, then builds the price and average paths across history and today, with HLZ bars
		 * and the cursor.
		 */
		protected void drawTrendLine(Canvas canvas){
			mPaint.setTextSize(mFontSize);
			int tempX;

			double width = 0;
			if(mTrendDays > 1){
				mPaint.setColor(Color.GRAY);
				mPaint.setTextAlign(Align.LEFT);
				width = (double)(mLineRight - mLineLeft)/mTrendDays;
				// The leftmost slot shows hisTrendData[n - 1], so dates run from the oldest on the
				// left to the newest next to today.
				for(int i = 0;i < mStockData.getHisTrendNum();i++)
				{
					tempX = mLineLeft + (int)(i*width);
					int date = mStockData.hisTrendData[mStockData.getHisTrendNum()-1-i].date;
					String dateStr = STD.getDateSringmmdd(date);
					ViewTools.DrawText(canvas,dateStr,tempX,mRight,mTechBottomY,
							0,mPaint);
				}
			}
			
			mPaint.setColor(Color.WHITE);
			int tradenum = mStockData.getTradeMinute();
			// With trading minutes known, start, midday and end labels come from the session data,
			// otherwise fixed times are drawn; multi-day views put the start label at today's slot
			// and draw no midday label.
			if (tradenum > 1){
				String temp = STD.getTimeSringhhmm(mStockData.getMinuteFromPoint(0));
				if(mTrendDays > 1){
					mPaint.setTextAlign(Align.LEFT);
					tempX = (int)(mLineLeft + (mTrendDays-1)*width);
					ViewTools.DrawText(canvas, temp, tempX, mRight, mTechBottomY, 0, mPaint);
				}
				else{
					mPaint.setTextAlign(Align.RIGHT);
					ViewTools.DrawText(canvas, temp, mLeft, mLineLeft, mTechBottomY, 0,mPaint);
					mPaint.setTextAlign(Align.CENTER);
					temp = STD.getTimeSringhhmm(mStockData.tradetime[1]);
					float t_width = mPaint.measureText(temp);
					float tempx = mLineLeft + (mLineRight - mLineLeft) * 
							mStockData.getTimePoint(mStockData.tradetime[1])/tradenum - t_width/2;
					ViewTools.DrawText(canvas, temp, (int)tempx, (int)(tempx+t_width), mTechBottomY, 0,mPaint);
				}
				mPaint.setTextAlign(Align.LEFT);
				temp = STD.getTimeSringhhmm(mStockData.getMinuteFromPoint(tradenum));
				ViewTools.DrawText(canvas,temp,mLineRight,mRight,mTechBottomY,0,
						mPaint);
			}else{
				if(mTrendDays > 1){
					mPaint.setTextAlign(Align.LEFT);
					tempX = (int)(mLineLeft + (mTrendDays-1)*width);
					ViewTools.DrawText(canvas, "09:30", tempX, mRight, mTechBottomY, 0, mPaint);
				}
				else{
					mPaint.setTextAlign(Align.RIGHT);
					ViewTools.DrawText(canvas, "09:30", mLeft, mLineLeft, mTechBottomY, 0,mPaint);
					mPaint.setTextAlign(Align.CENTER);
					ViewTools.DrawText(canvas, "11:30", mLineLeft,mLineRight , mTechBottomY, 0,mPaint);
				}
				mPaint.setTextAlign(Align.LEFT);
				ViewTools.DrawText(canvas,"15:00",mLineRight,mRight,mTechBottomY,0,mPaint);
			}
			
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);		
			mPaint.setColor(Color.WHITE);
			// The baseline is raised by a third of the font height so each label sits centered on
			// its line.
			int tempY = (int)(mTlineMidY - mFontH / 3);
			// Five price levels from top to bottom: close + 2 offsets, close + 1, close, close -
			// 1, close - 2; the lower two show 0 when the close is not above the amount taken off.
			// Example: close 1000 and offset 150 give 1300, 1150, 1000, 850, 700.
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY,mStockData.yesterday,1,
					mStockData.yesterday,mStockData.pricedot,mPaint,false);
			ViewTools.DrawZDF(canvas, mRight-2, tempY, 0,1,mStockData.yesterday,true,true,mPaint,false);
			
			int tempY1 = (int)(mTlineMidY - mFontH / 3 - mLineSpace + 0.5);	
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY1,
					mStockData.yesterday+mPriceOffset,1,mStockData.yesterday,mStockData.pricedot,mPaint,false);
			ViewTools.DrawZDF(canvas, mRight-2, tempY1, mPriceOffset,1,mStockData.yesterday,true,false,mPaint,false);
			tempY1 = mTlineTopY;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY1,
						mStockData.yesterday+mPriceOffset*2,1,mStockData.yesterday,mStockData.pricedot,mPaint,false);
			ViewTools.DrawZDF(canvas, mRight-2, tempY1, mPriceOffset*2,1,mStockData.yesterday,true,false,mPaint,false);

			int tempY2 = (int)(mTlineMidY - mFontH/3 + mLineSpace + 0.5);

			int price = 0;
			if(mStockData.yesterday > mPriceOffset)
				price = mStockData.yesterday - mPriceOffset;
			int zdf = 0;
			if(mStockData.yesterday > mPriceOffset)
				zdf = -mPriceOffset;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY2,price,1,mStockData.yesterday,mStockData.pricedot,mPaint,false);
			ViewTools.DrawZDF(canvas, mRight-2, tempY2, zdf,1,mStockData.yesterday,true,false,mPaint,false);
			tempY2 = mTlineBottomY - mFontH/3;
			price = 0;
			zdf = 0;
			if(mStockData.yesterday > mPriceOffset*2)
				price = mStockData.yesterday - mPriceOffset*2;
			if(mStockData.yesterday > mPriceOffset*2)
				zdf = -mPriceOffset*2;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY2,price,1,mStockData.yesterday,mStockData.pricedot,mPaint,false);
			ViewTools.DrawZDF(canvas, mRight-2, tempY2, zdf,1,mStockData.yesterday,true,false,mPaint,false);
			
			//delayed quotes notice for market 3 with hkrights 1
			if(mStockData.market == 3 && mMyApp.m_hkrights == 1){
				mPaint.setTextSize(mFontSize);
				mPaint.setTextAlign(Align.RIGHT);	
				mPaint.setColor(Color.rgb(244, 73, 73));
				ViewTools.DrawText(canvas, "延时15分钟", 0, mRight-5, mClientRect.top, mTlineTopY, mPaint);
			}
			
			// Paths are built only when the timeline has slots; bfirst makes the first drawn point
			// a moveTo, and each later point steps x one slot and then does lineTo.
			if (mTotalNum > 0) {
				Path path_now = new Path();
				Path path_avg = new Path();
				float y_now = 0;
				float y_avg = 0;
				{
					int i;
					float y_now_last = 0;
					float y_avg_last = 0;
					double x = mLineLeft + 1;
					boolean bfirst = true;
					int value;
					double y;
					if (mTrendDays > 1) {
						// History days run from the oldest to the newest; each starts x at its own
						// day slot, counted from its position among the loaded days.
						for (i = mStockData.getHisTrendNum() - 1; i >= 0; i--) {
							x = mLineLeft + 1 + mXScales * mMinutes
									* (mStockData.getHisTrendNum() - 1 - i);
							tagHisTrendData tHisTrend = mStockData.hisTrendData[i];
							for (int j = 0; j < mMinutes; j++) {
								// A day with no points: with no earlier y or a zero date the path
								// breaks and restarts at the next point, otherwise the day is
								// drawn flat at the last values.
								if (tHisTrend.getTrendNum() == 0) {
									if (y_now_last == 0 || tHisTrend.date == 0) {
										bfirst = true;
										break;
									}
									else {
										y_now = y_now_last;
										y_avg = y_avg_last;
									}
								}
								else {
									tagLocalTrendData trendData = tHisTrend
											.getTrendData(j);
									// A missing point is skipped without advancing x.
									if (trendData == null) {
										continue;
									}
									else {
										y_now = (float) (mTlineMidY - (trendData.now - mStockData.yesterday)
												* mYScales);
										y_avg = (float) (mTlineMidY - (trendData.average - mStockData.yesterday)
												* mYScales);
										
										// Bar height is (HLZ × day range + 37) / 75 in integer
										// price units; example HLZ 10 and range 300 give 3037 / 75
										// = 40. Positive values are red, negative green, drawn
										// from the midline.
										if(trendData.HLZ != 0){
											value = (int)((trendData.HLZ * (tHisTrend.high - tHisTrend.low)+37)/75);
											y = (float) (mTlineMidY - value
													* mYScales);
											linePaint.setColor(trendData.HLZ > 0?Color.rgb(244, 73, 73):Color.rgb(51, 153, 0));
											canvas.drawLine((int)x, (int)mTlineMidY, (int)x, (int)y, linePaint);
										}
									}
								}
								if (bfirst) {
									bfirst = false;
									path_now.moveTo((float) x, y_now);
									path_avg.moveTo((float) x, y_avg);
								} else {
									x += mXScales;
									path_now.lineTo((float) x, y_now);
									path_avg.lineTo((float) x, y_avg);
								}
							}
							y_now_last = y_now;
							y_avg_last = y_avg;
						}
					}
					// Today starts at its own slot after all full history slots; when a history
					// path is open, the first today point still steps one slot and joins it.
					x = mLineLeft + 1 + mXScales * mMinutes
							* (mTrendDays - 1);
					for (i = 0; i < mDataNum; i++) {
						tagLocalTrendData TrendData = mStockData.getTrendData(i);
						if (TrendData == null) {
							continue;
						}
						y_now = (float) (mTlineMidY - (TrendData.now - mStockData.yesterday) * mYScales);
						y_avg = (float) (mTlineMidY - (TrendData.average - mStockData.yesterday)
								* mYScales);
						if(TrendData.HLZ != 0){
							// Same bar rule as for history, using today's high and low.
							value = (int)((TrendData.HLZ * (mStockData.high - mStockData.low)+37)/75);
							y = (float) (mTlineMidY - value
									* mYScales);
							linePaint.setColor(TrendData.HLZ > 0?Color.rgb(244, 73, 73):Color.rgb(51, 153, 0));
							canvas.drawLine((int)x, (int)mTlineMidY, (int)x, (int)y, linePaint);
							
						}
						if (bfirst) {
							bfirst = false;
							path_now.moveTo((float) x, y_now);
							path_avg.moveTo((float) x, y_avg);
						} else {
							x += mXScales;
							path_now.lineTo((float) x, y_now);
							path_avg.lineTo((float) x, y_avg);
						}
					}			
				}
				
				// This local paint shadows the field; the corner effect rounds the joints, and the
				// average is drawn first so the price line sits on top.
				Paint linePaint = new Paint();
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Style.STROKE);
				linePaint.setPathEffect(this.mEffects);
				linePaint.setStrokeWidth(1);
				
				linePaint.setColor(mAvgColor);
				canvas.drawPath(path_avg, linePaint);
				linePaint.setColor(mTLineColor);
				canvas.drawPath(path_now, linePaint);
				
				// With the panel open, a dashed cursor line crosses both panels at the slot of
				// m_iIndex and a 5 px white dot marks that point's price.
				if( mPopinfoFlag){
					int indexX = (int) (mLineLeft + 1 + m_iIndex * mXScales);
					linePaint.setStrokeWidth(1);
					linePaint.setColor(Color.GRAY);
					PathEffect effect1	= new DashPathEffect(new float[]{3,2},0);
					linePaint.setPathEffect(effect1);
					Path path = new Path();
					path.moveTo(indexX, mTlineTopY);
					path.lineTo(indexX, mTlineBottomY);
					path.moveTo(indexX, mTechTopY);
					path.lineTo(indexX, mTechBottomY);
					canvas.drawPath(path,linePaint);
					
					tagLocalTrendData tData = getTrendData(m_iIndex);
					if( tData != null){
						double indexY = mTlineMidY -  (tData.now - mStockData.yesterday) * mYScales;
						linePaint.setColor(Color.WHITE);
						linePaint.setStrokeWidth(5);
						linePaint.setPathEffect(null);
						canvas.drawPoint(indexX, (int)indexY, linePaint);
					}
				}
				
			}
		}
		
		/**
		 * Volume or amount bars, chosen by mTechType. The max covers today and, for multi-day
		 * views, every loaded history point; labels show max at the top and max / 2 at the middle,
		 * and a caption shows the cursor point's value, or 0 when it has none.
		 */
		protected void drawVolume(Canvas canvas){
			long max = 0;
			
			for(int j = 0;j < mDataNum;j++)
			{
				tagLocalTrendData TrendData = mStockData.getTrendData(j);
				if( TrendData != null){
					if( mTechType == TECH_VOLUME)
						max = Math.max(TrendData.volume,max);
					else
						max = Math.max(TrendData.amount,max);
				}
			}
			
			if( mTrendDays > 1){
				for(int i = mStockData.getHisTrendNum()-1;i >= 0;i--)
				{
					tagHisTrendData tHisTrend = mStockData.hisTrendData[i]; 
					for(int j = 0;j < tHisTrend.getTrendNum();j++)
					{
						tagLocalTrendData trend = tHisTrend.getTrendData(j);
						if( trend != null){
							if( mTechType == TECH_VOLUME)
								max = Math.max(trend.volume,max);
							else
								max = Math.max(trend.amount,max);
						}
					}
				}
			}
			
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mFontSize);
			int tempY = (mTechTopY + mTechBottomY) / 2 - mFontH / 3;
			if( mTechType == TECH_VOLUME)
				ViewTools.DrawVolume(canvas, mLineLeft-2, tempY,max/2,mStockData.market,mStockData.unit,mPaint);
			else
				ViewTools.DrawAmount(canvas, mLineLeft-2, tempY,max/2,mStockData.market,mPaint);
			tempY = mTechTopY - mFontH / 3;
			if( mTechType == TECH_VOLUME)
				ViewTools.DrawVolume(canvas, mLineLeft-2, tempY,max,mStockData.market,mStockData.unit,mPaint);
			else
				ViewTools.DrawAmount(canvas, mLineLeft-2, tempY,max,mStockData.market,mPaint);
				
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(Color.rgb(238,236,129));
			if( mTechType == TECH_VOLUME){
				String curValue = "VOL:  ";
				long vol = 0;
				tagLocalTrendData tData = getTrendData(m_iIndex);
				if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
					vol = tData.volume;					
				} 
				curValue = curValue
						+ ViewTools.getStringByVolume(vol, mStockData.market,
								mStockData.unit, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft+5, mLineRight,
						mTlineBottomY, mTechTopY, mPaint);
			}
			else{
				String curValue = "AMT:  ";
				long amt = 0;
				tagLocalTrendData tData = getTrendData(m_iIndex);
				if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
					amt = tData.amount;					
				} 
				curValue = curValue
						+ ViewTools.getStringByVolume(amt, mStockData.market,
								100, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft+5, mLineRight,
						mTlineBottomY, mTechTopY, mPaint);
			}
			
			// With max 0 the scale stays 0, every bar lands on the bottom line and the range check
			// below skips it, so nothing is drawn.
			double YScales = 0;
			if(max > 0)
				YScales = ((double)(mTechBottomY -mTechTopY - 1))/max;
			
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setPathEffect(null);
			linePaint.setStrokeWidth(2);
			linePaint.setColor(mVolLineColor);
			
			float y;
			double last = mLineLeft + 1;
			// History bars advance one slot per minute, also across empty days, so later days stay
			// aligned; a missing point within a day is skipped without advancing.
			if( mTrendDays > 1){
				for(int i = mStockData.getHisTrendNum()-1;i >= 0;i--)
				{
					tagHisTrendData tHisTrend = mStockData.hisTrendData[i]; 
					for(int j = 0;j < mMinutes;j++)
					{
						float x = (float)(last);
						if(tHisTrend.getTrendNum() > 0)
						{
							tagLocalTrendData HisTrendData = tHisTrend.getTrendData(j);
							if( HisTrendData == null)
								continue;
							if( mTechType == TECH_VOLUME)
								y = (float)(mTechBottomY - HisTrendData.volume * YScales );
							else
								y = (float)(mTechBottomY - HisTrendData.amount * YScales );
							// A zero value gives y equal to mTechBottomY and draws nothing.
							if(y >= mTechTopY && y < mTechBottomY)
							{
								canvas.drawLine(x, y, x, mTechBottomY, linePaint);
							}
						}
						last += mXScales;
					}
				}
			}
			// Today's bars start at today's slot and advance only on present points.
			last = mLineLeft + 1 + mXScales * mMinutes
					* (mTrendDays - 1);
			for(int i = 0;i < mDataNum;i++)
			{
				float x = (float)(last);
				tagLocalTrendData TrendData = mStockData.getTrendData(i);
				if( TrendData != null){
					if( mTechType == TECH_VOLUME)
						y = (float)(mTechBottomY - TrendData.volume * YScales);
					else	
						y = (float)(mTechBottomY - TrendData.amount * YScales);
					if(y >= mTechTopY && y < mTechBottomY){
						canvas.drawLine(x, y, x, mTechBottomY, linePaint);
					}
					last+=mXScales;
				}
			}
		}
		
		/**
		 * Line chart of lb over history and today, scaled from 0 to the largest value, with labels
		 * max and max / 2 to two decimals and a caption for the cursor point.
		 */
		protected void drawLB(Canvas canvas){
			int max = 0;
			
			for(int j = 0;j < mDataNum;j++)
			{
				tagLocalTrendData TrendData = mStockData.getTrendData(j);
				if( TrendData != null){
					max = Math.max(TrendData.lb,max);
				}
			}
			
			if( mTrendDays > 1){
				for(int i = mStockData.getHisTrendNum()-1;i >= 0;i--)
				{
					tagHisTrendData tHisTrend = mStockData.hisTrendData[i]; 
					for(int j = 0;j < tHisTrend.getTrendNum();j++)
					{
						tagLocalTrendData trend = tHisTrend.getTrendData(j);
						if( trend != null){
							max = Math.max(trend.lb,max);
						}
					}
				}
			}
			
			mPaint.setColor(Color.rgb(238,236,129));
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);		
			
			int tempY = (mTechTopY + mTechBottomY) / 2 - mFontH / 3;
			String str = STD.DataToString(max/2, 2);
			ViewTools.DrawText(canvas, str, 0,mLineLeft-2, tempY,0, mPaint);
			
			str = STD.DataToString(max, 2);				
			tempY = mTechTopY - mFontH / 3;
			ViewTools.DrawText(canvas, str, 0,mLineLeft-2, tempY,0, mPaint);
			
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(Color.rgb(238,236,129));
			int lb = 0;
			tagLocalTrendData tData = getTrendData(m_iIndex);
			if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
				lb = tData.lb;
			} 
			String str1 = "量比: " + STD.DataToString(lb, 2);
			ViewTools.DrawText(canvas, str1, mLineLeft+5, mLineRight,
					mTlineBottomY, mTechTopY, mPaint);

			double YScales = 0;
			if(max > 0)
				YScales = ((double)(mTechBottomY -mTechTopY - 1))/max;
			
			float x = mLineLeft + 1;
			Path path = new Path();
			boolean bfirst = true;
			float y;
			if( mTrendDays > 1){
				for(int i = mStockData.getHisTrendNum()-1;i >= 0;i--)
				{
					tagHisTrendData tHisTrend = mStockData.hisTrendData[i]; 
					for(int j = 0;j < mMinutes;j++)
					{
						if(tHisTrend.getTrendNum() > 0)
						{
							tagLocalTrendData trendData = tHisTrend.getTrendData(j);
							if( trendData == null)
								continue;						
							int value = trendData.lb;
							// Zero values are skipped but keep their slot, so the path joins
							// straight across them.
							if( value == 0){
								x+= mXScales;
								continue;
							}
							// The first nonzero point opens the path; later points outside the
							// open band are dropped, so the path continues to the next one inside.
							y = (float)(mTechBottomY - 1 - (int)((value)*YScales+0.5));
							if(bfirst){
								bfirst = false;
								path.moveTo(x,y);
							}
							else
							{
								if(y > mTechTopY && y < mTechBottomY)
									path.lineTo(x,y);
							}
						}
						x+= mXScales;
					}
				}
			}
			x = (float)(mLineLeft + 1 + mXScales * mMinutes
					* (mTrendDays - 1));
			for(int i = 0;i < mDataNum;i++)
			{
				// As in the history loop, a missing point is skipped before reading lb.
				tagLocalTrendData trendData = mStockData.getTrendData(i);
				if( trendData == null)
					continue;
				int value = trendData.lb;
				if( value == 0){
					x+= mXScales;
					continue;
				}
				y = (float)(mTechBottomY - 1 - (int)((value)*YScales+0.5));
				if(bfirst)
				{
					bfirst = false;
					path.moveTo(x,y);
				}
				else
				{
					if(y > mTechTopY && y < mTechBottomY)
						path.lineTo(x,y);
				}
				x+= mXScales;
			}
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setPathEffect(this.mEffects);
			linePaint.setStrokeWidth(1);
			linePaint.setColor(mLBColor);
			canvas.drawPath(path, linePaint);
		}
		
		/**
		 * Two EMA lines, periods 5 and 10 via AnalyFunc.EMA, over today's LJZLDX times 100, drawn
		 * from the plot's left edge. The arrays hold 2000 entries, so mDataNum and m_iIndex must
		 * stay below that; the range always includes 0 because min and max start there.
		 */
		protected void drawZLDX(Canvas canvas){
			int EMA5[] = new int[2000];
			int EMA10[] = new int[2000];
			int maxvalue = 0;
			int minvalue = 0;
			int i = 0;
			for(i = 0;i < mDataNum;i++){
				EMA5[i] = mStockData.getTrendData(i).LJZLDX*100;
				EMA10[i] = mStockData.getTrendData(i).LJZLDX*100;
			}
			AnalyFunc.EMA(EMA5, mDataNum, 5);
			AnalyFunc.EMA(EMA10, mDataNum, 10);
			
			for(i = 0;i < mDataNum;i++)
			{
				maxvalue = Math.max(EMA5[i],maxvalue);
				maxvalue = Math.max(EMA10[i],maxvalue);
				minvalue = Math.min(EMA5[i],minvalue);
				minvalue = Math.min(EMA10[i],minvalue);
			}
			
			mPaint.setColor(Color.rgb(238,236,129));
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);		
			
			// The label at mLineSpace above the sub-chart bottom shows the midpoint of the range.
			int tempY = (int)(mTechBottomY - mLineSpace - mFontH / 3);
			String str = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, str, 0,mLineLeft-2, tempY,0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(Color.rgb(238,236,129));
			String str1 = "主力动向  x1: " + STD.DataToString(EMA5[m_iIndex], 2);
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str1, left, mLineRight,
					mTechTopY, 0, mPaint);
			mPaint.setColor(Color.MAGENTA);
			left += (int) mPaint.measureText(str1);
			String str2 = "  x2: " + STD.DataToString(EMA10[m_iIndex], 2);
			ViewTools.DrawText(canvas, str2, left, mLineRight,
					mTechTopY,0, mPaint);

			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setPathEffect(this.mEffects);
			linePaint.setStrokeWidth(1);
			
			double YScales = 0;
			if(maxvalue-minvalue > 0)
				YScales = ((double)(mTechBottomY -mTechTopY - 1))/(maxvalue-minvalue);
			
			float x = mLineLeft + 1;
			// y puts the minimum on the bottom line and rises by YScales per unit; with a flat
			// range YScales is 0 and the line runs half a pixel above the bottom.
			float y = (float)mTechBottomY - (float)((EMA5[0]-minvalue)*YScales+0.5);
			Path path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = (float)mTechBottomY - (float)((EMA5[i]-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}
			linePaint.setColor(Color.rgb(238,236,129));
			canvas.drawPath(path, linePaint);
			x = mLineLeft + 1;
			y = (float)mTechBottomY - (float)((EMA10[0]-minvalue)*YScales+0.5);
			path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = (float)mTechBottomY - (float)((EMA10[i]-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}
			linePaint.setColor(Color.MAGENTA);
			canvas.drawPath(path, linePaint);
		}
		
		/**
		 * Buy and sell cash speed of today's points as two lines over a shared range; max starts
		 * at 0 and min at the first buy value, and the loop reads from point 1 on. Captions show
		 * the cursor point's values times 100 to two decimals.
		 */
		protected void drawZJLS(Canvas canvas){
			int maxvalue = 0;
			int minvalue = 0;
			int i = 0;
			if( mDataNum > 0)
				minvalue = mStockData.getTrendData(0).BUY_CASH_SPEED;
			for(i = 1;i < mDataNum;i++)
			{
				maxvalue = Math.max(mStockData.getTrendData(i).BUY_CASH_SPEED,maxvalue);
				maxvalue = Math.max(mStockData.getTrendData(i).SELL_CASH_SPEED,maxvalue);
				minvalue = Math.min(mStockData.getTrendData(i).BUY_CASH_SPEED,minvalue);
				minvalue = Math.min(mStockData.getTrendData(i).SELL_CASH_SPEED,minvalue);
			}
			
			mPaint.setColor(Color.rgb(238,236,129));
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			int tempY = (int)(mTechBottomY - mLineSpace - mFontH / 3);
			String str = STD.DataToString((maxvalue+minvalue)*100/2, 2);
			ViewTools.DrawText(canvas, str, 0,mLineLeft-2, tempY,0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(Color.rgb(238,236,129));
			String str1 = "资金流速  ";
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str1, left, mLineRight,
					mTechTopY, 0, mPaint);
			mPaint.setColor(Color.rgb(0xff,0x66,0x00));
			left += (int) mPaint.measureText(str1);
			int value = 0;
			tagLocalTrendData tData = getTrendData(m_iIndex);
			if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
				value = tData.BUY_CASH_SPEED;
			} 
			// Values are multiplied by 100 before formatting, as the range label above is.
			String str2 = "B: " +  STD.DataToString(value*100, 2);
			ViewTools.DrawText(canvas, str2, left, mLineRight,
					mTechTopY,0, mPaint);
			mPaint.setColor(Color.rgb(0x66,0xcc,0xff));
			left += (int) mPaint.measureText(str2);
			value = 0;
			if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
				value = tData.SELL_CASH_SPEED;
			} 
			String str3 = "  S: " +  STD.DataToString(value*100, 2);
			ViewTools.DrawText(canvas, str3, left, mLineRight,
					mTechTopY,0, mPaint);

			// Captions are drawn even with no points; the lines need at least one point.
			if( mDataNum < 1)
				return;
			
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setPathEffect(this.mEffects);
			linePaint.setStrokeWidth(1);
			
			double YScales = 0;
			if(maxvalue-minvalue > 0)
				YScales = ((double)(mTechBottomY -mTechTopY - 1))/(maxvalue-minvalue);
			
			float x = mLineLeft + 1;
			float y = mTechBottomY - (int)((mStockData.getTrendData(0).BUY_CASH_SPEED-minvalue)*YScales+0.5);
			Path path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = mTechBottomY - (int)((mStockData.getTrendData(i).BUY_CASH_SPEED-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}
			linePaint.setColor(Color.rgb(0xff,0x66,0x00));
			canvas.drawPath(path, linePaint);
			x = mLineLeft + 1;
			y = mTechBottomY - (int)((mStockData.getTrendData(0).SELL_CASH_SPEED-minvalue)*YScales+0.5);
			path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = mTechBottomY - (int)((mStockData.getTrendData(i).SELL_CASH_SPEED-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}

			linePaint.setColor(Color.rgb(0x66,0xcc,0xff));
			canvas.drawPath(path, linePaint);
		}
		
		/**
		 * Total buy and sell lines (WBZL, WSZL) plus a histogram of their difference over today's
		 * points. The range covers both series and the difference; a dashed zero line is drawn
		 * when zero falls inside the band, and bars rise red above it or drop green below it.
		 */
		protected void drawMMZL(Canvas canvas){
			long maxvalue = 0;
			long minvalue = 0;
			int i = 0;
			if( mDataNum > 0){
				minvalue = mStockData.getTrendData(0).WBZL;
				maxvalue = minvalue;
				for(i = 1;i < mDataNum;i++)
				{
					tagLocalTrendData data = mStockData.getTrendData(i);
					maxvalue = Math.max(data.WBZL,maxvalue);
					maxvalue = Math.max(data.WSZL,maxvalue);
					minvalue = Math.min(data.WBZL,minvalue);
					minvalue = Math.min(data.WSZL,minvalue);
					
					long weicha = data.WBZL - data.WSZL;
					maxvalue = Math.max(weicha,maxvalue);
					minvalue = Math.min(weicha,minvalue);
				}
			}
			mPaint.setColor(Color.rgb(238,236,129));
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			int tempY = (int)(mTechBottomY - mLineSpace - mFontH / 3);
			String str = ViewTools.getStringByVolume((maxvalue+minvalue)/2,mStockData.market,100,6,true);
			ViewTools.DrawText(canvas, str, 0,mLineLeft-2, tempY,0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(Color.rgb(238,236,129));
			String str1 = "总买卖" + "  ";
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str1, left, mLineRight,
					mTechTopY, 0, mPaint);
			mPaint.setColor(Color.rgb(244,73,73));
			left += (int) mPaint.measureText(str1);
			long value = 0;
			tagLocalTrendData tData = getTrendData(m_iIndex);
			if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
				value = tData.WBZL;
			} 
			String str2 = "B: " + ViewTools.getStringByVolume(value,mStockData.market,100,6,true);
			ViewTools.DrawText(canvas, str2, left, mLineRight,
					mTechTopY,0, mPaint);
			mPaint.setColor(Color.rgb(51,153,0));
			left += (int) mPaint.measureText(str2);
			value = 0;
			if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
				value = tData.WSZL;
			} 
			String str3 = "  S: " + ViewTools.getStringByVolume(value,mStockData.market,100,6,true);
			ViewTools.DrawText(canvas, str3, left, mLineRight,
					mTechTopY,0, mPaint);

			if( mDataNum < 1)
				return;
			
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setStrokeWidth(1);
			
			double YScales = 0;
			if(maxvalue-minvalue > 0)
				YScales = ((double)(mTechBottomY -mTechTopY - 1))/(maxvalue-minvalue);
			
			
			// y of zero; example: min -500, max 1500 and a band giving 100 px of scale make
			// YScales 0.05, so midY is 25 px above the bottom.
			int midY = mTechBottomY - (int)((0-minvalue)*YScales+0.5);
			if( midY > mTechTopY && midY < mTechBottomY){
				linePaint.setAntiAlias(false);
				linePaint.setColor(Color.rgb(244,73,73));
				PathEffect effect1	= new DashPathEffect(new float[]{2,2},0);
				linePaint.setPathEffect(effect1);
				Path path = new Path();
				path.moveTo(mLineLeft, midY);
				path.lineTo(mLineRight, midY);
				canvas.drawPath(path,linePaint);
			}
			linePaint.setPathEffect(this.mEffects);
			
			float x = mLineLeft + 1;
			float y = mTechBottomY - (int)((mStockData.getTrendData(0).WBZL-minvalue)*YScales+0.5);
			Path path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = mTechBottomY - (int)((mStockData.getTrendData(i).WBZL-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}
			linePaint.setColor(Color.rgb(0xff,0x0,0x0));
			canvas.drawPath(path, linePaint);
			
			x = mLineLeft + 1;
			y = mTechBottomY - (int)((mStockData.getTrendData(0).WSZL-minvalue)*YScales+0.5);
			path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = mTechBottomY - (int)((mStockData.getTrendData(i).WSZL-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}

			linePaint.setColor(Color.rgb(0,0xff,0));
			canvas.drawPath(path, linePaint);
			
			//draw histogram
			linePaint.setPathEffect(null);
			x = mLineLeft + 1;
			for(i = 0;i < mDataNum;i++)
			{
				// Bars run between the value and the zero line, one pixel off it; a zero
				// difference draws nothing.
				long weicha = mStockData.getTrendData(i).WBZL - mStockData.getTrendData(i).WSZL;
				y  = mTechBottomY - (int)((weicha-minvalue)*YScales+0.5);
				if( weicha > 0){
					linePaint.setColor(Color.RED);
					canvas.drawLine(x, y,x,midY - 1, linePaint);
				}
				else if( weicha < 0){
					linePaint.setColor(Color.GREEN);
					canvas.drawLine(x, midY + 1,x,y, linePaint);
				}				
				x += mXScales;
			}
			
		}
		
		/**
		 * One white line of today's ZLZJL with a dashed red zero line when zero lies in the band,
		 * and a caption with the cursor point's value.
		 */
		protected void drawZLZJL(Canvas canvas){
			long maxvalue = 0;
			long minvalue = 0;
			int i = 0;
			if( mDataNum > 0){
				minvalue = mStockData.getTrendData(0).ZLZJL;
				maxvalue = minvalue;
				for(i = 1;i < mDataNum;i++)
				{
					tagLocalTrendData data = mStockData.getTrendData(i);
					maxvalue = Math.max(data.ZLZJL,maxvalue);
					minvalue = Math.min(data.ZLZJL,minvalue);
				}
			}
			mPaint.setColor(Color.rgb(238,236,129));
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			int tempY = (int)(mTechBottomY - mLineSpace - mFontH / 3);
			String str = ViewTools.getStringByVolume((maxvalue+minvalue)/2,mStockData.market,100,6,true);
			ViewTools.DrawText(canvas, str, 0,mLineLeft-2, tempY,0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(Color.rgb(238,236,129));
			String str1 = "资金流  ";
			int left = mLineLeft + 5;
			ViewTools.DrawText(canvas, str1, left, mLineRight,
					mTechTopY, 0, mPaint);
			mPaint.setColor(Color.WHITE);
			left += (int) mPaint.measureText(str1);
			long value = 0;
			tagLocalTrendData tData = getTrendData(m_iIndex);
			if ((m_iIndex >= 0) && (m_iIndex < mTotalNum) && tData != null) {
				value = tData.ZLZJL;
			} 
			String str2 = ViewTools.getStringByVolume(value,mStockData.market,100,6,true);
			ViewTools.DrawText(canvas, str2, left, mLineRight,
					mTechTopY,0, mPaint);

			if( mDataNum < 1)
				return;
			
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setStrokeWidth(1);
			
			double YScales = 0;
			if(maxvalue-minvalue > 0)
				YScales = ((double)(mTechBottomY -mTechTopY - 1))/(maxvalue-minvalue);
			
			int midY = mTechBottomY - (int)((0-minvalue)*YScales+0.5);
			if( midY > mTechTopY && midY < mTechBottomY){
				linePaint.setAntiAlias(false);
				linePaint.setColor(Color.RED);
				PathEffect effect1	= new DashPathEffect(new float[]{1,1},0);
				linePaint.setPathEffect(effect1);
				Path path = new Path();
				path.moveTo(mLineLeft, midY);
				path.lineTo(mLineRight, midY);
				canvas.drawPath(path,linePaint);
			}
			
			// The flow line is 2 px wide with rounded corners, after the zero line used a plain
			// dashed stroke.
			linePaint.setPathEffect(this.mEffects);
			linePaint.setStrokeWidth(2);
			
			float x = mLineLeft + 1;
			float y = mTechBottomY - (int)((mStockData.getTrendData(0).ZLZJL-minvalue)*YScales+0.5);
			Path path = new Path();
			path.moveTo(x, y);
			for(i = 1;i < mDataNum;i++)
			{
				y = mTechBottomY - (int)((mStockData.getTrendData(i).ZLZJL-minvalue)*YScales+0.5);
				if(y > mTechTopY && y < mTechBottomY)
					path.lineTo(x, y);
				x += mXScales;
			}
			linePaint.setColor(Color.WHITE);
			canvas.drawPath(path, linePaint);
			
		}	
		
		/**
		 * Handles every touch event. Inside the price panel it moves the cursor to the touched
		 * slot, snapping to the last point when the touch lies past it, and shows the panel. On
		 * ACTION_UP in the sub-chart it advances mTechType; on ACTION_UP anywhere else it closes
		 * the panel.
		 */
		public void onTouchLine(MotionEvent e){
			int x = (int)e.getX();
			int y = (int)e.getY();
			
			int midX = (mLineLeft + mLineRight)/2;
			// The old cursor x is taken before m_iIndex changes so a crossing of the midline can
			// be detected.
			int oldX = (int) (mLineLeft + 1 + m_iIndex * mXScales);
			if( x > mLineLeft && x < mLineRight && y > mTlineTopY && y < mTlineBottomY){
				// Example: x 160, mLineLeft 60 and mXScales 0.83 give index 120.
				double index = ((double)(x-mLineLeft))/mXScales;
				if(index >= 0 && index < mTotalNum)
					m_iIndex = (int)index;
				else
					m_iIndex = mTotalNum -1;
				//right or left
				if((oldX < midX && x >= midX) || (oldX >= midX && x < midX) ){
					DismissInfo();
				}
				PopupInfo();
				invalidate();
			}
			else{
				if(e.getAction() == MotionEvent.ACTION_UP){
					if( x > mLineLeft && x < mLineRight && y > mTechTopY && y < mTechBottomY){
						// Wraps by bZhuliFlag and stock kind: with the flag, index stocks settle
						// into 7 and 8 and other stocks into 4 to 6; without it the cycle is 1 to
						// 3.
						mTechType += 1;
						if(bZhuliFlag 
								&& mStockData.IsIndex() 
								&& mTechType > TECH_ZMM)
							mTechType = TECH_ZLZJL;
						else if(bZhuliFlag 
								&& !mStockData.IsIndex()
								&& mTechType > TECH_MMZL)
							mTechType = TECH_ZLDX;
						else if(!bZhuliFlag && mTechType > TECH_LB)
							mTechType = TECH_VOLUME;
						invalidate();
					}
					else{
						DismissInfo();
						invalidate();
					}
				}
			}
		}
	}

	/**
	 * Returning true keeps the detector tracking the gesture after ACTION_DOWN.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// The chart sees each event before the detector, so cursor and panel react on every move.
		mTlineView.onTouchLine(e);
		return mGestureDetector.onTouchEvent(e);
	}
	
	/**
	 * Tapping the info panel closes it; PopupInfo sets this listener on each panel it inflates.
	 */
	private OnClickListener popInfoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DismissInfo();
		}
	};
}
