/*
 * Shows a candlestick chart for the current stock, with moving averages and one selectable
 * indicator pane, plus overlay controls for period, price adjustment and settings. KLineView owns
 * the controls, the popups and the shared selection state (m_iIndex, mCycle, mTechType, mCFQFlag,
 * mPopinfoFlag). The inner KLine copies bars from the application object in dataInit, adjusts
 * them, computes the averages and then paints everything in drawNow. Touches reach a
 * GestureDetector through onTouch, and its callbacks route taps, drags and flings to KLine's
 * onTouchLine, onMoveLine, onScrollLine and onScaleLine. A period tap is only reported to the
 * ViewEventListener; mCycle changes through setCycle or updateCycleBtn.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalKLineData.tagKAverageInfo;
import obnonia.qlmobile.data.tagLocalKLineData.tagWeightData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.AnalyFunc;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;

/**
 * Registers itself as both its own touch listener and the gesture listener, so every touch on this
 * frame goes through the GestureDetector callbacks further down.
 */
public class KLineView extends FrameLayout implements GestureDetector.OnGestureListener, View.OnTouchListener{
	
	private static final String TAG = "KLineView";
	/**
	 * Candle body width in pixels at start and after resetParam. onScaleLine changes it in steps
	 * of 2, so from 5 the reachable widths are the odd values 1 through 25.
	 */
	private static final int DEFAULT_KLINE_WIDTH = 5;
	/**
	 * Upper bound checked in onScaleLine: widening is refused once the width is at or above this
	 * value.
	 */
	private static final int MAX_KLINE_WIDTH = 25;

	/**技术图类型:量*/
	public static final int TECH_VOLUME = 1;
	/**技术图类型:额*/
	public static final int TECH_AMOUNT = 2;
	/**技术图类型:MACD*/
	public static final int TECH_MACD = 3;
	/**技术图类型:KDJ*/
	public static final int TECH_KDJ = 4;
	/**技术图类型:RSI*/
	public static final int TECH_RSI = 5;
	/**技术图类型:BIAS*/
	public static final int TECH_BIAS = 6;
	/**技术图类型:CCI*/
	public static final int TECH_CCI = 7;
	/**技术图类型:BOLL*/
	public static final int TECH_BOLL = 8;
	/**技术图类型:ASI*/
	public static final int TECH_ASI = 9;
	/**技术图类型:W&R*/
	public static final int TECH_WR = 10;
	
	/**类型：日线*/
	public static final int TYPE_KLINE = 0;
	/**类型：走势点图*/
	public static final int TYPE_TOPWIN = 1;

	/**
	 * Number of moving-average lines. mKAverage, the QLMobile.userKLINE entries read in
	 * setAvgParam and the six tech colors all have to cover this many slots.
	 */
	private static final int AVERAGE_NUM = 6;

	/** 主力持仓*/
	public static final int TECH_ZLCC = 0x10;
	/** DDX */
	public static final int TECH_DDX = 0x11;
	/** 活跃度*/
	public static final int TECH_ZLHYD = 0x12;
	
	/**
	 * Pixel sizes of the top strip, the segment control, the label rows and the small buttons.
	 * These are only defaults: initView replaces them from dimension resources before any child is
	 * laid out. mSegWidth keeps its default when the orientation is neither portrait nor
	 * landscape.
	 */
	private int mSegWidth = 336;
	private int mSegHeight = 30;
	private int mTopHeight = 36;
	private int mTechLineH = 24;
	private int mTechBtnW = 23;
	private int mTechBtnH = 20;
	
	/**
	 * Application object that supplies the current stock data, the bar count and each bar through
	 * getKLineData.
	 */
	private QLMobile			mMyApp;

	/**K线对象*/
	public KLine		mKLine;
	private SegmentControl	mSegControl;

	/**
	 * Created lazily by addTechBtn only after KLine has a nonzero width, and dropped by
	 * removeTechBtn on every changed layout, so it can be null while onClickListener runs.
	 */
	private IButton	mTechBtn;
	private IButton			mAvgSetting;
	private IButton mFuquanBtn;
	/**
	 * Indicator picker; its selection replaces mTechType and repaints KLine.
	 */
	private PopupSwitchBtn mPopupTech;
	private PopupFuquan mPopupFuquan;
	private IButton mTechSetting;
	
	/**当前周期*/
	private int				mCycle = 0;
	/** 技术分析指标 */
	private int mTechType = 0;
	/** 复权标志 */
	private int mCFQFlag = 1;

	/** 弹出显示K线具体信息 */
	private boolean mPopinfoFlag;
	/**
	 * Inflated on the first PopupInfo and then reused. Whether it is currently attached is tracked
	 * by mPopinfoFlag, not by this reference.
	 */
	private PopKLineInfo mPopInfo;
	/**
	 * Its gravity and margins are rewritten on each fresh show, to put the popup on the side away
	 * from the selected bar.
	 */
	private FrameLayout.LayoutParams mPopInfoParams;
	/** 弹出K线具体信息底部按钮 */
	private FrameLayout.LayoutParams mPopBtnParams;
	/**
	 * Arrow-button panel shown together with the detail popup; the four buttons below are looked
	 * up from it once.
	 */
	private View mPopBtnLayout;
	private Button mPopBtnLeft;
	private Button mPopBtnRight;
	private Button mPopBtnUp;
	private Button mPopBtnDown;
	
	/**
	 * Index into KLine.mKData, shared by the header values, the rule line, the popup and the arrow
	 * buttons.
	 */
	private int m_iIndex;						//当前索引号
	private GestureDetector mGestureDetector;	//手势检测

	private tagLocalStockData mStockData;
	private Context mContext;
	/**
	 * One-shot request set through updateIndex. The next dataInit clears it and moves the
	 * selection to the newest bar.
	 */
	private boolean isUpdateIndex;
	/**
	 * Chooses which indicator range a tap on the pane cycles through: 1 to 10 when false,
	 * TECH_ZLCC to TECH_ZLHYD when true.
	 */
	private boolean bZhuliFlag;
	/**
	 * Small font size from resources. It is used for every label and also for measuring the
	 * price-axis width.
	 */
	private float mFontSize;
	/**
	 * Text height for mFontSize. Labels are shifted up by a third of it so they sit near the grid
	 * line they describe.
	 */
	private int mFontH = 0;
	
	/**
	 * Receives the value of a newly tapped period. It is called with no null check, so it has to
	 * be set before the user can tap the segment control.
	 */
	private ViewEventListener onEventListener;

	public void setViewEventListener(ViewEventListener l) {
		onEventListener = l;
	}
	
	/**
	 * Both constructors make the view focusable, cache the application object and build all
	 * children through initView. The application context has to be a QLMobile, or the cast throws.
	 */
	public KLineView(Context context) {
		super(context);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	public KLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	/**
	 * One listener serves the four top-level buttons and tells them apart by identity. mTechBtn
	 * and mTechSetting only match once addTechBtn has created them.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mTechBtn) {
				mPopupTech.setSelectID(mTechType);
				// Shown centered over the chart, preselected with the current indicator.
				mPopupTech.showAtLocation(mKLine, Gravity.CENTER, 60, 20);
			} else if (v == mAvgSetting) {
				final KlineDialogSetting klDialogSet = new KlineDialogSetting(mContext);
				klDialogSet.setChangeKlineSetting(new KlineDialogSetting.ChangeKlineSetting() {
					@Override
					public void onChangeKlineSetting() {
						// setAvgParam rebuilds the six average slots from the saved periods.
						// updateView then reruns dataInit to refill them before repainting.
						mKLine.setAvgParam();
						mKLine.updateView();
					}
				});
				// The average button calls show with 0, while the indicator settings button below
				// passes the current mTechType.
				klDialogSet.show(0);
			} else if (v == mFuquanBtn) {
				mPopupFuquan.setSelectItem(mCFQFlag);
				// Drops below the button, shifted 30 px left and down by one label row plus 10 px.
				mPopupFuquan.showAsDropDown(mFuquanBtn, -30, mTechLineH + 10);
			} else if (v == mTechSetting) {
				// The volume and amount panes take no parameters, so for them only a centered
				// toast is shown.
				if (mTechType == TECH_VOLUME || mTechType == TECH_AMOUNT) {
					Toast toast = Toast.makeText(mContext, "该指标无参数设置", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					final KlineDialogSetting klDialogSet = new KlineDialogSetting(mContext);
					klDialogSet.setChangeKlineSetting(new KlineDialogSetting.ChangeKlineSetting() {
						@Override
						public void onChangeKlineSetting() {
							// Indicators are recomputed inside their draw methods from the
							// QLMobile parameter arrays, so a repaint is enough here. The averages
							// above need dataInit instead.
							invalidate();
						}
					});
					klDialogSet.show(mTechType);
				}
			}
		}
	};
	
	/**
	 * Any tap on the detail popup closes it together with its arrow panel.
	 */
	private OnClickListener popInfoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DismissInfo();
		}
	};

	/**
	 * Left and right step the selection by one bar; up and down widen or narrow the candles. keep
	 * is false, so the popup stays open while scaling.
	 */
	private OnClickListener popBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mPopBtnLeft) {
				mKLine.onMoveIndex(-1);
			} else if (v == mPopBtnRight) {
				mKLine.onMoveIndex(1);
			} else if (v == mPopBtnUp) {
				mKLine.onScaleLine(1,  false);
			} else if (v == mPopBtnDown) {
				mKLine.onScaleLine(-1,  false);
			}
		}
	};
	
	/**
	 * Reads the sizes from resources first, because the segment and button layout params below are
	 * built from them.
	 */
	private void initView() {
		// Sends gesture callbacks back into this class; onTouch forwards every event to the
		// detector.
		mGestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		
		int orient = getResources().getConfiguration().orientation;
		if( orient == Configuration.ORIENTATION_PORTRAIT)
		{
			mSegWidth = (int)getResources().getDimension(R.dimen.k_segwidth);
		}else if( orient == Configuration.ORIENTATION_LANDSCAPE)
		{
			mSegWidth = (int)getResources().getDimension(R.dimen.segwidth_l);
		}
		
		mSegHeight = (int)getResources().getDimension(R.dimen.segheight);
		mTopHeight = (int)getResources().getDimension(R.dimen.topheight);
		mTechLineH = (int)getResources().getDimension(R.dimen.techline_h);
		mTechBtnW = (int)getResources().getDimension(R.dimen.techbtn_w);
		mTechBtnH = (int)getResources().getDimension(R.dimen.techbtn_h);
		mFontSize = getResources().getDimension(R.dimen.font_small);
		mFontH = ViewTools.getFontHeight(mFontSize);
		
		// Starts on cycle 1, the value given to the 日线 button below, with the volume pane.
		mCycle = 1;
		mTechType = 1;
		
		// The chart view is added first, so the controls added afterwards are drawn above it.
		mKLine = new KLine(mContext);
		
		LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
		addView(mKLine, lp);
		
		// The last argument of each newButton pairs a label with the value compared against
		// mCycle: 1 daily, 2 weekly, 3 monthly, 4 for 5 minutes, 6 for 15, 7 for 30 and 5 for 60.
		// The values are not in label order.
		mSegControl = new SegmentControl(mContext, 4);
		mSegControl.setWidth(mSegWidth, mSegHeight, 7);
		mSegControl.setTextSize(mFontSize);
		mSegControl.setBackground(R.drawable.seg_bg);
		mSegControl.newButton("5分钟", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 4);
		mSegControl.newButton("15分钟", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 6);
		mSegControl.newButton("30分钟", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 7);
		mSegControl.newButton("60分钟", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 5);
		mSegControl.newButton("日线", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 1);
		mSegControl.newButton("周线", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 2);
		mSegControl.newButton("月线", R.drawable.bg_trans, R.drawable.seg_btn_s, R.drawable.seg_btn_h, 3);
		mSegControl.setSelectedIndex(4);

		// Only forwards a changed period and does not touch mCycle here. The new cycle takes
		// effect when it comes back through setCycle or updateCycleBtn.
		mSegControl.setOnSegmentChangedListener(new SegmentControl.OnSegmentChangedListener() {
			@Override
			public void onSegmentChanged(int index) {
				if ( mCycle != index )
				{
					onEventListener.onViewEvent(KLineView.this, index);
				}
			}
		});
	
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(mSegWidth, mSegHeight, Gravity.LEFT);
		// Centers the control vertically in the top strip. With the default 36 px strip and 30 px
		// control, the top margin is 3 px.
		lp1.setMargins(5, (mTopHeight-mSegHeight)/2, 0, 0);
		addView(mSegControl, lp1);
		
		mFuquanBtn = new IButton(mContext, 1, IButton.PICTURE);
		mFuquanBtn.setTextSize(mFontSize);
		mFuquanBtn.setPressedDrawable(R.drawable.bg_btn_fq_h);
		mFuquanBtn.setDefaultDrawable(R.drawable.bg_btn_fq);
		mFuquanBtn.setOnClickListener(onClickListener);
		mFuquanBtn.parseText("复权");
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, mSegHeight, Gravity.RIGHT);
		// Same vertical centering as the segment control, but at the right edge.
		lp2.setMargins(0, (mTopHeight-mSegHeight)/2, 5, 0);
		addView(mFuquanBtn, lp2);

		mAvgSetting = new IButton(mContext, 1, IButton.PICTURE);
		mAvgSetting.setPressedDrawable(R.drawable.btn_setting_h);
		mAvgSetting.setDefaultDrawable(R.drawable.btn_setting);
		mAvgSetting.setOnClickListener(onClickListener);
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(mTechBtnW, mTechBtnH, Gravity.RIGHT);
		// Sits just below the top strip, in the average label row, at the right.
		lp3.setMargins(0, mTopHeight+2, 5, 0);
		addView(mAvgSetting, lp3);
		
		initPopupFuquan();
		initPopupTechWindow();
	}
	
	/**
	 * Called on every KLine layout pass. It waits for a real width because the buttons are
	 * positioned from mKlineBottomY, which drawInit only sets once the chart has bounds.
	 */
	private void addTechBtn() {
		if (mKLine.mClientRect.width() == 0){
			return;
		}
		if (mTechSetting == null) {
			Log.d("qlmobile","KLineView----- addTechBtn -----");
			mTechSetting = new IButton(mContext, 1, IButton.PICTURE);
			mTechSetting.setPressedDrawable(R.drawable.btn_setting_h);
			mTechSetting.setDefaultDrawable(R.drawable.btn_setting);
			mTechSetting.setOnClickListener(onClickListener);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTechBtnW, mTechBtnH, Gravity.RIGHT);
			// Places the button in the indicator label row just below the K-line area, at the
			// right edge.
			lp.setMargins(0, mKLine.mKlineBottomY + 2, 5, 0);
			// addViewInLayout adds the child without requesting another layout, which matters
			// because this runs from inside KLine.onLayout.
			addViewInLayout(mTechSetting, -1, lp);
		}
		if (mTechBtn == null) {
			mTechBtn = new IButton(mContext, 1, IButton.PICTURE);
			mTechBtn.setPressedDrawable(R.drawable.btn_tech_h);
			mTechBtn.setDefaultDrawable(R.drawable.btn_tech);
			mTechBtn.setOnClickListener(onClickListener);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTechBtnW, mTechBtnH, Gravity.RIGHT);
			// A right margin of one button width plus 20 px puts this button to the left of the
			// settings button in the same row.
			lp.setMargins(0, mKLine.mKlineBottomY + 2, mTechBtnW + 20, 0);
			addViewInLayout(mTechBtn, -1, lp);
		}
	}

	/**
	 * Called from onLayout when the chart bounds change. The next addTechBtn then recreates both
	 * buttons at the new mKlineBottomY.
	 */
	private void removeTechBtn() {
		if (mTechSetting != null) {
			removeView(mTechSetting);
			mTechSetting = null;
		}
		if (mTechBtn != null) {
			removeView(mTechBtn);
			mTechBtn = null;
		}
	}
	
	private void initPopupFuquan() {
		// Built once with the current flag. onClick resyncs it with setSelectItem before each
		// show.
		if (mPopupFuquan == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pView = layoutInflater.inflate(R.layout.pop_fuquan, null, false);
			mPopupFuquan = new PopupFuquan(mContext, pView, mCFQFlag);
			
			mPopupFuquan.setFuquanPopListener(new PopupFuquan.FuquanPopListener() {
				@Override
				public void onsetFuquanPopListener(PopupFuquan view, int id) {
					view.dismiss();
					// Reselecting the current mode only closes the popup. A new mode reruns
					// dataInit, because adjustment is applied to the copied bars there.
					if (mCFQFlag != id) {
						mCFQFlag = id;
						mKLine.updateView();
					}
				}
			});
		}
	}
	private void initPopupTechWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.pop_switch_btn, null, false);
		mPopupTech = new PopupSwitchBtn(mContext, view, 2);
		
		mPopupTech.setItemClickListener(new PopupSwitchBtn.popupItemClickListener() {
			@Override
			public void onPopupItemClick(int id) {
				mPopupTech.dismiss();
				// Only the type changes here; the indicator is computed from mKData during the
				// next draw.
				setTechType(id);
				mKLine.invalidate();
			}
		});
	}

	/**
	 * Public refresh after new data. It recomputes and repaints the chart, and refreshes the popup
	 * contents when the popup is shown.
	 */
	public void updateView() {
		mKLine.updateView();
		if( mPopinfoFlag )
			PopupInfo();
	}
	
	/**
	 * resetParam puts m_iStart back to -1 before dataInit runs, so getShowNum re-anchors the
	 * window to the newest bars. The popup is closed because its index was reset to 0.
	 */
	public void resetKLineParam() {
		mKLine.resetParam();
		mKLine.dataInit();
		DismissInfo();
	}
	
	/** 弹出显示K线具体信息 */
	public void PopupInfo() {
		// Does nothing for an out-of-range selection, which includes the time before any data has
		// arrived, when the count is 0.
		if(( m_iIndex < 0 ) || ( m_iIndex >= mMyApp.getKLineNum() ) )
			return;
		// Inflated once and reused; the layout root has to be a PopKLineInfo for the cast.
		if (mPopInfo == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopInfo = (PopKLineInfo) layoutInflater.inflate(R.layout.pop_klineinfo, null);
			mPopInfoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			mPopInfo.setOnClickListener(popInfoClickListener);
		}
		// Side and attach step run only on the first show. A bar right of the chart's middle puts
		// the popup at the left edge, and the other way round. With mLineLeft 60 and mLineRight
		// 800 the middle is 430, so a bar centered at 500 gets the popup on the left.
		if (mPopinfoFlag == false) {
			int top = mKLine.mKlineTopY;
			int indexX = mKLine.getXByIndex(m_iIndex);
			if (indexX > (mKLine.mLineLeft + mKLine.mLineRight) / 2) {
				mPopInfoParams.gravity = Gravity.LEFT;
				mPopInfoParams.setMargins(mKLine.mLineLeft, top, 0, 0);
			} else {
				mPopInfoParams.gravity = Gravity.RIGHT;
				mPopInfoParams.setMargins(0, top, 2, 0);
			}
			addView(mPopInfo, mPopInfoParams);
			
			// Must run while mPopinfoFlag is still false, because PopupActionBtn only adds the
			// panel in that state.
			PopupActionBtn();
		}
		mPopinfoFlag = true;
		// Refreshed on every call, so stepping the selection with the popup open updates its
		// values without re-adding it.
		mPopInfo.updateData(mStockData, mKLine.mKData, mCycle, m_iIndex, mCFQFlag);
	}
	
	/**
	 * Removes the popup and the arrow panel and clears the flag. It does nothing before the popup
	 * has ever been created.
	 */
	public void DismissInfo() {
		if( mPopInfo != null ) {
			removeView(mPopInfo);
			mPopinfoFlag = false;
			
			DismissActionBtn();
		}
	}

	/**
	 * The panel is 100 by 120 px, at the left axis, with its bottom edge on the K-line area's
	 * bottom line. onTouchLine ignores taps in a 110 by 130 px zone over it.
	 */
	private void PopupActionBtn() {
		if (mPopinfoFlag == false) {
			if (mPopBtnLayout == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mPopBtnLayout = layoutInflater.inflate(R.layout.pop_kline_btn, null);
				mPopBtnParams = new FrameLayout.LayoutParams(100, 120, Gravity.LEFT);

				mPopBtnLeft = (Button)mPopBtnLayout.findViewById(R.id.pop_btn_left);
				mPopBtnLeft.setOnClickListener(popBtnClickListener);
				mPopBtnRight = (Button)mPopBtnLayout.findViewById(R.id.pop_btn_right);
				mPopBtnRight.setOnClickListener(popBtnClickListener);
				mPopBtnUp = (Button)mPopBtnLayout.findViewById(R.id.pop_btn_up);
				mPopBtnUp.setOnClickListener(popBtnClickListener);
				mPopBtnDown = (Button)mPopBtnLayout.findViewById(R.id.pop_btn_down);
				mPopBtnDown.setOnClickListener(popBtnClickListener);
			}
			mPopBtnParams.setMargins(mKLine.mLineLeft, mKLine.mKlineBottomY - 120, 0, 0);
			addView(mPopBtnLayout, mPopBtnParams);
		}
	}
	
	private void DismissActionBtn() {
		if(mPopBtnLayout != null) {
			removeView(mPopBtnLayout);
		}
	}
	
	/**
	 * Keeps the segment control in step with a cycle set from outside. Calling it with the current
	 * cycle does nothing.
	 */
	public void updateCycleBtn(int cycle) {
		if( mCycle != cycle ) {
			mCycle = cycle;
			mSegControl.setSelectedID(mCycle);
		}
	}
	
	/**
	 * Takes effect at the next dataInit, which then selects the newest bar.
	 */
	public void updateIndex(boolean update) {
		isUpdateIndex = update;
	}

	/**
	 * Sets the cycle without touching the segment control. The cycle decides whether dataInit
	 * applies price adjustment (only cycle 1) and whether the fund-flow panes draw.
	 */
	public void setCycle(int cycle) {
		mCycle = cycle;
	}
	
	public void setTechType(int techType) {
		mTechType = techType;
	}
	
	public int getTechType() {
		return mTechType;
	}
	
	/**
	 * Pulls mTechType into the range that goes with the flag. Turning the flag on while RSI (5) is
	 * shown switches to TECH_ZLCC. Turning it off while 0x11 is shown switches to volume. A type
	 * already in range is kept.
	 */
	public void setZhuliFlag(boolean zhuli) {
		bZhuliFlag = zhuli;
		if( (!bZhuliFlag) && (mTechType > TECH_BOLL || mTechType < TECH_VOLUME) )
		{
			mTechType = TECH_VOLUME;
		}
		else if( (bZhuliFlag) && (mTechType > TECH_ZLHYD || mTechType < TECH_ZLCC) )
		{
			mTechType = TECH_ZLCC;
		}
	}

	/***********************************************************************************************/
	/***************************************** K线实现类 **********************************************/
	/***********************************************************************************************/
	public class KLine extends View {

		/** K线区域 */
		private int mLeft = 0;
		/**
		 * Geometry set by drawInit. mLeft and mRight are the client edges, and mLineLeft is the
		 * price-axis width. The K-line area spans mKlineTopY to mKlineBottomY, above a label row
		 * and the indicator pane from mTechTopY to mTechBottomY. mLineSpace is a quarter of the
		 * K-line area's height.
		 */
		private int mRight = 0;
		private int mLineLeft = 0;
		private int mLineRight = 0;
		private int mKlineTopY = 0;
		private int mKlineBottomY = 0;
		private int mKlineMidY = 0;
		private int mTechTopY = 0;
		private int mTechBottomY = 0;
		private double mLineSpace = 0;

		/** K线数据 */
		private ArrayList<tagLocalKLineData> mKData;
		/**
		 * One slot per average line. Each holds its period, its color and a per-bar data array
		 * filled by dataInit, with 0 where no value exists.
		 */
		private tagKAverageInfo[] mKAverage;
		/**K线总数*/
		private int mKNum = 0;
		/**
		 * Visible price range used to scale the candles. drawKLine recomputes it each frame and
		 * drawBOLL widens it afterwards, so drawBOLL depends on drawKLine running first.
		 */
		private int mMaxPrice;
		private int mMinPrice;

		/**可显示K线的最大个数*/
		private int m_iScreenNum;
		/**屏幕显示K线个数*/
		private int m_iShowNum;
		/**屏幕上第一个K线的索引位置*/
		private int m_iStart;
		/**蜡烛柱之间的间隔*/
		private int m_iSeparate;
		/**蜡烛柱本身的宽度*/
		private int m_iItemWidth;
		
		/**
		 * Colors read once from resources. techColor1 to techColor6 serve both as average colors
		 * and as indicator line colors.
		 */
		private int mFrameColor;
		private int techColor1, techColor2, techColor3, techColor4, techColor5, techColor6;
		/**
		 * Last bounds from onLayout. A zero width tells addTechBtn that layout has not happened
		 * yet.
		 */
		private Rect mClientRect;
		/**
		 * linePaint is shared by every draw method. Each method sets the style, color and effect
		 * it needs, and any setting it skips carries over from the previous drawing.
		 */
		private Paint linePaint;
		private Paint mPaint;
		
		public KLine(Context context) {
			super(context);
			
			initView();
		}
	
		public KLine(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			initView();
		}
	
		/**
		 * Sets the scroll sentinel and default spacing, loads the colors and builds the average
		 * slots. The colors must be loaded before setAvgParam reads them.
		 */
		private void initView() {
			mClientRect = new Rect();
			mPaint = new Paint();
			linePaint = new Paint();
			mPaint.setAntiAlias(true);

			// -1 means no position has been chosen yet; getShowNum replaces it with the start that
			// shows the newest bars.
			m_iStart = -1;
			m_iSeparate = 3;
			m_iItemWidth = DEFAULT_KLINE_WIDTH;
			
			mFrameColor = getResources().getColor(R.color.bg_frame);
			techColor1 = getResources().getColor(R.color.kline_tech1);
			techColor2 = getResources().getColor(R.color.kline_tech2);
			techColor3 = getResources().getColor(R.color.kline_tech3);
			techColor4 = getResources().getColor(R.color.kline_tech4);
			techColor5 = getResources().getColor(R.color.kline_tech5);
			techColor6 = getResources().getColor(R.color.kline_tech6);
			// Also read here, so that drawing before the first dataInit has stock data for
			// formatting.
			mStockData = mMyApp.getCurrStockData();
			mKData = new ArrayList<tagLocalKLineData>();
			mKAverage = new tagKAverageInfo[AVERAGE_NUM];
			setAvgParam();
		}
		
		/**
		 * Replaces all six slots with new objects, dropping any computed averages. It has to be
		 * followed by dataInit (through updateView) before drawing uses the data arrays.
		 */
		private void setAvgParam() {
			int[] color = { techColor1, techColor2, techColor3, techColor4, techColor5, techColor6 };
			// Needs at least AVERAGE_NUM entries.
			int[] para = QLMobile.userKLINE;
			for (int i = 0; i < AVERAGE_NUM; i++) {
				mKAverage[i] = new tagKAverageInfo();
				mKAverage[i].para = para[i];
				mKAverage[i].color = color[i];
			}
		}
		
		/**
		 * Resets the scroll window, candle width, selection and adjustment mode. It does not
		 * reload data, so resetKLineParam calls dataInit next.
		 */
		public void resetParam() {
			m_iStart = -1;
			m_iItemWidth = DEFAULT_KLINE_WIDTH;
			m_iIndex = 0;
			mCFQFlag = 1;
		}
		
		/**
		 * Only a change in bounds triggers the full rebuild. Geometry comes first, because
		 * getShowNum inside dataInit divides the width between mLineLeft and mLineRight. The tech
		 * buttons are then dropped so addTechBtn re-adds them at the new row.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (changed) {
				mClientRect.set(left, top, right, bottom);
				
				drawInit();
	
				dataInit();
				Log.d("qlmobile","KLineView----- onLayout -----");
				removeTechBtn();
			}
			// Runs on every pass and only creates the buttons that are missing.
			addTechBtn();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			drawNow(canvas);
		}

		/** 动态设置K线区域 */
		private void drawInit() {
			// Splits the height into the top strip, the average label row, then the K-line area
			// and the indicator section in a 2:1 ratio. Example: a client rect from 0 to 602, a 36
			// px strip and 24 px rows give mKlineTopY 60, mTechBottomY 600, vHeight 540,
			// mKlineBottomY 420, mTechTopY 444, mKlineMidY 240 and mLineSpace 90.
			mLeft = mClientRect.left;
			mRight = mClientRect.right;

			mPaint.setTextSize(mFontSize);
			// The price axis is as wide as an 8-character sample price, so price labels
			// right-aligned at mLineLeft - 2 fit inside it.
			mLineLeft = (int)mPaint.measureText("12345.67");
			mLineRight = mRight;
			mKlineTopY = mClientRect.top + mTopHeight + mTechLineH;
			mTechBottomY = mClientRect.bottom - 2;
			int vHeight = mTechBottomY - mKlineTopY;
			mKlineBottomY = (int)(mTechBottomY - vHeight / 3.0 + 0.5);
			mTechTopY = mKlineBottomY + mTechLineH;
			mKlineMidY = (int)((mKlineTopY + mKlineBottomY)/2.0 + 0.5);
			mLineSpace = (mKlineMidY - mKlineTopY)/2.0;
		}

		/** 处理 K线数据以及分析技术指标 */
		private void dataInit() {
			// Copies every bar so that adjustment never writes into the application's data. It
			// then marks bars that match weight records, adjusts prices for mode 2 or 3, computes
			// the averages and re-derives the visible window.
			mStockData = mMyApp.getCurrStockData();
			mKNum = mMyApp.getKLineNum();
			mKData.clear();
			for( int i = 0; i < mKNum; i++ ) {
				tagLocalKLineData newData = new tagLocalKLineData();
				// Copy fills a fresh object, so the edits below only reach mKData.
				newData.Copy(mMyApp.getKLineData(i));
				mKData.add(newData);
			}
			
			//复权处理
			boolean qxflag = false;
			int weightNum = mStockData.weightData.size();
			// Adjustment runs only for cycle 1 and only when the stock has weight records. Other
			// cycles keep raw prices, and qxflag stays false.
			if (weightNum > 0 && mCycle == 1) {
				int m, n, i, j;
				tagWeightData pweight;
				tagLocalKLineData p, p1;

				m = 0;
				n = 0;
				// Merge walk over two lists that must both be in ascending date order. The side
				// with the earlier date advances, and on equal dates a record passing isQXDate
				// marks the bar. For weights dated d3 and d7 and bars d1 to d9, bar d3 gets
				// qxIndex 1 and bar d7 gets 2.
				while (m < weightNum && n < mKNum) {
					pweight = mStockData.weightData.get(m);
					p = mKData.get(n);
					if (pweight.date < p.date) {
						m++;
						continue;
					}
					if (pweight.date > p.date) {
						n++;
						continue;
					}
					if (pweight.isQXDate()) {
						// Stored one-based so that 0 keeps meaning no record; readers subtract 1.
						p.qxIndex = m + 1; // 设置除权索引
						qxflag = true;
					}
					m++;
					n++;
				}
				
				// Mode 2 walks from the newest bar back and applies each marked bar's record to
				// every earlier bar, so adjustments accumulate. With marks at indexes 5 and 8,
				// bars 0 to 4 are adjusted twice, bars 5 to 7 once, and bars from 8 onward not at
				// all.
				if (mCFQFlag == 2 && qxflag) {

					// 日期从后向前查找，碰到除权日则对之前所有日线数据进行调整。
					for (i = mKNum - 1; i >= 0; i--) {
						p = mKData.get(i);
						if (p.qxIndex > 0) {
							pweight = mStockData.weightData.get(p.qxIndex - 1);
							for (j = i - 1; j >= 0; j--) {
								p1 = mKData.get(j);
								p1.open = AnalyFunc.CalcAfterWeightPrice(p1.open, pweight);
								p1.high = AnalyFunc.CalcAfterWeightPrice(p1.high, pweight);
								p1.low = AnalyFunc.CalcAfterWeightPrice(p1.low, pweight);
								p1.close = AnalyFunc.CalcAfterWeightPrice(p1.close, pweight);
							}
						}
					}
				} else if (mCFQFlag == 3 && qxflag) {
					// 日期从前向后查找，碰到除权日则对之后所有日线数据进行调整。
					for (i = 0; i < mKNum; i++) {
						p = mKData.get(i);
						if (p.qxIndex > 0) {
							pweight = mStockData.weightData.get(p.qxIndex - 1);
							// The loop starts at i itself, so the marked bar is adjusted too. With
							// marks at 5 and 8, bars 5 to 7 are adjusted once, bars from 8 onward
							// twice, and bars 0 to 4 not at all.
							for (j = i; j < mKNum; j++) {
								p1 = mKData.get(j);
								p1.open = AnalyFunc.CalcBeforeWeightPrice(p1.open, pweight);
								p1.high = AnalyFunc.CalcBeforeWeightPrice(p1.high, pweight);
								p1.low = AnalyFunc.CalcBeforeWeightPrice(p1.low, pweight);
								p1.close = AnalyFunc.CalcBeforeWeightPrice(p1.close, pweight);
							}
						}
					}
				}
			}
			
			int i;
			// Close prices to be averaged. The array has 400 slots, so the bar count has to stay
			// at or below 400, both for this copy and for the indicator arrays sized the same way.
			int average[] = new int[400];
			for (i = 0; i < mKNum; i++) {
				average[i] = mKData.get(i).close;
			}
	
			int j;
			// Mode 1 with marks keeps the raw candles but averages a continuous series. Closes are
			// adjusted as in mode 2, averaged with MA, and then mapped back through
			// CalcBeforeWeightPrice over the same ranges. drawKLine also breaks each average line
			// at marked bars in this mode.
			if (mCFQFlag == 1 && qxflag) {
				int ii;
				for (i = 0; i < AVERAGE_NUM; i++) {
					STD.memset(mKAverage[i].data);
					// Too few bars for the period leaves the slot cleared, so that line holds only
					// zeros, which drawKLine skips when sizing the range.
					if (mKNum >= mKAverage[i].para) {
						System.arraycopy(average, 0, mKAverage[i].data, 0, mKNum);
						for (ii = mKNum - 1; ii >= 0; ii--) {
							int index = mKData.get(ii).qxIndex;
							if (index > 0) {
								tagWeightData pweight = mStockData.weightData.get(index - 1);
								for (j = ii - 1; j >= 0; j--) {
									mKAverage[i].data[j] = AnalyFunc.CalcAfterWeightPrice(mKAverage[i].data[j], pweight);
								}
							}
						}
						AnalyFunc.MA(mKAverage[i].data, mKNum, mKAverage[i].para);
						for (ii = mKNum - 1; ii >= 0; ii--) {
							int index = mKData.get(ii).qxIndex;
							if (index > 0) {
								tagWeightData pweight = mStockData.weightData.get(index - 1);
								for (j = ii - 1; j >= 0; j--) {
									mKAverage[i].data[j] = AnalyFunc.CalcBeforeWeightPrice(mKAverage[i].data[j], pweight);
								}
							}
						}
						// The first para - 1 entries have no full window. Zeroing them keeps them
						// out of the price range, and drawKLine starts each line at index para -
						// 1.
						for (int nn = 0; nn < mKAverage[i].para - 1; nn++) {
							mKAverage[i].data[nn] = 0;
						}
					}
				}
			} else {
				for (i = 0; i < AVERAGE_NUM; i++) {
					STD.memset(mKAverage[i].data);
					if (mKNum >= mKAverage[i].para) {
						System.arraycopy(average, 0, mKAverage[i].data, 0, mKNum);
						AnalyFunc.MA(mKAverage[i].data, mKNum, mKAverage[i].para);
						for (int nn = 0; nn < mKAverage[i].para - 1; nn++) {
							mKAverage[i].data[nn] = 0;
						}
					}
				}
			}
			
			// Consumed here, so the jump to the newest bar happens only once.
			if (isUpdateIndex) {
				isUpdateIndex = false;
				m_iIndex = mKNum -1;
			}
			
			// Cleared so that the next drawKLine recomputes the range from the visible bars.
			mMaxPrice = 0;
			mMinPrice = 0;

			// Only recalculates the window when bars exist; with no bars the old window values
			// remain.
			getShowNum();
		}
		
		/**
		 * Reload and repaint. Used after new data, a change of adjustment mode, or new average
		 * periods.
		 */
		public void updateView() {
			dataInit();
			invalidate();
		}

		/** 绘制当前 */
		private void drawNow(Canvas canvas) {
			// Order matters: the background grid first, then the candles, which also set mMaxPrice
			// and mMinPrice that drawBOLL extends, then one indicator, and the selection rule on
			// top.
			drawBackground(canvas);
			// mKNum and the list size normally match after dataInit; a mismatch triggers a reload
			// before drawing.
			if (mKNum != mKData.size()) {
				dataInit();
			}
			drawKLine(canvas);
			// A type outside the known constants leaves the indicator pane with only its grid.
			int TECH_TYPE = mTechType;
			if (TECH_TYPE == TECH_VOLUME || TECH_TYPE == TECH_AMOUNT) {
				drawVolume(canvas, TECH_TYPE);
			} else if (TECH_TYPE == TECH_MACD) {
				drawMACD(canvas);
			} else if (TECH_TYPE == TECH_KDJ) {
				drawKDJ(canvas);
			} else if (TECH_TYPE == TECH_RSI) {
				drawRSI(canvas);
			} else if (TECH_TYPE == TECH_CCI) {
				drawCCI(canvas);
			} else if (TECH_TYPE == TECH_BIAS) {
				drawBIAS(canvas);
			} else if (TECH_TYPE == TECH_BOLL) {
				drawBOLL(canvas);
			} else if (TECH_TYPE == TECH_ZLCC) {
				drawZLCC(canvas);
			} else if (TECH_TYPE == TECH_DDX) {
				drawDDX(canvas);
			} else if (TECH_TYPE == TECH_ZLHYD) {
				drawZLHYD(canvas);
			} else if (TECH_TYPE == TECH_ASI) {
				drawASI(canvas);
			} else if (TECH_TYPE == TECH_WR) {
				drawWR(canvas);
			}
			drawRule(canvas);
		}

		/** 绘制背景 */
		protected void drawBackground(Canvas canvas) {
			// Solid frame lines: one below the top strip, and one at the top of the K-line area,
			// both across the full width. The K-line bottom and the indicator top run from the
			// axis rightwards. A vertical axis line runs through both areas.
			linePaint.setAntiAlias(false);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Style.STROKE);
			linePaint.setColor(mFrameColor);
			
			canvas.drawLine(mLeft, mKlineTopY-mTechLineH, 
					mRight-1, mKlineTopY-mTechLineH, linePaint);
			canvas.drawLine(mLeft, mKlineTopY, 
					mRight-1, mKlineTopY, linePaint);
			canvas.drawLine(mLineLeft, mKlineBottomY, 
					mLineRight-1, mKlineBottomY, linePaint);
			canvas.drawLine(mLineLeft, mTechTopY, 
					mLineRight-1, mTechTopY, linePaint);
			canvas.drawLine(mLineLeft, mKlineTopY, 
					mLineLeft, mTechBottomY, linePaint);	
			
			// Dashed lines, 3 px on and 2 px off. With the drawInit example, the dashes fall at y
			// 150, 240 and 330 in the K-line area and at 522 in the indicator pane.
			PathEffect effect = new DashPathEffect(new float[]{3,2}, 0);  
			linePaint.setPathEffect(effect);
			Path path = new Path();
			int tempY = (int)(mKlineMidY - mLineSpace + 0.5);
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight-1, tempY);
			tempY = (int)(mKlineMidY + mLineSpace + 0.5);
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight-1, tempY);
			tempY = mKlineMidY;
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight-1, tempY);
			tempY = (int)((mTechTopY + mTechBottomY)/2 + 0.5);
			path.moveTo(mLineLeft, tempY);
			path.lineTo(mLineRight-1, tempY);
			canvas.drawPath(path, linePaint);
		}
		
		/** 绘制K线 */
		protected void drawKLine(Canvas canvas) {
			// Draws the K-line area: price labels, the average header, the candles and then the
			// average lines, all scaled to the visible range found first.
			int i, j, ii;
			// Re-syncs the count with the list. If the scroll start is past the end, getShowNum
			// runs again first.
			mKNum = mKData.size();
			if (m_iStart >= mKNum) {
				getShowNum();
			}
			// The range covers the highs, the lows and the non-zero average values of the visible
			// bars. Zero marks a slot without an average.
			if (mKNum > 0 && m_iStart < mKNum) {
				mMaxPrice = mKData.get(m_iStart).high;
				mMinPrice = mKData.get(m_iStart).low;
				for (i = 0; i < m_iShowNum; i++) {
					mMaxPrice = mMaxPrice < mKData.get(m_iStart + i).high ? mKData.get(m_iStart + i).high : mMaxPrice;
					mMinPrice = mMinPrice > mKData.get(m_iStart + i).low ? mKData.get(m_iStart + i).low : mMinPrice;
					for (j = 0; j < AVERAGE_NUM; j++) {
						int value = mKAverage[j].data[m_iStart + i];
						if (value != 0) {
							mMaxPrice = mMaxPrice < value ? value : mMaxPrice;
							mMinPrice = mMinPrice > value ? value : mMinPrice;
						}
					}
				}
			}
			// A flat or empty range becomes 4000 units tall, so the scale below never divides by
			// zero. With no bars both ends are 0, which gives 0 to 4000.
			if (mMaxPrice <= mMinPrice) {
				mMaxPrice = mMinPrice + 4000;
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-7829368);
			
			// Five axis labels at quarter steps from max to min. For max 12000 and min 10000 the
			// step is 500, giving 12000, 11500, 11000, 10500 and 10000. The lower four labels are
			// raised by a third of the font height to sit on their grid lines.
			int priceOffset = (mMaxPrice-mMinPrice)/4;
			int tempY = mKlineTopY;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mMaxPrice, 1, 0,
					mStockData.pricedot, mPaint, true);
			tempY = (int)(mKlineMidY - mFontH/3 - mLineSpace + 0.5);
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mMaxPrice-priceOffset, 1, 0,
					mStockData.pricedot, mPaint, true);
			tempY = mKlineMidY - mFontH/3;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mMaxPrice-priceOffset*2, 1, 0,
					mStockData.pricedot, mPaint, true);
			tempY = (int)(mKlineMidY - mFontH/3 + mLineSpace + 0.5);
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mMaxPrice-priceOffset*3, 1, 0,
					mStockData.pricedot, mPaint, true);
			tempY = mKlineBottomY - mFontH/3;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mMinPrice, 1, 0,
					mStockData.pricedot, mPaint, true);
			
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.LEFT);
			int left = mLeft + 10;
			int offset = (int) mPaint.measureText("12345.67");
			// Counts how many average labels fit, each taking a name plus one price-sized slot,
			// capped at the six slots. An 800 px wide view with a 60 px price width gives a
			// quotient of 8, which is cut to 6.
			int count = getMeasuredWidth() / (offset+40);
			count = Math.min(count, 6);

			for (i = 0; i < count; i++) {
				mPaint.setColor(mKAverage[i].color);
				String label = "MA" + mKAverage[i].para;
				ViewTools.DrawText(canvas, label, left, 0, mKlineTopY-mTechLineH, mKlineTopY, mPaint);
				left += mPaint.measureText(label) + 5;
				int price = 0;
				if( mKNum > 0 ) {
					// Header values follow the selected bar, not the newest one.
					price = mKAverage[i].data[m_iIndex];
				}
				label = ViewTools.getStringByPrice(price, 0, mStockData.pricedot);
				ViewTools.DrawText(canvas, label, left, 0, mKlineTopY-mTechLineH, mKlineTopY, mPaint);
				left += offset;
			}

			if (mKNum == 0)
				return;
			
			//绘制蜡烛柱
			linePaint.setAntiAlias(false);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Style.FILL);
			
			int oldColor = -767671, x , y_open, y_high, y_low, y_close, mid;
			// Pixels per price unit. With a 360 px tall area and a range of 10000 to 12000 this is
			// 0.18, so a price of 11000 lands at 420 - 180 = 240 when the bottom is 420.
			double divscale = (double)(mKlineBottomY - mKlineTopY)/(mMaxPrice-mMinPrice);
			
			x = mLineLeft + m_iSeparate;// 蜡烛柱左边与左边框的距离
			for (i = 0; i < m_iShowNum; i++) {
				tagLocalKLineData data = mKData.get(m_iStart + i);

				y_open = mKlineBottomY - (int)((data.open - mMinPrice)*divscale + 0.5);
				y_high = mKlineBottomY - (int)((data.high - mMinPrice)*divscale + 0.5);
				y_low = mKlineBottomY - (int)((data.low - mMinPrice)*divscale + 0.5);
				y_close = mKlineBottomY - (int)((data.close - mMinPrice)*divscale + 0.5);
				// Wick x at the body's center; for width 5 it is x + 2.
				mid = x + (m_iItemWidth - 1) / 2;
				// Rising bar: a hollow body stroked from close (top) to open. When both round to
				// the same y, the body is stretched to 1 px so it stays visible. The wicks run
				// from the body ends to the high and the low.
				if (data.close > data.open) {//阳线
					linePaint.setColor(-767671);
					linePaint.setStyle(Style.STROKE);
					oldColor = -767671;
					Rect rect = new Rect();
					if (y_open == y_close) {
						rect.set(x, y_close - 1, m_iItemWidth + x - 1, y_open);
					} else {
						rect.set(x, y_close, m_iItemWidth + x - 1, y_open);
					}
					canvas.drawRect(rect, linePaint);
					
					canvas.drawLine(mid, y_close, mid, y_high, linePaint);
					canvas.drawLine(mid, y_open, mid, y_low, linePaint);
				} else if (data.close < data.open) {//阴线
					linePaint.setColor(-16711681);
					linePaint.setStyle(Style.FILL);
					oldColor = -16711681;
					Rect rect = new Rect();
					if (y_open == y_close) {
						rect.set(x, y_open - 1, m_iItemWidth + x, y_close);
					} else {
						rect.set(x, y_open, m_iItemWidth + x, y_close);
					}
					canvas.drawRect(rect, linePaint);

					canvas.drawLine(mid, y_close, mid, y_low, linePaint);
					canvas.drawLine(mid, y_open, mid, y_high, linePaint);
				} else {////没涨没跌，根据前一天线对比判断
					if (m_iStart + i > 0) {
						if (mKData.get(m_iStart + i).close > mKData.get(m_iStart + i - 1).close) {//阳线
							linePaint.setColor(-767671);
							oldColor = -767671;
						} else if (mKData.get(m_iStart + i).close < mKData.get(m_iStart + i - 1).close) {//阴线
							linePaint.setColor(-16711681);
							oldColor = -16711681;
						} else {
							linePaint.setColor(oldColor);
						}
					} else {
						linePaint.setColor(-767671);
						oldColor = -767671;
					}
					canvas.drawLine(x, y_open, m_iItemWidth + x, y_open, linePaint);
					canvas.drawLine(mid, y_high, mid, y_low, linePaint);
				}
				// Advances by one pitch. Every x calculation in this class assumes the pitch
				// m_iItemWidth + m_iSeparate, starting at mLineLeft + m_iSeparate.
				x = x + m_iItemWidth + m_iSeparate;
			}
			
			//绘制均线
			int start,y,ny;
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			for (j = 0; j < AVERAGE_NUM; j++) {
				int index;
				// Each line starts at the first visible bar with a full window. For period 10 and
				// m_iStart 3, start is 6 and the first point is bar 9.
				if (mKAverage[j].para - 1 - m_iStart > 0) {
					start = mKAverage[j].para - 1 - m_iStart;
				} else {
					start = 0;
				}
				index = start + m_iStart;
				// Points sit at candle centers, the same x that getXByIndex returns.
				x = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start + m_iItemWidth / 2;
				y = mKlineBottomY - (int)((mKAverage[j].data[index] - mMinPrice)*divscale + 0.5);
				Path path = new Path();
				path.moveTo(x, y);
				for (ii = 1; ii < m_iShowNum - start; ii++) {
					x += m_iItemWidth + m_iSeparate;
					ny = mKlineBottomY - (int)((mKAverage[j].data[index + ii] - mMinPrice)*divscale + 0.5);
					// In mode 1, each marked bar lifts the pen, so no segment joins the averaged
					// values across that date.
					if (mCFQFlag == 1 && mKData.get(index + ii).qxIndex > 0) {
						path.moveTo(x, ny);
					} else {
						path.lineTo(x, ny);
					}
				}
				linePaint.setColor(mKAverage[j].color);
				canvas.drawPath(path, linePaint);
			}
		}

		/** 绘制选中竖线 */
		protected void drawRule(Canvas canvas) {
			// Dashed line through the selected bar's center in both panes, drawn only while the
			// popup is shown; its x matches getXByIndex.
			if (mPopinfoFlag) {
				int indexX = (mLineLeft + m_iSeparate + (m_iIndex - m_iStart)
						* (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2);

				linePaint.setAntiAlias(true);
				linePaint.setStyle(Style.STROKE);
				linePaint.setColor(-7829368);
				PathEffect effect = new DashPathEffect(new float[]{3,2}, 0);  
				linePaint.setPathEffect(effect);
				
				Path path = new Path();
				path.moveTo(indexX, mKlineTopY);
				path.lineTo(indexX, mKlineBottomY);
				canvas.drawPath(path, linePaint);
				path.moveTo(indexX, mTechTopY);
				path.lineTo(indexX, mTechBottomY);
				canvas.drawPath(path, linePaint);
			}
		}

		/** 绘制成交量和成交额 */
		protected void drawVolume(Canvas canvas, int type) {
			// Scales the pane to the visible maximum of volume or amount. Labels show that maximum
			// at the pane top and half of it at the middle, and the header shows the selected
			// bar's value.
			int i;
			long max;
			max = 0;
			if (mKNum > 0 && m_iStart < mKData.size()) {
				if (type == TECH_VOLUME) {
					max = mKData.get(m_iStart).volume;
					for (i = 0; i < m_iShowNum; i++) {
						long value = mKData.get(m_iStart + i).volume;
						if (max < value) {
							max = value;
						}
					}
				} else {
					max = mKData.get(m_iStart).amount;
					for (i = 0; i < m_iShowNum; i++) {
						long value = mKData.get(m_iStart + i).amount;
						if (max < value) {
							max = value;
						}
					}
				}
			}
			
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1119103);
			int tempY = (mTechTopY+mTechBottomY)/2 - mFontH/3;
			if (type == TECH_VOLUME) {
				ViewTools.DrawVolume(canvas, mLineLeft-2, tempY, max/2, mStockData.market, mStockData.unit, mPaint);
			} else {
				ViewTools.DrawAmount(canvas, mLineLeft-2, tempY, max/2, mStockData.market, mPaint);
			}
			tempY = mTechTopY  - mFontH/3;
			if (type == TECH_VOLUME) {
				ViewTools.DrawVolume(canvas, mLineLeft-2, tempY, max, mStockData.market, mStockData.unit, mPaint);
			} else {
				ViewTools.DrawAmount(canvas, mLineLeft-2, tempY, max, mStockData.market, mPaint);
			}

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(-1119103);
			if (type == TECH_VOLUME) {
				String curValue = "VOL: ";
				long vol = 0;
				if( m_iIndex >= 0 && m_iIndex < mKNum ) {
					vol = mKData.get(m_iIndex).volume;
				}
				curValue = curValue + ViewTools.getStringByVolume(vol, mStockData.market, mStockData.unit, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft+5, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			} else {
				String curValue = "AMT: ";
				long amt = 0;
				if( m_iIndex >= 0 && m_iIndex < mKNum ) {
					amt = mKData.get(m_iIndex).amount;
				}
				curValue = curValue + ViewTools.getStringByVolume(amt, mStockData.market, 100, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft+5, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			}
		
			if (mKNum == 0) {
				return;
			}
			
			double YScales = 0;
			// Leaves two pixels free at the top. For a 156 px pane and a maximum of 1,000,000, a
			// value of 500,000 gives y = 599 - 77 = 522.
			if (max > 0L) {
				YScales = (double) (mTechBottomY - mTechTopY - 2) / max;
			}
			
			linePaint.setAntiAlias(false);
			linePaint.setPathEffect(null);
			int oldColor = -767671;
			Style oldStyle = Style.STROKE;

			int x = mLineLeft + m_iSeparate;// 蜡烛柱左边与左边框的距离
			for (i = 0; i < m_iShowNum; i++) {
				tagLocalKLineData data = mKData.get(m_iStart + i);
				long value;
				if (type == TECH_VOLUME) {
					value = data.volume;
				} else {
					value = data.amount;
				}
				// Zero-value bars draw nothing but still take their slot, so the columns stay
				// aligned with the candles.
				if( value == 0 ) {
					x = x + m_iItemWidth + m_iSeparate;
					continue;
				}
				int y = mTechBottomY - 1 - (int) (value*YScales+0.5);
				// Color and style follow the candle rules above, with oldStyle carried along for
				// ties.
				if( data.close > data.open ) {//阳线
					linePaint.setColor(-767671);
					linePaint.setStyle(Style.STROKE);
					oldColor = -767671;
					oldStyle = Style.STROKE;
				} else if( data.close < data.open ) {//阴线
					linePaint.setColor(-16711681);
					linePaint.setStyle(Style.FILL);
					oldColor = -16711681;
					oldStyle = Style.FILL;
				} else {//没涨没跌，根据前一天线对比判断
					if( m_iStart+i > 0 ) {
						if( mKData.get(m_iStart+i).close > mKData.get(m_iStart+i-1).close ) {//阳线
							linePaint.setColor(-767671);
							linePaint.setStyle(Style.STROKE);
							oldColor = -767671;
							oldStyle = Style.STROKE;
						} else if( mKData.get(m_iStart+i).close < mKData.get(m_iStart+i-1).close ) {//阴线
							linePaint.setColor(-16711681);
							linePaint.setStyle(Style.FILL);
							oldColor = -16711681;
							oldStyle = Style.FILL;
						} else {
							linePaint.setColor(oldColor);
							linePaint.setStyle(oldStyle);
						}
					} else {
						linePaint.setColor(-767671);
						linePaint.setStyle(Style.STROKE);
						oldColor = -767671;
						oldStyle = Style.STROKE;
					}
				}

				Rect rect = new Rect();
				// Hollow rising columns end one pixel higher so their stroke stays inside the
				// pane; filled columns reach mTechBottomY.
				if (linePaint.getColor() == -767671) {
					rect.set(x, y, m_iItemWidth + x, mTechBottomY - 1);
				} else {
					rect.set(x, y, m_iItemWidth + x, mTechBottomY);
				}
				canvas.drawRect(rect, linePaint);
				
				x = x + m_iItemWidth + m_iSeparate;
			}
		}	
		
		/** 绘制MACD */
		protected void drawMACD(Canvas canvas) {
			// Computes DIF as the difference of two close EMAs and MACD as an EMA of DIF. It then
			// plots both lines and a histogram of 2 x (DIF - MACD) around the zero line. m_iIndex
			// is floored at 0 for the header lookups.
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int para1 = QLMobile.userMACD[0];
			int para2 = QLMobile.userMACD[1];
			int para3 = QLMobile.userMACD[2];
			int maxpara = Math.max(para1, para2);
			
			int[] EMA1 = new int[400];
			int[] EMA2 = new int[400];
			int[] DIF = new int[400];
			int[] MACD = new int[400];

			for (i = 0; i < mKNum; i++) {
				EMA1[i] = mKData.get(i).close;
				EMA2[i] = mKData.get(i).close;
			}
			AnalyFunc.EMA(EMA1, mKNum, para1);
			AnalyFunc.EMA(EMA2, mKNum, para2);
			// DIF stays 0 until the longer period has data. Later ranges and lines start at
			// maxpara for the same reason.
			for (i = maxpara; i < mKNum; i++) {
				DIF[i] = EMA1[i] - EMA2[i];
			}
			System.arraycopy(DIF, 0, MACD, 0, mKNum);
			AnalyFunc.EMA(MACD, mKNum, para3);
			
			int start, value;
			// maxvalue starts at 0, so the top of the scale is never below zero.
			int maxvalue = 0;
			start = Math.max(maxpara - m_iStart, 0);
			int minvalue = DIF[m_iStart + start];
			for (i = start; i < m_iShowNum; i++) {
				value = DIF[m_iStart + i];
				maxvalue = Math.max(maxvalue, value);
				minvalue = Math.min(minvalue, value);
			}

			// The MACD line and the histogram begin para3 bars after DIF.
			start = Math.max(maxpara + para3 - m_iStart, 0);
			for (i = start; i < m_iShowNum; i++) {
				value = MACD[m_iStart + i];
				maxvalue = Math.max(maxvalue, value);
				minvalue = Math.min(minvalue, value);
				
				value = (DIF[m_iStart+i] - MACD[m_iStart+i]) * 2;
				maxvalue = Math.max(maxvalue, value);
				minvalue = Math.min(minvalue, value);
			}
			
			// Flat data gets a 100-unit range, so divscale stays finite.
			if (maxvalue <= minvalue) {
				maxvalue = minvalue + 100;
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int tempY = (mTechTopY+mTechBottomY)/2 - mFontH/3;
			String sText = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			tempY = mTechTopY  - mFontH/3;
			String sText1 = STD.DataToString((maxvalue+minvalue), 2);
			ViewTools.DrawText(canvas, sText1, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText2 = "MACD(" + para1 + "," + para2 + "," + para3
					+ ")  D: " + STD.DataToString(DIF[m_iIndex], 2);
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText2);
			String sText3 = "  M: " + STD.DataToString(MACD[m_iIndex], 2);
			ViewTools.DrawText(canvas, sText3, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor3);
			left += mPaint.measureText(sText3);
			String sText4 = "  D-M: "
					+ STD.DataToString((DIF[m_iIndex] - MACD[m_iIndex]) * 2, 2);
			ViewTools.DrawText(canvas, sText4, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			
			double divscale = (double)(mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
			
			// 绘制中线
			int midY = mTechBottomY - (int) ((0 - minvalue) * divscale + 0.5);
			// The zero line is drawn only when it lies strictly inside the pane.
			if( midY > mTechTopY && midY < mTechBottomY ) {
				linePaint.setAntiAlias(false);
				linePaint.setColor(-7829368);
				PathEffect effect = new DashPathEffect(new float[]{1,1}, 0);  
				linePaint.setPathEffect(effect);
				Path path = new Path();
				path.moveTo(mLineLeft, midY);
				path.lineTo(mLineRight, midY);
				canvas.drawPath(path, linePaint);
			}

			if (mKNum == 0) {
				return;
			}

			//绘制DIF曲线
			int start1 = Math.max(maxpara - m_iStart, 0);
			int indexS = start1 + m_iStart;
			int techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
			int techY = mTechBottomY - 1 - (int) ((DIF[indexS] - minvalue) * divscale + 0.5);
			Path path = new Path();
			path.moveTo(techX, techY);
			
			int ii;
			for (ii = 1; ii < m_iShowNum - start1; ii++) {
				techX += m_iItemWidth + m_iSeparate;
				techY = mTechBottomY - 1 - (int) ((DIF[indexS + ii] - minvalue) * divscale + 0.5);
				path.lineTo(techX, techY);				
			}
			
			linePaint.setAntiAlias(true);
			linePaint.setColor(techColor1);
			PathEffect effect = new CornerPathEffect(3);   
			linePaint.setPathEffect(effect);
			canvas.drawPath(path, linePaint);
			
			//绘制MACD曲线
			start1 = Math.max(maxpara + para3 - m_iStart, 0);
			indexS = start1 + m_iStart;
			techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
			techY = mTechBottomY - 1 - (int) ((MACD[indexS] - minvalue) * divscale + 0.5);
			path =  new Path();
			path.moveTo(techX, techY);
			
			for (ii = 1; ii < m_iShowNum - start1; ii++) {
				techX += m_iItemWidth + m_iSeparate;
				techY = mTechBottomY - 1 - (int) ((MACD[indexS + ii] - minvalue) * divscale + 0.5);
				path.lineTo(techX, techY);				
			}
			
			linePaint.setColor(techColor2);
			canvas.drawPath(path, linePaint);
			
			//绘制MACD柱形图
			linePaint.setAntiAlias(false);
			techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
			for (ii = 0; ii < m_iShowNum - start1; ii++) {
				// Histogram bars run from the zero line to 2 x (DIF - MACD). DIF 300 and MACD 200
				// give a bar of 200, drawn in the rising color because it is positive.
				int tempValue = (DIF[indexS+ii] - MACD[indexS+ii]) * 2;
				techY = mTechBottomY - 1 - (int) ((tempValue - minvalue) * divscale + 0.5);
				if (tempValue > 0) { 
					linePaint.setColor(-767671);
				} else {
					linePaint.setColor(-13395712);
				}
				canvas.drawLine(techX, midY, techX, techY, linePaint);
				techX = techX + m_iItemWidth + m_iSeparate;
			} 			
		}

		/** 绘制KDJ */
		protected void drawKDJ(Canvas canvas) {
			// Stochastic lines scaled by 1,000,000: RSV over the last N bars, K and D smoothed
			// with M1 and M2, and J = 3K - 2D.
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int N = QLMobile.userKDJ[0];
			int M1 = QLMobile.userKDJ[1];
			int M2 = QLMobile.userKDJ[2];

			int t, j, value;
			int[] RSV = new int[400];
			int[] K = new int[400];
			int[] D = new int[400];
			int[] J = new int[400];

			for (i = 0; i < mKNum; i++) {
				int high = mKData.get(i).high;
				int low = mKData.get(i).low;
				// The window covers the current bar and up to N - 1 earlier ones, with fewer near
				// the start.
				t = Math.min(i, N - 1);
				for (j = 0; j < t; j++) {
					high = Math.max(high, mKData.get(i - j - 1).high);
					low = Math.min(low, mKData.get(i - j - 1).low);
				}
				// Example for the window's high-low range: high 1200, low 1000 and close 1150 give
				// (150 x 1,000,000 + 100) / 200 = 750,000. A zero range uses the midpoint,
				// 500,000.
				value = high - low;
				if (value > 0) {
					// The product and the division are computed as long, then cast to int. The
					// quotient is at most 1000000, so it fits.
					RSV[i] = (int) (((mKData.get(i).close - low) * 1000000L + value / 2) / value);
				} else {
					RSV[i] = 500000;
				}
			}
			K[0] = RSV[0];
			for (i = 1; i < mKNum; i++) {
				// Integer smoothing, with 1 added before the division. For M1 = 3, a previous K of
				// 600,000 and an RSV of 750,000: (1,200,000 + 750,001) / 3 = 650,000.
				K[i] = (K[i - 1] * (M1 - 1) + RSV[i] + 1) / M1;
			}
			D[0] = K[0];
			for (i = 1; i < mKNum; i++) {
				D[i] = (D[i - 1] * (M2 - 1) + K[i] + 1) / M2;
			}
			for (i = 0; i < mKNum; i++) {
				// J can leave the 0 to 1,000,000 span; the scale below covers it.
				J[i] = 3 * K[i] - 2 * D[i];
			}			

			// maxvalue starts at 0 and minvalue at the first visible K. Both then widen over K, D
			// and J of every visible bar.
			int maxvalue = 0;
			int minvalue = 0;
			if( mKNum > 0 ) {
				minvalue = K[m_iStart];
				for (i = 0; i < m_iShowNum; i++) {
					maxvalue = Math.max(maxvalue, K[m_iStart + i]);
					maxvalue = Math.max(maxvalue, D[m_iStart + i]);
					maxvalue = Math.max(maxvalue, J[m_iStart + i]);
					minvalue = Math.min(minvalue, K[m_iStart + i]);
					minvalue = Math.min(minvalue, D[m_iStart + i]);
					minvalue = Math.min(minvalue, J[m_iStart + i]);
				}
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int tempY = (mTechTopY+mTechBottomY)/2 - mFontH/3;
			String sText = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			tempY = mTechTopY  - mFontH/3;
			String sText1 = STD.DataToString((maxvalue+minvalue), 2);
			ViewTools.DrawText(canvas, sText1, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText2 =  "KDJ(" + N + "," + M1 + "," + M2 + ")  K: "
				+ STD.DataToString(K[m_iIndex], 2);
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText2);
			String sText3 = "  D: " + STD.DataToString(D[m_iIndex], 2);
			ViewTools.DrawText(canvas, sText3, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor3);
			left += mPaint.measureText(sText3);
			String sText4 = "  J: " + STD.DataToString(J[m_iIndex], 2);
			ViewTools.DrawText(canvas, sText4, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			
			// Lines are drawn from the first visible bar with no warm-up skip, unlike MACD and
			// BIAS.
			if(mKNum > 0) {
				double divscale = (double)(mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
				int techX,techY,ii;
				Path path;

				//绘制K曲线
				techX = mLineLeft + m_iSeparate + m_iItemWidth / 2;
				techY = mTechBottomY - 1 - (int) ((K[m_iStart] - minvalue) * divscale + 0.5);
				path = new Path();
				path.moveTo(techX, techY);
				
				for (ii = 1; ii < m_iShowNum; ii++) {
					techX += m_iItemWidth + m_iSeparate;
					techY = mTechBottomY - 1 - (int) ((K[m_iStart + ii] - minvalue) * divscale + 0.5);
					path.lineTo(techX, techY);
				}
				
				linePaint.setAntiAlias(true);
				linePaint.setColor(techColor1);
				PathEffect effect = new CornerPathEffect(3);   
				linePaint.setPathEffect(effect);
				canvas.drawPath(path, linePaint);
				
				//绘制D曲线
				techX = mLineLeft + m_iSeparate + m_iItemWidth / 2;
				techY = mTechBottomY - 1- (int) ((D[m_iStart] - minvalue) * divscale + 0.5);
				path =  new Path();
				path.moveTo(techX, techY);
				
				for (ii = 1; ii < m_iShowNum; ii++) {
					techX += m_iItemWidth + m_iSeparate;
					techY = mTechBottomY - 1 - (int) ((D[m_iStart + ii] - minvalue) * divscale + 0.5);
					path.lineTo(techX, techY);				
				}
				
				linePaint.setColor(techColor2);
				canvas.drawPath(path, linePaint);
				
				//绘制J曲线
				techX = mLineLeft + m_iSeparate + m_iItemWidth / 2;
				techY = mTechBottomY - 1 - (int) ((J[m_iStart] - minvalue) * divscale + 0.5);
				path =  new Path();
				path.moveTo(techX, techY);
				
				for (ii = 1; ii < m_iShowNum; ii++) {
					techX += m_iItemWidth + m_iSeparate;
					techY = mTechBottomY - 1 - (int) ((J[m_iStart + ii] - minvalue) * divscale + 0.5);
					path.lineTo(techX, techY);				
				}

				linePaint.setColor(techColor3);
				canvas.drawPath(path, linePaint);
			}			
		}

		/** 绘制RSI */
		protected void drawRSI(Canvas canvas) {
			// Computes two RSI lines, one per period in QLMobile.userRSI. Each is the smoothed up
			// moves over the smoothed absolute moves, times 1,000,000.
			int i, j, ii;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int[] para = QLMobile.userRSI;
			double[][] fRSI = new double[2][400];
			long[] zd = new long[400];
			long[] abs_zd = new long[400];
			long[][] temp = new long[2][400];
			long close, value;

			double maxvalue = 0;
			double minvalue = 0;
			
			if (mKNum > 0) {
				int last = mKData.get(0).close;
				for (i = 0; i < mKNum; i++) {
					close = mKData.get(i).close;
					// Moves are multiplied by 10000 before smoothing. The first bar compares with
					// itself and contributes 0.
					value = (close - last) * 10000;
					last = (int) close;
					zd[i] = Math.max(value, 0);
					abs_zd[i] = value < 0 ? -value : value;
				}
				for (i = 0; i < 2; i++) {
					System.arraycopy(zd, 0, temp[0], 0, mKNum);
					System.arraycopy(abs_zd, 0, temp[1], 0, mKNum);
					
					AnalyFunc.SMA(temp[0], mKNum, para[i], 1);
					AnalyFunc.SMA(temp[1], mKNum, para[i], 1);
					fRSI[i][0] = 0;
					for (j = 1; j < mKNum; j++) {
						if (temp[1][j] > 0) {
							// Example: a smoothed up value of 30,000 and a smoothed total of
							// 50,000 give (30,000 x 1,000,000 + 25,000) / 50,000 = 600,000. With
							// no movement, the previous value is carried forward.
							fRSI[i][j] = (int) ((temp[0][j] * 1000000L + temp[1][j] / 2L) / temp[1][j]);
						} else {
							fRSI[i][j] = fRSI[i][j - 1];
						}
					}
				}
				
				// The range skips the first visible bar.
				maxvalue = fRSI[0][m_iStart+1];
				minvalue = maxvalue;
				for (i = 0; i < 2; i++) {
					for (j = 1; j < m_iShowNum; j++) {
						double value1;
						value1 = fRSI[i][m_iStart + j];
						maxvalue = Math.max(maxvalue, value1);
						minvalue = Math.min(minvalue, value1);
					}
				}
			}
			
			if (maxvalue <= minvalue) {
				maxvalue = minvalue + 10000;
			}
			// The scale always covers at least 200,000 to 800,000.
			if (maxvalue < 800000){
				maxvalue = 800000;
			}
			if (minvalue > 200000){
				minvalue = 200000;
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int tempY = (mTechTopY+mTechBottomY)/2 - mFontH/3;
			String sText = STD.DataToString((long)(maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			tempY = mTechTopY  - mFontH/3;
			String sText1 = STD.DataToString((long)(maxvalue+minvalue), 2);
			ViewTools.DrawText(canvas, sText1, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText2 = "RSI(" + para[0] + "," + para[1] + ")  RSI1: "
					+ STD.DataToString((long)fRSI[0][m_iIndex], 2);
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText2);
			String sText3 = "  RSI2: " + STD.DataToString((long)fRSI[1][m_iIndex], 2);
			ViewTools.DrawText(canvas, sText3, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			
			int techX, techY;
			boolean bfirst;

			if( mKNum > 0 ) {
				int [] color = new int[2];
				color[0] = techColor1;
				color[1] = techColor2;
				double divscale = (mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
				
				for (i = 0; i < 2; i++) {
					techX = mLineLeft + m_iSeparate + m_iItemWidth / 2;
					Path path = new Path();
					bfirst = true;
					for (ii = 0; ii < m_iShowNum; ii++) {
						techY = mTechBottomY - 1-(int)((fRSI[i][m_iStart + ii] -  minvalue)*divscale + 0.5);
						// Points outside the pane are dropped, and the first in-range point starts
						// the path, so a gap is bridged by a straight segment.
						if(techY >= mTechTopY && techY <= mTechBottomY) {
							if(bfirst) {
								bfirst = false;
								path.moveTo(techX, techY);
							} else {
								path.lineTo(techX, techY);
							}
						}
						techX += (m_iItemWidth + m_iSeparate);
					}  
					linePaint.setAntiAlias(true);
					linePaint.setColor(color[i]);
					PathEffect effect = new CornerPathEffect(3);   
					linePaint.setPathEffect(effect); 
					canvas.drawPath(path, linePaint);
				}
			}			
		}
		
		/** 绘制BIAS */
		protected void drawBIAS(Canvas canvas) {
			// BIAS is the close's deviation from its N-bar average in percent, times 10000; BIASMA
			// averages it over M bars.
			int i;
			if (m_iIndex < 0) 
				m_iIndex = 0;
			
			int N = QLMobile.userBIAS[0];
			int M = QLMobile.userBIAS[1];

			long[] MA = new long[400];
			long[] BIAS = new long[400];
			long[] BIASMA = new long[400];
			for (i = 0; i < mKNum; i++) {
				MA[i] = mKData.get(i).close * 10000L;
			}
			AnalyFunc.MA(MA, mKNum, N);
			
			for (i = N - 1; i < mKNum; i++) {
				// Example: close 1050 and an MA of 10,000,000 (1000 x 10000) give (10,500,000 -
				// 10,000,000) x 100 / 10,000,000 x 10000 = 50,000.
				BIAS[i] =(long)((mKData.get(i).close * 10000L - MA[i]) * 100.0 / MA[i] * 10000.0);
				BIASMA[i] = BIAS[i];
			}
			AnalyFunc.MA(BIASMA, mKNum, M);
			
			int start = Math.max(N - 1 - m_iStart, 0);
			long maxvalue = 0;
			long minvalue = BIAS[m_iStart + start];
			for (i = start; i < m_iShowNum; i++) {
				long value = BIAS[m_iStart + i];
				maxvalue = Math.max(maxvalue, value);
				minvalue = Math.min(minvalue, value);
			}
			
			for (i = start + M; i < m_iShowNum; i++) {
				long value = BIASMA[m_iStart + i];
				maxvalue = Math.max(maxvalue, value);
				minvalue = Math.min(minvalue, value);
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int tempY = (mTechTopY+mTechBottomY)/2 - mFontH/3;
			String sText = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			tempY = mTechTopY  - mFontH/3;
			String sText1 = STD.DataToString((maxvalue+minvalue), 2);
			ViewTools.DrawText(canvas, sText1, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText2 = "----";
			// The header shows ---- until m_iIndex reaches N - 1 for BIAS and N + M - 2 for
			// BIASMA.
			if (mKNum > 0 && m_iIndex >= (N - 1)) {
				sText2 = STD.DataToString(BIAS[m_iIndex], 2);
			}
			sText2 = "BIAS(" + N + "," + M + ")  BIAS: " + sText2;
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText2);
			sText2 = "----";
			if (mKNum > 0 && (m_iIndex >= (N + M - 2))) {
				sText2 = STD
						.DataToString(BIASMA[m_iIndex], 2);
			}
			sText2 = "  BIASMA: " + sText2;
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
	
			if(mKNum > 0) {
				double divscale = (double)(mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
				int techX,techY,ii;
				Path path;

				linePaint.setAntiAlias(false);
				linePaint.setColor(-7829368);
				PathEffect effect = new DashPathEffect(new float[]{1,1}, 0);  
				linePaint.setPathEffect(effect);
				new Path();
				
				//绘制BIAS曲线
				int start1 = Math.max( (N - 1) - m_iStart, 0);
				int indexS = start1 + m_iStart;
				techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
				techY = mTechBottomY - 1-(int)((BIAS[indexS] - minvalue)*divscale + 0.5);
				path = new Path();
				path.moveTo(techX, techY);
				
				for (ii = 1; ii < m_iShowNum - start1; ii++) {
					techX += m_iItemWidth + m_iSeparate;
					techY = mTechBottomY - 1-(int)((BIAS[indexS + ii] - minvalue)*divscale + 0.5);
					path.lineTo(techX, techY);				
				}
			
				linePaint.setAntiAlias(true);
				linePaint.setColor(techColor1);
				PathEffect line_effect = new CornerPathEffect(3);   
				linePaint.setPathEffect(line_effect);
				canvas.drawPath(path, linePaint);
				
				//绘制BIAS移动平均曲线
				start1 = Math.max((N + M - 2) - m_iStart, 0);
				// The BIASMA line starts at index N + M - 2, the first index with both windows
				// full.
				indexS = start1 + m_iStart;
				techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
				techY = mTechBottomY - 1 - (int)((BIASMA[indexS] - minvalue) * divscale + 0.5);
				path = new Path();
				path.moveTo(techX, techY);
				
				for (ii = 1; ii < m_iShowNum - start1; ii++) {
					techX += m_iItemWidth + m_iSeparate;
					techY = mTechBottomY - 1 - (int)((BIASMA[indexS + ii] - minvalue) * divscale + 0.5);
					path.lineTo(techX, techY);				
				}
				
				linePaint.setColor(techColor2);
				canvas.drawPath(path, linePaint);
			}			
		}

		/** 绘制CCI */
		protected void drawCCI(Canvas canvas) {
			// The typical price is (high + low + close) x 10000 / 3. It is compared with its N-bar
			// MA and its mean deviation: CCI = (TYP - MA) / (0.015 x AVEDEV).
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int N = QLMobile.userCCI[0];

			long[] TYP = new long[400];
			long[] MA = new long[400];
			long[] AVEDEV = new long[400];
			double[] CCI = new double[400];
			int i1;
			for (i = 0; i < mKNum; i++) {
				i1 = mKData.get(i).high + mKData.get(i).low;
				TYP[i] = (mKData.get(i).close + i1) * 10000L / 3L;
				MA[i] = TYP[i];
				AVEDEV[i] = MA[i];
			}
			AnalyFunc.MA(MA, mKNum, N);
			AnalyFunc.AVEDEV(AVEDEV, mKNum, N);

			for (i = N - 1; i < mKNum; i++) {
				// Example: TYP - MA of 30,000 and an AVEDEV of 10,000 give 30,000 / 150 = 200.
				CCI[i] = (TYP[i] - MA[i]) / (0.015 * AVEDEV[i]);
			}
			
			int start = Math.max(N - 1 - m_iStart, 0);
			double maxvalue = 0;
			double minvalue = CCI[m_iStart + start];
			for (i = start; i < m_iShowNum; i++) {
				double value = CCI[m_iStart + i];
				maxvalue = Math.max(maxvalue, value);
				minvalue = Math.min(minvalue, value);
			}
			// The scale always spans at least -110 to 110, so the 0 and +-100 reference lines fit.
			if (maxvalue < 110) {
				maxvalue = 110;
			}
			if (minvalue > -110) {
				minvalue = -110;
			}

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText = "----";
			if (mKNum > 0 && (m_iIndex >= (N - 1))) {
				sText = STD.DataToString((long)(CCI[m_iIndex] * 10000), 2);
			}
			ViewTools.DrawText(canvas, "CCI(" + N + ")  CCI: " + sText, left, 
					mLineRight, mKlineBottomY, mTechTopY, mPaint);
			
			double divscale = (double)(mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
			
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);

			// 绘制中线及相关说明
			linePaint.setAntiAlias(false);
			linePaint.setColor(-7829368);
			PathEffect effect = new DashPathEffect(new float[]{1,1}, 0);  
			linePaint.setPathEffect(effect);
			Path path = new Path();
			
			// 绘制0线
			int tempY = mTechBottomY - (int) ((0.0 - minvalue) * divscale + 0.5);
			// Each reference line and label appears only when it lands strictly inside the pane.
			// The +-200 levels get a label without a line.
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, "0.00", 0, mLineLeft-2, tempY - mFontH/2, 0, mPaint);
				path.moveTo(mLineLeft + 1, tempY);
				path.lineTo(mLineRight - 2, tempY);
				canvas.drawPath(path, linePaint);
			}

			// 绘制100线
			tempY = mTechBottomY - (int) ((100.0 - minvalue) * divscale + 0.5);
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, "100.0", 0, mLineLeft-2, tempY - mFontH/2, 0, mPaint);
				path.moveTo(mLineLeft + 1, tempY);
				path.lineTo(mLineRight - 2, tempY);
				canvas.drawPath(path, linePaint);
			}

			// 绘制-100线
			tempY = mTechBottomY - (int) ((-100.0 - minvalue) * divscale + 0.5);
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, "-100.0", 0, mLineLeft-2, tempY - mFontH/2, 0, mPaint);
				path.moveTo(mLineLeft + 1, tempY);
				path.lineTo(mLineRight - 2, tempY);
				canvas.drawPath(path, linePaint);
			} 

			// 绘制200线
			tempY = mTechBottomY - (int) ((200.0 - minvalue) * divscale + 0.5);
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, "200.0", 0, mLineLeft-2, tempY - mFontH/2, 0, mPaint);
			} 

			// 绘制-200线
			tempY = mTechBottomY - (int) ((-200.0 - minvalue) * divscale + 0.5);
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, "-200.0", 0, mLineLeft-2, tempY - mFontH/2, 0, mPaint);
			} 

			if(mKNum > 0) {
				int techX, techY, ii;
		
				//绘制CCI曲线
				int start1 = Math.max((N - 1) - m_iStart, 0);
				int indexS = start1 + m_iStart;
				techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
				techY = mTechBottomY - 1- (int)((CCI[indexS] - minvalue) * divscale + 0.5);
				Path path1 =  new Path();
				path1.moveTo(techX, techY);
				
				for (ii = 1; ii < m_iShowNum - start1; ii++) {
					techX += m_iItemWidth + m_iSeparate;
					techY = mTechBottomY - 1 - (int)((CCI[indexS + ii] - minvalue) * divscale + 0.5);
					path1.lineTo(techX, techY);				
				}
		
				linePaint.setAntiAlias(true);
				linePaint.setColor(techColor1);
				PathEffect line_effect = new CornerPathEffect(3);   
				linePaint.setPathEffect(line_effect);
				canvas.drawPath(path1, linePaint);
			}			
		}

		/** 绘制BOLL */
		protected void drawBOLL(Canvas canvas) {
			// Bollinger bands around the N-bar average of closes, plotted over OHLC bars in the
			// indicator pane. mMaxPrice and mMinPrice from drawKLine are widened by the bands, so
			// this pane shares the K-line range plus the band extremes.
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int N = QLMobile.userBOLL[0];

			int[] BOLL = new int[400];
			// This local array named STD hides the STD tool class for the rest of the method, so
			// no STD.DataToString call can follow it here.
			int[] STD = new int[400];
			int[] UPPER = new int[400];
			int[] LOWER = new int[400];
			
			for (i = 0; i < mKNum; i++) {
				BOLL[i] = mKData.get(i).close;
				STD[i] = BOLL[i];
			}
			AnalyFunc.MA(BOLL, mKNum, N);
			AnalyFunc.STD(STD, BOLL, mKNum, N);

			for (i = N - 1; i < mKNum; i++) {
				// The bands sit two standard deviations from the average; entries before N - 1
				// stay 0.
				UPPER[i] = BOLL[i] + 2 * STD[i];
				LOWER[i] = BOLL[i] - 2 * STD[i];
			}
			
			int start = Math.max(N - 1 - m_iStart, 0);
			// Only widens, so this range is never narrower than the candle range.
			for (i = start; i < m_iShowNum; i++) {
				mMaxPrice = Math.max(mMaxPrice, UPPER[m_iStart + i]);
				mMaxPrice = Math.max(mMaxPrice, LOWER[m_iStart + i]);
				mMinPrice = Math.min(mMinPrice, UPPER[m_iStart + i]);
				mMinPrice = Math.min(mMinPrice, LOWER[m_iStart + i]);
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-7829368);
			int tempY = (mTechTopY+mTechBottomY)/2 - mFontH/3;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, (mMaxPrice+mMinPrice)/2, 
					1, 0, mStockData.pricedot, mPaint, true);
			tempY = mTechTopY  - mFontH/3;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mMaxPrice, 1, 0, 
					mStockData.pricedot, mPaint, true);
			tempY =  mTechBottomY - mFontH*2/3;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mTechBottomY, mMinPrice, 1, 
					0, mStockData.pricedot, mPaint, true);

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText = "----";
			if (mKNum > 0 && m_iIndex >= (N - 1)) {
				sText = ViewTools.getStringByPrice(BOLL[m_iIndex], 0, mStockData.pricedot);
			}
			sText = "BOLL(" + N + ")  BOLL: " + sText;
			ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText);
			sText = "----";
			if (mKNum > 0 && (m_iIndex >= (N - 1))) {
				sText = ViewTools.getStringByPrice(UPPER[m_iIndex], 0, mStockData.pricedot);
			}
			sText = "  UPPER: " + sText;
			ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor3);
			left += mPaint.measureText(sText);
			sText = "----";
			if (mKNum > 0 && (m_iIndex >= (N - 1))) {
				sText = ViewTools.getStringByPrice(LOWER[m_iIndex], 0, mStockData.pricedot);
			}
			sText = "  LOWER: " + sText;
			ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);

			if (mKNum == 0) {
				return;
			}
			
			// 绘制K线
			linePaint.setAntiAlias(false);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Style.STROKE);
			linePaint.setColor(-16711681);
			int oldColor = -767671, x , y_open, y_high, y_low, y_close, mid;

			double divscale = (double)(mTechBottomY - mTechTopY)/(mMaxPrice-mMinPrice);
			
			x = mLineLeft + m_iSeparate;// 蜡烛柱左边与左边框的距离
			// Each bar is a high-low stick, with the open tick on its left half and the close tick
			// on its right half.
			for (i = 0; i < m_iShowNum; i++) {
				tagLocalKLineData data = mKData.get(m_iStart + i);

				y_open = mTechBottomY - (int)((data.open - mMinPrice)*divscale + 0.5);
				y_high = mTechBottomY - (int)((data.high - mMinPrice)*divscale + 0.5);
				y_low = mTechBottomY - (int)((data.low - mMinPrice)*divscale + 0.5);
				y_close = mTechBottomY - (int)((data.close - mMinPrice)*divscale + 0.5);
				if (data.close > data.open) {//阳线
					linePaint.setColor(-767671);
					oldColor = -767671;
				} else if (data.close < data.open) {//阴线
					linePaint.setColor(-16711681);
					oldColor = -16711681;
				} else {////没涨没跌，根据前一天线对比判断
					if (m_iStart + i > 0) {
						if (mKData.get(m_iStart + i).close > mKData.get(m_iStart + i - 1).close) {//阳线
							linePaint.setColor(-767671);
							oldColor = -767671;
						} else if (mKData.get(m_iStart + i).close < mKData.get(m_iStart + i - 1).close) {//阴线
							linePaint.setColor(-16711681);
							oldColor = -16711681;
						} else {
							linePaint.setColor(oldColor);
						}
					} else {
						linePaint.setColor(-767671);
						oldColor = -767671;
					}
				}
				mid = x + (m_iItemWidth - 1) / 2;
				canvas.drawLine(mid, y_high, mid, y_low, linePaint);
				canvas.drawLine(x, y_open, mid, y_open, linePaint);
				canvas.drawLine(mid, y_close, m_iItemWidth + x, y_close, linePaint);
				
				x = x + m_iItemWidth + m_iSeparate;
			}
			
			//绘制BOLL曲线
			int start1 = Math.max((N - 1) - m_iStart, 0);
			int indexS = start1 + m_iStart;
			int techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
			int techY = mTechBottomY - 1 - (int)((BOLL[indexS] - mMinPrice)*divscale + 0.5);
			Path path = new Path();
			path.moveTo(techX, techY);
			
			int ii;
			for (ii = 1; ii < m_iShowNum - start1; ii++) {
				techX += m_iItemWidth + m_iSeparate;
				techY = mTechBottomY - 1-(int)((BOLL[indexS + ii] - mMinPrice)*divscale + 0.5);
				path.lineTo(techX, techY);				
			}
			
			linePaint.setAntiAlias(true);
			linePaint.setColor(techColor1);
			PathEffect line_effect = new CornerPathEffect(3);   
			linePaint.setPathEffect(line_effect);
			canvas.drawPath(path, linePaint);
	
			//绘制UPPER曲线
			techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
			techY = mTechBottomY - 1-(int)((UPPER[indexS] - mMinPrice)*divscale + 0.5);
			path =  new Path();
			path.moveTo(techX, techY);
			
			int techY1;
			for (ii = 1; ii < m_iShowNum - start1; ii++) {
				techX += m_iItemWidth + m_iSeparate;
				techY1 = mTechBottomY - 1-(int)((UPPER[indexS + ii] - mMinPrice)*divscale + 0.5);
				path.lineTo(techX, techY1);				
			}
			linePaint.setColor(techColor2);
			canvas.drawPath(path, linePaint);
			
			//绘制LOWER曲线
			techX = mLineLeft + m_iSeparate + (m_iItemWidth + m_iSeparate) * start1 + m_iItemWidth / 2;
			techY = mTechBottomY - 1-(int)((LOWER[indexS] - mMinPrice)*divscale + 0.5);
			path =  new Path();
			path.moveTo(techX, techY);
			
			for (ii = 1; ii < m_iShowNum - start1; ii++) {
				techX += m_iItemWidth + m_iSeparate;
				techY1 = mTechBottomY - 1-(int)((LOWER[indexS + ii] - mMinPrice)*divscale + 0.5);
				path.lineTo(techX, techY1);				
			}
			linePaint.setColor(techColor3);
			canvas.drawPath(path, linePaint);
		}

		/** 绘制主力持仓 */
		protected void drawZLCC(Canvas canvas) {
			// Plots each bar's ZLCC value as line segments colored by comparison with its 30-bar
			// average. Cycles 4 and 5 show a notice instead.
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}

			int[] CCMA = new int[400];
			
			int maxvalue=0,minvalue=0;
			if (mKNum > 0 ) {
				for (i = 0; i < mKNum; i++) {
					CCMA[i] = mKData.get(i).ZLCC;
				}
				AnalyFunc.MA(CCMA, mKNum, 30);

				// The range uses positive values only. minvalue is seeded with the first visible
				// value whatever its sign, and maxvalue with 0.
				minvalue = mKData.get(m_iStart).ZLCC;
				for (i = 0; i < m_iShowNum; i++) {
					int value = mKData.get(m_iStart + i).ZLCC;
					if (value > 0) {
						maxvalue = Math.max(value, maxvalue);
						minvalue = Math.min(value, minvalue);
					}
				}
			}
			
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int fontH = ViewTools.getFontHeight(mFontSize);
			int tempY = (int)(mTechTopY + mLineSpace - fontH/3);
			String sText = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(-1119103);
			int left = mLineLeft+5;
			String sText1 = "主力持仓  ";
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);
			int cValue = 0;
			if( mKNum > 0 && m_iIndex < mKNum ) {
				cValue = mKData.get(m_iIndex).ZLCC;
			}
			mPaint.setColor(-1);
			left += mPaint.measureText(sText1);
			sText1 = STD.DataToString(cValue, 2);
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);

			if(mKNum > 0) {
				if( mCycle == 4 || mCycle == 5 ) {
					mPaint.setTextAlign(Align.CENTER);
					mPaint.setColor(-7829368);
					ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, 
							mTechTopY, (int)(mTechTopY + mLineSpace), mPaint);
				} else {
					linePaint.setAntiAlias(true);
					// Stroke width 2 applies to this line only; it is set back to 1 after the
					// loop.
					linePaint.setStrokeWidth(2);
					linePaint.setPathEffect(null);
					
					double divscale = (double)(mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
					
					int techX = mLineLeft + m_iSeparate + m_iItemWidth/2;
					int techY = mTechBottomY - 1 - (int)((mKData.get(m_iStart).ZLCC - minvalue) * divscale + 0.5);
					for (i = 1; i < m_iShowNum; i++) {
						int x = techX + m_iItemWidth + m_iSeparate;
						int y = mTechBottomY - 1 - (int)((mKData.get(m_iStart + i).ZLCC - minvalue) * divscale + 0.5);
						
						// Segment color comes from the end bar: one color above its average,
						// another below it, and a third when equal.
						if( mKData.get(m_iStart+i).ZLCC > CCMA[m_iStart+i] ) {
							linePaint.setColor(-65281);
						} else if( mKData.get(m_iStart+i).ZLCC < CCMA[m_iStart+i] ) {
							linePaint.setColor(-16711681);
						} else {
							linePaint.setColor(-1);
						}
						
						// A segment is drawn only when both of its ends fall inside the pane.
						if( y <= mTechBottomY && y >= mTechTopY
								&& techY <= mTechBottomY && techY >= mTechTopY ) {
							canvas.drawLine(techX, techY, x, y, linePaint);
						}
						
						techX += m_iItemWidth + m_iSeparate;
						techY = y;
					}
					
					linePaint.setStrokeWidth(1);
				}
			}			
		}
		
		/** 绘制活跃度 */
		protected void drawZLHYD(Canvas canvas) {
			// Columns of each bar's ZLHYD value, colored by MMQ / 10000.0 through
			// ViewTools.getMMQColor. The header also shows the selected bar's MMQ.
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int maxvalue=0,minvalue=0;
			if (mKNum > 0 ) {
				minvalue = mKData.get(m_iStart).ZLHYD;
				for (i = 0; i < m_iShowNum; i++) {
					int value = mKData.get(m_iStart + i).ZLHYD;
					if (value > 0) {
						maxvalue = Math.max(value, maxvalue);
						minvalue = Math.min(value, minvalue);
					}
				}
			}
			// Lowers the floor by 100, but not below 0, so the smallest column still has height.
			// Visible values of 300 to 900 give a 200 to 900 scale.
			minvalue -= 100;
			if(minvalue < 0)
				minvalue = 0;

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int fontH = ViewTools.getFontHeight(mFontSize);
			int tempY = (int)(mTechTopY + mLineSpace - fontH/3);
			String sText = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(-1119103);
			int left = mLineLeft+5;
			String sText1 = "活跃度  ";
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);
			int cValue = 0;
			if( mKNum > 0 && m_iIndex < mKNum ) {
				cValue = mKData.get(m_iIndex).ZLHYD;
			}
			mPaint.setColor(-1);
			left += mPaint.measureText(sText1);
			sText1 = STD.DataToString(cValue, 2);
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);
			mPaint.setColor(-1119103);
			left += mPaint.measureText(sText1);
			if( mKNum > 0 && m_iIndex < mKNum ) {
				cValue = mKData.get(m_iIndex).MMQ;
			}
			sText1 = "买卖气 ";
			sText1 = sText1 + STD.DataToString(cValue, 2);
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);

			if(mKNum > 0) {
				if( mCycle == 4 || mCycle == 5 ) {
					mPaint.setTextAlign(Align.CENTER);
					mPaint.setColor(-7829368);
					ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, 
							mTechTopY, (int)(mTechTopY + mLineSpace), mPaint);
				} else {
					double divscale = (double)(mTechBottomY - mTechTopY - 2) / (maxvalue - minvalue);
					
					linePaint.setStyle(Style.FILL);
					linePaint.setPathEffect(null);
					int techX = mLineLeft + m_iSeparate;
					for (i = 0; i < m_iShowNum; i++) {
						int tempValue = mKData.get(m_iStart + i).ZLHYD;
						int techY = mTechBottomY - 1 - (int)((tempValue - minvalue) * divscale + 0.5);
						Rect rect = new Rect();
						rect.set(techX, techY, m_iItemWidth + techX, mTechBottomY - 1);
						linePaint.setColor(ViewTools.getMMQColor(mKData.get(m_iStart + i).MMQ / 10000.0));
						canvas.drawRect(rect, linePaint);
						techX += m_iItemWidth + m_iSeparate;
					}
				}
			}			
		}
		
		/** 绘制DDX */
		protected void drawDDX(Canvas canvas) {
			// Columns of each bar's ZLDX value, measured from a zero line. Unlike the other
			// fund-flow panes, the range includes negative values.
			int i;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int maxvalue = 0, minvalue = 0;
			if (mKNum > 0 ) {
				minvalue = mKData.get(m_iStart).ZLDX;
				for (i = 0; i < m_iShowNum; i++) {
					int value = mKData.get(m_iStart + i).ZLDX;
					maxvalue = Math.max(value, maxvalue);
					minvalue = Math.min(value, minvalue);
				}
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int fontH = ViewTools.getFontHeight(mFontSize);
			int tempY = (int)(mTechTopY + mLineSpace - fontH/3);
			String sText = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(-1119103);
			int left = mLineLeft+5;
			String sText1 = "资金  ";
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);
			int cValue = 0;
			if( mKNum > 0 && m_iIndex < mKNum ) {
				cValue = mKData.get(m_iIndex).ZLDX;
			}
			mPaint.setColor(-1);
			left += mPaint.measureText(sText1);
			sText1 = STD.DataToString(cValue, 2);
			ViewTools.DrawText(canvas, sText1, left, mLineRight, mKlineBottomY, 0, mPaint);

			if(mKNum > 0) {
				if( mCycle == 4 || mCycle == 5 ) {
					mPaint.setTextAlign(Align.CENTER);
					mPaint.setColor(-7829368);
					ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, 
							mTechTopY, (int)(mTechTopY + mLineSpace), mPaint);
				} else {
					double divscale = (double)(mTechBottomY - mTechTopY - 2) / (maxvalue - minvalue);
					// 绘制0线
					int Y0 = mTechBottomY - 1-(int)((0 - minvalue)*divscale + 0.5);
					// The dashed zero line is drawn only strictly inside the pane.
					if(Y0 > mTechTopY && Y0 < mTechBottomY-1) {
						linePaint.setAntiAlias(false);
						linePaint.setColor(-65536);
						PathEffect effect = new DashPathEffect(new float[]{2,2}, 0);  
						linePaint.setPathEffect(effect);
						Path path = new Path();
						
						path.moveTo(mLineLeft, Y0);
						path.lineTo(mLineRight, Y0);
						canvas.drawPath(path, linePaint);
					}
					
					linePaint.setStyle(Style.FILL);
					linePaint.setPathEffect(null);
					int techX = mLineLeft + m_iSeparate;
					for (i = 0; i < m_iShowNum; i++) {
						int tempValue = mKData.get(m_iStart + i).ZLDX;
						int techY = mTechBottomY - 1 - (int)((tempValue - minvalue) * divscale + 0.5);
						Rect rect = new Rect();
						// Positive values rise from the zero line in the rising color; others hang
						// down from it.
						if (tempValue > 0) { 
							linePaint.setColor(-767671);
							rect.set(techX, techY, m_iItemWidth + techX, Y0);
						} else {
							linePaint.setColor(-16711681);
							rect.set(techX, Y0, m_iItemWidth + techX, techY);
						}
						canvas.drawRect(rect, linePaint);
						techX += m_iItemWidth + m_iSeparate;
					}
				}
			}			
		}

		/** 绘制ASI */
		protected void drawASI(Canvas canvas) {
			// Accumulated swing index. From the second bar on, each bar adds a swing value built
			// from its high, low, close and open against the previous bar. The running sum divided
			// by 300 is the ASI line, and its para[0]-bar MA is the second line.
			int i, j;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}

			int[] para = QLMobile.userASI;
			
			long[][] m_CalcuData64 = new long[5][400];
			long[][] temp = new long[10][400];
			
			tagLocalKLineData p_temp;
			tagLocalKLineData pl_temp;
			long tempvalue;
			long last = 0;
			
			for (i = 1; i < mKNum; i++) {
				p_temp = mKData.get(i);
				pl_temp = mKData.get(i-1);
				// All differences are scaled by 100. temp[3] holds the previous bar's body; it is
				// signed when used for temp[6] and made absolute afterwards for the divisor.
				temp[0][i] = Math.abs(p_temp.high - pl_temp.close) * 100;
				temp[1][i] = Math.abs(p_temp.low - pl_temp.close) * 100;
				temp[2][i] = Math.abs(p_temp.high - pl_temp.low) * 100;
				temp[3][i] = (pl_temp.close - pl_temp.open) * 100;
				temp[4][i] = (p_temp.close - pl_temp.close) * 100;
				temp[5][i] = (p_temp.close - p_temp.open) * 100;
				temp[6][i] = temp[4][i] + temp[5][i] / 2 + temp[3][i] / 4;
				temp[3][i] = Math.abs(temp[3][i]);
				temp[7][i] = Math.max(temp[0][i], temp[1][i]);
				tempvalue = Math.max(temp[7][i], temp[2][i]);
				// The divisor temp[9] depends on which of three ranges is largest: high against
				// the previous close, low against the previous close, or high against the previous
				// low.
				if (tempvalue == temp[0][i]) {
					temp[9][i] = Math
							.abs(temp[0][i] - temp[1][i] / 2 + temp[3][i] / 4);
				} else if (tempvalue == temp[1][i]) {
					temp[9][i] = Math
							.abs(temp[1][i] - temp[0][i] / 2 + temp[3][i] / 4);
				} else {
					temp[9][i] = Math.abs(temp[2][i] + temp[3][i] / 4);
				}
				// A zero divisor repeats the previous bar's swing value.
				if (temp[9][i] != 0) {
					temp[8][i] = temp[6][i] * temp[7][i] * 50 / temp[9][i];
				} else {
					temp[8][i] = temp[8][i - 1];
				}
				last += temp[8][i];
				// Bar 0 gets no swing value and stays 0, which is why the range below starts from
				// index 1.
				m_CalcuData64[0][i] = last / 300;
			}
			
			System.arraycopy(m_CalcuData64[0], 0, m_CalcuData64[1], 0, mKNum);
			AnalyFunc.MA(m_CalcuData64[1], mKNum, para[0]);

			int[] start1 = new int[2];
			start1[0] = Math.max(1 - m_iStart, 0);
			// The MA line enters the range from index para[0] + 1.
			start1[1] = Math.max(para[0] + 1 - m_iStart, 0);
			long maxvalue = m_CalcuData64[0][m_iStart + start1[0]];
			long minvalue = maxvalue;
			for (i = 0; i < 2; i++) {
				for (j = start1[i]; j < m_iShowNum; j++) {
					long value1;
					value1 = m_CalcuData64[i][m_iStart + j];
					maxvalue = Math.max(maxvalue, value1);
					minvalue = Math.min(minvalue, value1);
				}
			}

			// Flat data gets a 10000-unit range.
			if (maxvalue <= minvalue) {
				maxvalue = minvalue + 10000;
			}
			int height = mTechBottomY - mTechTopY - 1;
			double divscale = (double)(mTechBottomY - mTechTopY - 1) / (maxvalue - minvalue);
			
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);

			// 绘制中线及相关说明
			linePaint.setAntiAlias(false);
			linePaint.setColor(-7829368);
			PathEffect effect = new DashPathEffect(new float[]{1,1}, 0);  
			linePaint.setPathEffect(effect);
			Path path = new Path();
			
			// 绘制最大值线
			int tempY = (int)(mTechTopY + (maxvalue-maxvalue)*height/(maxvalue-minvalue));
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, STD.DataToString(maxvalue, 2), 0, mLineLeft-2, 
						tempY - mFontH*2/3 - 1, 0, mPaint);
				//绘制数据线
				path.moveTo(mLineLeft + 1, tempY);
				path.lineTo(mLineRight - 2, tempY);
				canvas.drawPath(path, linePaint);
			} 
			// 绘制中值线
			tempY = (int)( mTechTopY + (maxvalue-(maxvalue + minvalue)/2)*height/(maxvalue-minvalue));
			// The mid line lands halfway down the pane. With pane top 444, height 155, max 20000
			// and min 10000: 5000 x 155 / 10000 = 77 in long arithmetic, so y = 521.
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, STD.DataToString((maxvalue + minvalue)/2, 2), 0, mLineLeft-2, 
						tempY - mFontH*2/3 - 1, 0, mPaint);
				//绘制数据线
				path.moveTo(mLineLeft + 1, tempY);
				path.lineTo(mLineRight - 2, tempY);
				canvas.drawPath(path, linePaint);
			} 
			// 绘制最小值线
			tempY = (int)(mTechTopY + (maxvalue-minvalue)*height/(maxvalue-minvalue));
			if(tempY > mTechTopY && tempY < mTechBottomY) {
				ViewTools.DrawText(canvas, STD.DataToString(minvalue, 2), 0, mLineLeft-2, 
						tempY - mFontH*2/3 - 1, 0, mPaint);
				//绘制数据线
				path.moveTo(mLineLeft + 1, tempY);
				path.lineTo(mLineRight - 2, tempY);
				canvas.drawPath(path, linePaint);
			} 

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText2 = "ASI(" + para[0] + ")" + "  ASI: "
					+ STD.DataToString(m_CalcuData64[0][m_iIndex], 2);
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText2);
			String sText3 = "  MA: " + STD.DataToString(m_CalcuData64[1][m_iIndex], 2);
			ViewTools.DrawText(canvas, sText3, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			
			int techX, techY;
			boolean bfirst;

			if( mKNum > 0 ) {
				int [] color = new int[2];
				color[0] = techColor1;
				color[1] = techColor2;

				divscale = (double)(mTechBottomY - mTechTopY - 1)/(maxvalue - minvalue);
				
				for (i = 0; i < 2; i++) {
					techX = mLineLeft + m_iSeparate + m_iItemWidth / 2;
					Path path1 = new Path();
					bfirst = true;
					for (j = 0; j < m_iShowNum; j++) {
						techY = mTechBottomY - 1 - (int)((m_CalcuData64[i][m_iStart + j] - minvalue)*divscale + 0.5);
						if(techY >= mTechTopY && techY <= mTechBottomY) {
							if(bfirst) {
								bfirst = false;
								path1.moveTo(techX, techY);
							} else {
								path1.lineTo(techX, techY);
							}
						}
						techX += (m_iItemWidth + m_iSeparate);
					}  
					linePaint.setAntiAlias(true);
					linePaint.setColor(color[i]);
					PathEffect effect2 = new CornerPathEffect(3);   
					linePaint.setPathEffect(effect2); 
					canvas.drawPath(path1, linePaint);
				}
			}			
		}
		
		/** 绘制W&R */
		protected void drawWR(Canvas canvas) {
			// Williams %R for two periods: how far the close sits below the period high, as a
			// share of the high-low range, times 1,000,000.
			int i, j, ii;
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}

			int[] para = QLMobile.userWR;
			
			int[][] m_CalcuData = new int[5][400];
			int[][] temp = new int[4][400];
			int high, low, value;

			for (i = 0; i < mKNum; i++)
			{
				high = mKData.get(i).high;
				low = mKData.get(i).low;
				temp[0][i] = high;
				temp[1][i] = high;
				temp[2][i] = low;
				temp[3][i] = low;
			}
			AnalyFunc.HHV(temp[0], mKNum, para[0]);
			AnalyFunc.LLV(temp[2], mKNum, para[0]);
			AnalyFunc.HHV(temp[1], mKNum, para[1]);
			AnalyFunc.LLV(temp[3], mKNum, para[1]);
			for (i = 0; i < mKNum; i++)
			{
				value = temp[0][i] - temp[2][i];
				if (value != 0)
				{
					// Example: high 1200, low 1000 and close 1050 give (1,000,000 x 150 + 100) /
					// 200 = 750,000. A zero range leaves the value at 0.
					m_CalcuData[0][i] = (int)((1000000L * (temp[0][i] - mKData.get(i).close) + (value / 2)) / value);
				}
				value = temp[1][i] - temp[3][i];
				if (value != 0)
				{
					m_CalcuData[1][i] = (int)((1000000L * (temp[1][i] - mKData.get(i).close) + (value / 2)) / value);
				}
			}
			
			int[] start1 = new int[2];
			start1[0] = Math.max(para[0] - m_iStart, 0);
			start1[1] = Math.max(para[1] - m_iStart, 0);
			int maxvalue = m_CalcuData[0][m_iStart + start1[0]];
			int minvalue = maxvalue;
			for (i = 0; i < 2; i++) {
				for (j = start1[i]; j < m_iShowNum; j++) {
					int value1;
					value1 = m_CalcuData[i][m_iStart + j];
					maxvalue = Math.max(maxvalue, value1);
					minvalue = Math.min(minvalue, value1);
				}
			}

			if (maxvalue <= minvalue) {
				maxvalue = minvalue + 10000;
			}
			// As for RSI, the scale always covers at least 200,000 to 800,000.
			if (maxvalue < 800000) {
				maxvalue = 800000;
			}
			if (minvalue > 200000) {
				minvalue = 200000;
			}

			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.RIGHT);
			mPaint.setColor(-1);
			int tempY = mTechTopY + (mTechBottomY - mTechTopY)/2 - mFontH/3;
			String sText = STD.DataToString((maxvalue+minvalue)/2L, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
			tempY = mTechBottomY - mTechBottomY  - mFontH*2/3;
			sText = STD.DataToString(maxvalue+minvalue, 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Align.LEFT);
			mPaint.setColor(techColor1);
			int left = mLineLeft+5;
			String sText2 = "W%R(" + para[0] + "," + para[1] + ")  W%R1: "
					+ STD.DataToString(m_CalcuData[0][m_iIndex], 2);
			ViewTools.DrawText(canvas, sText2, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			mPaint.setColor(techColor2);
			left += mPaint.measureText(sText2);
			String sText3 = "  W%R2: " + STD.DataToString(m_CalcuData[1][m_iIndex], 2);
			ViewTools.DrawText(canvas, sText3, left, mLineRight, mKlineBottomY, mTechTopY, mPaint);
			
			int techX, techY;
			boolean bfirst;

			if( mKNum > 0 ) {
				int [] color = new int[2];
				color[0] = techColor1;
				color[1] = techColor2;

				double divscale = (double)(mTechBottomY - mTechTopY - 1)/(maxvalue - minvalue);
				
				for (i = 0; i < 2; i++) {
					techX = mLineLeft + m_iSeparate + m_iItemWidth / 2;
					Path path = new Path();
					bfirst = true;
					for (ii = 0; ii < m_iShowNum; ii++) {
						// Measured down from the pane top, so larger values plot lower, the
						// opposite of the other indicators.
						techY = mTechTopY + (int)((m_CalcuData[i][m_iStart + ii] - minvalue)*divscale + 0.5);
						if(techY >= mTechTopY && techY <= mTechBottomY) {
							if(bfirst) {
								bfirst = false;
								path.moveTo(techX, techY);
							} else {
								path.lineTo(techX, techY);
							}
						}
						techX += (m_iItemWidth + m_iSeparate);
					}  
					linePaint.setAntiAlias(true);
					linePaint.setColor(color[i]);
					PathEffect effect = new CornerPathEffect(3);   
					linePaint.setPathEffect(effect); 
					canvas.drawPath(path, linePaint);
				}
			}			
		}
		
		/**
		 * Works out how many bars fit and which bars are shown. With a 740 px line width, a
		 * separation of 3 and a width of 5, capacity is 737 / 8 = 92. From the sentinel start, 300
		 * bars give m_iStart 208 with 92 shown, while 50 bars give start 0 with 50 shown.
		 */
		private void getShowNum() {
			if(mKNum > 0) {
				m_iScreenNum = (mLineRight-mLineLeft-m_iSeparate)/(m_iItemWidth+m_iSeparate);
				// The -1 sentinel anchors the window to the newest bars; any other start is kept.
				if (m_iStart == -1) {
					m_iStart = mKNum - m_iScreenNum;
				}
				if (m_iStart < 0) {
					m_iStart = 0;
				}
				m_iShowNum = mKNum - m_iStart;
				if (m_iShowNum > m_iScreenNum) {
					m_iShowNum = m_iScreenNum;
				}
			}
		}
		
		/**
		 * Inverse of getXByIndex, clamped to the visible bars. With mLineLeft 60 and a pitch of 8,
		 * x = 100 gives 39 / 8 = 4, the fifth visible bar.
		 */
		private int getCurIndexByX(int x) {
			int index = (x - mLineLeft - 1) / (m_iItemWidth + m_iSeparate) + m_iStart;
			if (index < m_iStart) {
				index = m_iStart;
			} else if (index >= m_iStart + m_iShowNum) {
				index = m_iStart + m_iShowNum - 1;
			}
			return index;
		}
		
		/**
		 * Center x of a bar; it can fall outside the chart for bars not on screen.
		 */
		private int getXByIndex(int index) {
			return (mLineLeft + m_iSeparate + (index - m_iStart) * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2);
		}
	
		/**
		 * Width of the tap zone over the arrow panel, 10 px wider than the panel itself.
		 */
		private static final int LEFT_BTN_W = 110;
		/**
		 * Handles a single tap, the ACTION_UP passed on by onSingleTapUp. A tap in the K-line area
		 * selects the nearest bar and shows or updates the popup. A tap in the indicator pane
		 * advances mTechType, and a tap anywhere else closes the popup.
		 */
		public void onTouchLine(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int midX = (mLineLeft + mLineRight)/2;
			int oldX = getXByIndex(m_iIndex);

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 弹出按钮显示时，点击落在按钮区域内不处理
				if (x > mLineLeft && x < mLineLeft + LEFT_BTN_W && y > mKlineBottomY - 130
						&& y < mKlineBottomY && mPopinfoFlag) {
					return;
				}
				if (x > mLineLeft && x < mLineRight && y > mKlineTopY && y < mKlineBottomY) {
					m_iIndex = getCurIndexByX(x);
					
					// The popup's side is fixed when it is first added. Crossing the middle closes
					// it first, so that PopupInfo re-adds it on the other side.
					if (oldX < midX && x >= midX || oldX >= midX && x < midX)
					{
						DismissInfo();
					}
										
					PopupInfo();
					invalidate();
				} else if (x > mLineLeft && x < mLineRight && y > mTechTopY && y < mTechBottomY) {
					// Cycles with wrap-around inside the range set by bZhuliFlag: without the
					// flag, 10 (W&R) goes to 1 (volume); with it, 0x12 goes to 0x10.
					mTechType = mTechType + 1;
					if ( bZhuliFlag && (mTechType > TECH_ZLHYD) )
					{
						mTechType = TECH_ZLCC;					
					}
					else if( !bZhuliFlag && (mTechType > TECH_WR) )
					{
						mTechType = TECH_VOLUME;					
					}
					invalidate();
				} else {
					DismissInfo();
					invalidate();
				}
			}
		}

		/**
		 * Dragging while the popup is shown moves the selection like a tap. Dragging in the tech
		 * area advances the indicator on every move event.
		 */
		public void onMoveLine(MotionEvent event) {
			// Only ACTION_MOVE events act, and onScroll calls this only while the popup is shown.
			int x = (int) event.getX();
			int y = (int) event.getY();
			int midX = (mLineLeft + mLineRight)/2;
			int oldX = getXByIndex(m_iIndex);
			
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (x > mLineLeft && x < mLineRight && y > mKlineTopY && y < mKlineBottomY) {
					m_iIndex = getCurIndexByX(x);
					
					if (oldX < midX && x >= midX || oldX >= midX && x < midX)
					{
						DismissInfo();
					}
										
					PopupInfo();
					invalidate();
				} else if (x > mLineLeft && x < mLineRight && y > mTechTopY && y < mTechBottomY) {
					mTechType = mTechType + 1;
					if ( bZhuliFlag && (mTechType > TECH_ZLHYD) )
					{
						mTechType = TECH_ZLCC;					
					}
					else if( !bZhuliFlag && (mTechType > TECH_WR) )
					{
						mTechType = TECH_VOLUME;					
					}
					invalidate();
				} else {
					DismissInfo();
					invalidate();
				}
			}
		}

		/**
		 * Pans the window when a drag starts inside the K-line area; other drags return false.
		 * GestureDetector's distanceX is the previous x minus the current one, so dragging left
		 * gives a positive value and moves m_iStart toward newer bars.
		 */
		public boolean onScrollLine(float downY, float distanceX, float distanceY) {
			if (downY < mKlineTopY || downY > mKlineBottomY) {
				return false;
			}

			int moveX;
			moveX = Math.abs((int) distanceX);
			// Each scroll event must exceed one pitch and moves whole bars; remainders are not
			// carried to the next event. With a pitch of 8, distanceX 20 shifts the window by 2
			// bars and 7 shifts nothing.
			if (moveX > m_iItemWidth + m_iSeparate) {
				
				DismissInfo();
				
				int offset = 0;
				offset = moveX/(m_iItemWidth + m_iSeparate);
				if (distanceX < 0) {
					m_iStart = m_iStart - offset;
				} else {
					m_iStart = m_iStart + offset;
				}
				// Clamped so the last screen ends at the newest bar and the start stays at 0 or
				// above.
				if (m_iStart > mKNum - m_iScreenNum) {
					m_iStart = mKNum - m_iScreenNum;
				}
				if (m_iStart < 0) {
					m_iStart = 0;
				}
				
				getShowNum();
				invalidate();
			}
			return true;
		}

		/**
		 * Only the sign of distanceY matters: positive widens the candles by 2 px, anything else
		 * narrows them by 2. keep is true for flings, which also close the popup; the arrow
		 * buttons pass false.
		 */
		public boolean onScaleLine(float distanceY, boolean keep) {
			if( keep )
				DismissInfo();
			
			int last;
			if (distanceY > 0) {
				if (m_iItemWidth >= MAX_KLINE_WIDTH) {
					return true;
				}
				m_iItemWidth += 2;
			} else {
				if (m_iItemWidth <= 1) {
					return true;
				}
				m_iItemWidth -= 2;
			}
			
			if(mKNum > 0) {
				m_iScreenNum = (mLineRight - mLineLeft - m_iSeparate)
				/ (m_iItemWidth + m_iSeparate);
	
				// Keeps the right edge fixed. Widening from 5 to 7 on a 740 px chart drops
				// capacity from 92 to 73 (737 / 10). With bars 208 to 299 shown, last is 300 and
				// the new start is 227.
				last = m_iStart + m_iShowNum;
				m_iStart = last - m_iScreenNum;
				if (m_iStart < 0) {
					m_iStart = 0;
				}
	
				m_iShowNum = mKNum - m_iStart;
				if (m_iShowNum > m_iScreenNum) {
					m_iShowNum = m_iScreenNum;
				}
	
				// Then scrolls just enough to keep the selected bar on screen.
				if (m_iIndex < m_iStart)
					m_iStart = m_iIndex;
				if (m_iIndex > (m_iStart + m_iScreenNum - 1))
					m_iStart = m_iIndex + 1 - m_iScreenNum;
				
				invalidate();
			}
			
			return true;
		}
		
		/**
		 * Steps the selection by dir and scrolls the window to keep it visible; a step past either
		 * end is ignored. PopupInfo then refreshes the popup or shows it.
		 */
		public void onMoveIndex(int dir) {
			if ((dir <= 0 || m_iIndex < mKNum - 1) && (dir >= 0 || m_iIndex != 0)) {
				m_iIndex = m_iIndex + dir;
				if (m_iIndex < m_iStart)
					m_iStart = m_iIndex;
				if (m_iIndex > (m_iStart + m_iScreenNum - 1))
					m_iStart = m_iIndex + 1 - m_iScreenNum;
				
				PopupInfo();

				invalidate();
			}
		}
	}

	/***********************************************************************************************/
	/*************************************** 手势监听回调函数 ******************************************/
	/***********************************************************************************************/
	@Override
	public boolean onDown(MotionEvent e) {
		
		// Returning true on the down event keeps the detector receiving the rest of the gesture
		// through onTouch.
		return true;
	}

	/**
	 * A fling counts as a scale gesture when its vertical travel from down to up exceeds 2 x
	 * mLineSpace, half the K-line area's height; upward flings widen the candles. With mLineSpace
	 * 90, the travel must pass 180 px.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d("123", "--- onFling --- dy: "+ (e1.getY()-e2.getY()));
		if( Math.abs(e1.getY()-e2.getY()) > 2*mKLine.mLineSpace )
			return mKLine.onScaleLine(e1.getY() - e2.getY(), true);
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * While the popup is shown, horizontal drags move the selection through onMoveLine; otherwise
	 * drags pan the chart.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean ret = false;
		if( mPopinfoFlag ) {
			Log.d("123", "--- onScroll --- "+ e1.getX()+", "+e2.getX() + " -- "+distanceX);
			if( distanceX > 0 || distanceX < 0 )
				mKLine.onMoveLine(e2);
			ret = true;
		} else {
			Log.d("123", "--- onScroll --- "+ e1.getX() + " -- "+distanceX);
			ret = mKLine.onScrollLine(e1.getY(), distanceX, distanceY);
		}
		
		return ret;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Taps go to onTouchLine, and the result is not reported as consumed.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mKLine.onTouchLine(e);
		return false;
	}

	/**
	 * Every touch on this frame goes to the detector, whose return value decides whether later
	 * events of the gesture arrive.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
