/*
 * Draws three count strings in a row, the first at the left edge, the third at the right edge and
 * the middle one centred, with a bar beneath them split into three coloured spans sized by those
 * counts. Callers set the strings and then call updateView to redraw. The text is drawn exactly as
 * given, while the bar parses the same strings separately, so text that does not parse still shows
 * but adds nothing to the bar.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Counts of rising, unchanged and falling members of a board: the three numbers over a bar split
 * in proportion, red for up, grey for unchanged, green for down. Sized for a board-list cell.
 */
public class GraphView extends View {
	private static final int COLOR_UP = 0xFFF44949;
	private static final int COLOR_SAME = Color.GRAY;
	private static final int COLOR_DOWN = 0xFF339900;
	/**
	 * Preferred size handed to resolveSize: an exact size from the layout wins, and an at-most
	 * limit smaller than this caps it.
	 */
	private static final int WIDTH = 96;
	private static final int HEIGHT = 50;
	/**
	 * Protected so a subclass can enlarge the text and the bar. Both are read on every onDraw.
	 */
	protected float mTextSize = 14;
	protected int mBarHeight = 6;
	private String mUp = "0";
	private String mDown = "0";
	private String mSame = "0";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUp(String up) {
		mUp = up;
	}

	public void setDown(String down) {
		mDown = down;
	}

	public void setSame(String same) {
		mSame = same;
	}

	public void updateView() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(WIDTH, widthMeasureSpec), resolveSize(HEIGHT, heightMeasureSpec));
	}

	/**
	 * Negative numbers become 0, as does text that does not parse. For example, " 12 " gives 12,
	 * "-3" gives 0 and "n/a" gives 0.
	 */
	private static int toInt(String s) {
		try {
			return Math.max(0, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int pad = 4;
		mPaint.setTextSize(mTextSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the glyphs on the middle of the area above the bar, then lifts them 2 px. For
		// example, with h 50 and bar 6 the middle is 22; if ascent were -13 and descent 3, the
		// baseline would be 22 + 5 - 2 = 25.
		float textY = (h - mBarHeight) / 2 - (fm.ascent + fm.descent) / 2 - 2;

		mPaint.setColor(COLOR_UP);
		mPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(mUp, pad, textY, mPaint);
		mPaint.setColor(COLOR_SAME);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mSame, w / 2, textY, mPaint);
		mPaint.setColor(COLOR_DOWN);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(mDown, w - pad, textY, mPaint);

		// The bar sits under the numbers; with no members at all it is drawn grey throughout.
		int up = toInt(mUp);
		int same = toInt(mSame);
		int down = toInt(mDown);
		int total = up + same + down;
		// The bar starts 2 px below the lowest point of the text.
		float top = textY + fm.descent + 2;
		float bottom = top + mBarHeight;
		float left = pad;
		float len = w - 2 * pad;
		if (total == 0) {
			mPaint.setColor(COLOR_SAME);
			canvas.drawRect(left, top, left + len, bottom, mPaint);
			return;
		}
		// With w 96 and pad 4, len is 88. For up 3, same 1 and down 4 (total 8), x1 = 4 + 33 = 37
		// and x2 = 37 + 11 = 48. The third span always ends at left + len, so rounding leaves no
		// gap.
		float x1 = left + len * up / total;
		float x2 = x1 + len * same / total;
		mPaint.setColor(COLOR_UP);
		canvas.drawRect(left, top, x1, bottom, mPaint);
		mPaint.setColor(COLOR_SAME);
		canvas.drawRect(x1, top, x2, bottom, mPaint);
		mPaint.setColor(COLOR_DOWN);
		canvas.drawRect(x2, top, left + len, bottom, mPaint);
	}
}
