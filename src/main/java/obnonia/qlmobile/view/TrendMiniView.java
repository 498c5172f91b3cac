/*
 * Draws a small intraday price chart: price labels on the left, and a line through each trend
 * point's price drawn over a background bitmap. setStockData and onLayout both call updateView,
 * which runs drawInit to recompute the plot area and scales from the view size and stock data,
 * then invalidates. onDraw then draws the bitmap, labels and path using those stored coordinates
 * and scales. The vertical axis is centred on the previous close, with the largest distance of any
 * price from it mapped to half the height.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

public class TrendMiniView extends View {

    private float mFontSize;

    private Paint mPaint;
    private Paint linePaint;

    private Context mContext;
    private tagLocalStockData mStockData;
    /**
     * Set in onLayout to the bounds passed by the framework. Only its width and height feed the
     * geometry, so it stays zero-sized until the first layout.
     */
    private Rect mClientRect;

    private int mTLineColor;//分时线颜色
    private PathEffect mEffects ;

    private int mFontH_M = 0;

    private int mLeft = 0;
    private int mRight = 0;

    private int mLineLeft = 0;
    private int mLineRight = 0;

    private int mTlineTopY = 0;
    private int mTlineMidY = 0;
    private int mTlineBottomY = 0;

    /**
     * Pixels per trade minute horizontally and pixels per price unit vertically, both set in
     * drawInit.
     */
    private double mXScales = 0;
    private double mYScales = 0;
    /**
     * Largest price distance from the previous close, used for the upper and lower price labels.
     */
    private int mPriceOffset;
    private int mDataNum;
    private Bitmap bitmap;

    public TrendMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TrendMiniView(Context context, tagLocalStockData data) {
        super(context);
        mContext = context;
        initView();
        setStockData(data);
    }

    public void setStockData(tagLocalStockData data) {
        mStockData = data;
        updateView();
    }



    private void initView() {
        mClientRect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        linePaint = new Paint();
        mEffects = new CornerPathEffect(3);

        mFontSize = getResources().getDimension(R.dimen.font_xsmall);
        mFontH_M = ViewTools.getFontHeight(mFontSize);

        mTLineColor = getResources().getColor(R.color.trend_mini);

        bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.bg_tline_simple);
    }

    private void drawInit()//初始化各区域坐标
    {

        mLeft = mClientRect.left;
        mRight = mClientRect.right;

        mPaint.setTextSize(mFontSize);
        // The plot starts after room for the sample label "12345.67" and ends 2 pixels before the
        // right edge.
        mLineLeft = (int) mPaint.measureText( "12345.67");
        mLineRight = (mRight - mLeft) - 2;

        mTlineTopY = 0;
        mTlineBottomY = (mClientRect.bottom - mClientRect.top);
        mTlineMidY = (mTlineTopY + mTlineBottomY) / 2;

        if (mStockData != null) {
            // Fewer than two trade minutes falls back to 241 columns. For example, width 200 with
            // a label width of 40 gives mLineRight 198 and mXScales (198 - 40 - 1) / 241, about
            // 0.65 pixels per point.
            int maxnum = mStockData.getTradeMinute();
            if (maxnum <= 1) {
                maxnum = 241;
            }

            mXScales = (mLineRight - mLineLeft - 1.0) / maxnum;

            int maxPriceOffset = 0;
            mPriceOffset = 0;

            mDataNum = mStockData.getTrendNum();
            if (mDataNum > 0) {
                // Seeded with the day's high and low so the range covers them even if no trend
                // point reaches them.
                int i, maxprice = mStockData.high, minprice = mStockData.low;

                for (i = 0; i < mDataNum; i++) {
                    tagLocalTrendData TrendData = mStockData.getTrendData(i);
                    if (TrendData != null) {
                        maxprice = Math.max(TrendData.now, maxprice);
                        minprice = Math.min(TrendData.now, minprice);
                    }
                }
                // A price of 0 or below leaves that side's value unchanged. Otherwise each side
                // becomes its absolute distance from the previous close.
                if (maxprice > 0)	//得到的最大值~
                {
                    maxprice -= mStockData.yesterday;
                    if (maxprice < 0)
                        maxprice = -maxprice;
                }
                if (minprice > 0) {
                    minprice = mStockData.yesterday - minprice;
                    if (minprice < 0)
                        minprice = -minprice;
                }
                maxPriceOffset = Math.max(minprice, maxprice);
                //根据小数位数确定价格倍数
                int times[] = {10000, 1000, 100, 10, 1};
                int t_times = 100;
                // A pricedot of 0 to 4 picks 10000 down to 1; any other value keeps 100. A flat
                // day with pricedot 2 thus gets an offset of 200, so the vertical scale is never
                // computed from a zero range.
                if (mStockData.pricedot >= 0 && mStockData.pricedot < times.length) {
                    t_times = times[mStockData.pricedot];
                }
                //分时线坐标计算
                if (maxPriceOffset == 0) {
                    maxPriceOffset = 2 * t_times;
                }
                if (maxPriceOffset > 0) {
                    // Half the height minus one pixel maps to the offset. For example, height 50,
                    // yesterday 1000, high 1050 and low 980 give an offset of 50 and mYScales 24 /
                    // 50 = 0.48, so a price of 1050 is drawn at y = 25 - 50 * 0.48 = 1.
                    mYScales = (mTlineBottomY - mTlineMidY - 1.0) / maxPriceOffset;
                }
                mPriceOffset = maxPriceOffset;
            }
        }
    }


    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mClientRect.set(left, top, right, bottom);
            this.updateView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        // Defaults are 200 wide and 50 high. An exact spec is taken as is, and an at-most spec
        // caps the default.
        int result = 200;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 50;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawNow(canvas);
    }


    public void updateView() {
        drawInit();
        invalidate();
    }

    private void drawNow(Canvas canvas) {
        this.drawBackground(canvas);
        this.drawTrendLine(canvas);
    }

    protected void drawBackground(Canvas canvas) {

        //画分时线线框
        linePaint.setAntiAlias(false);
        linePaint.setColor(Color.BLACK);
        linePaint.setColor(Color.WHITE);

        linePaint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect();
        rect.set( mLineLeft, mTlineTopY, mLineRight, mTlineBottomY);
        // The background bitmap is scaled into the plot rectangle, not the full view.
        canvas.drawBitmap(bitmap, null, rect, linePaint);
    }

    protected void drawTrendLine(Canvas canvas) {
        if (mStockData == null) {
            return;
        }
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // The three labels are right-aligned just left of the plot. They show the previous close,
        // the close plus the offset at the top, and the close minus the offset near the bottom,
        // which is clamped to 0 when the offset reaches the close.
        mPaint.setColor(Color.WHITE);
        // 昨收盘
        ViewTools.DrawPrice(canvas, mLineLeft - 2, mTlineTopY, mTlineBottomY,
                mStockData.yesterday, 1, mStockData.yesterday, mStockData.pricedot,
                mPaint, false);

        // 上涨价格
        ViewTools.DrawPrice(canvas, mLineLeft - 2, mTlineTopY,
                mStockData.yesterday + mPriceOffset, 1, mStockData.yesterday,
                mStockData.pricedot, mPaint, false);

        // 下跌价格
        ViewTools.DrawPrice(canvas, mLineLeft - 2, mTlineBottomY - mFontH_M,
                mStockData.yesterday > mPriceOffset ? mStockData.yesterday - mPriceOffset : 0, 1, mStockData.yesterday,
                mStockData.pricedot, mPaint, false);

        mDataNum = mStockData.getTrendNum();

        if (mDataNum > 0) {
            int i;
            boolean bfirst = true;
            double x = mLineLeft + 1, last = x;
            float y_now;
            tagLocalTrendData TrendData;

            Path path_now = new Path();

            for (i = 0; i < mDataNum; i++) {
                // Null trend entries are skipped without advancing x, so the line stays
                // continuous. The first valid point starts at mLineLeft + 1 and each later one
                // moves right by mXScales.
                x = last;
                TrendData = mStockData.getTrendData(i);
                if (TrendData != null) {
                    // Prices above the previous close are drawn above the midline and lower ones
                    // below it.
                    y_now = (float) (mTlineMidY - (TrendData.now - mStockData.yesterday) * mYScales);
                    if (bfirst) {
                        bfirst = false;
                        path_now.moveTo((float) x, y_now);
                    } else {
                        x += mXScales;
                        path_now.lineTo((float) x, y_now);
                    }
                    last = x;
                }
            }
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            // The corner effect rounds the joints of the path with a 3 pixel radius.
            linePaint.setPathEffect(mEffects);
            linePaint.setStrokeWidth(1);
            linePaint.setColor(mTLineColor);
            canvas.drawPath(path_now, linePaint);
        }
    }
}
