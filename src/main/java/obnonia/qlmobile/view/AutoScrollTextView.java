package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Marquee that draws its text itself, moving it from the right edge of the given width to the
 * left until it has left the view, then starting again.
 */
public class AutoScrollTextView extends TextView {
	private static final int STEP = 1;
	private static final int DELAY = 30;
	private Paint mPaint;
	private String mText = "";
	private float mTextLength;
	private float mViewWidth;
	private float mStep;
	private boolean mIsScrolling = false;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the text set in XML, so that text must be in place before this is called.
	 */
	public void init(int viewWidth, int textColor) {
		mPaint = getPaint();
		mPaint.setColor(textColor);
		mText = getText().toString();
		mTextLength = mPaint.measureText(mText);
		mViewWidth = viewWidth;
		mStep = 0;
	}

	public void startScroll() {
		mIsScrolling = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before init() there is no paint of its own, so plain TextView drawing is used.
		if (mPaint == null) {
			super.onDraw(canvas);
			return;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so this centres the baseline. A height of 40 with ascent -12 and
		// descent 4 gives (40 + 12 - 4) / 2 = 24.
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		// At step 0 the text begins at the right edge of the given width.
		canvas.drawText(mText, mViewWidth - mStep, y, mPaint);
		if (mIsScrolling) {
			mStep += STEP;
			// Once the text's right end has passed the left edge it starts again from the right.
			if (mStep > mViewWidth + mTextLength) {
				// For a width of 300 and text 120 long, this happens after step 421, about 421
				// frames of 30 ms, roughly 12.6 s.
				mStep = 0;
			}
			postInvalidateDelayed(DELAY);
		}
	}
}
