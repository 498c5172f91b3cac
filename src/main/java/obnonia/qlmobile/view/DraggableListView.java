package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import obnonia.qlmobile.tablet.csco.R;

/**
 * List whose rows can be dragged to a new place: a vertical move past the touch slop lifts the
 * row, a copy of it follows the finger, and letting go reports drop(from, to). A tap on a row's
 * R.id.delete child reports onDeleteClicked instead. The adapter's data is moved by the listener.
 */
public class DraggableListView extends ListView {
	private static final int SCROLL_STEP = 20;
	private DropListener mDropListener;
	private int mTouchSlop;
	private int mFrom = INVALID_POSITION;
	private int mDeletePos = INVALID_POSITION;
	private int mDownY;
	private int mDragY;
	private int mDragOffset;
	private boolean mDragging = false;
	private Bitmap mDragBitmap;
	private Paint mDragPaint = new Paint();
	private Rect mTempRect = new Rect();

	public DraggableListView(Context context) {
		super(context);
		init();
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The slop is scaled for screen density. A move must go beyond it before a row lifts, so
		// taps and small jitters still reach the list as clicks.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// At 180 of 255 opaque, the rows under the floating copy show through it.
		mDragPaint.setAlpha(180);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public interface DropListener {
		void drop(int from, int to);
		void onDeleteClicked(int index);
	}

	private void onDown(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		mDownY = y;
		mFrom = pointToPosition(x, y);
		// Cleared on every down, so a delete press from an earlier gesture never carries over.
		mDeletePos = INVALID_POSITION;
		if (mFrom == INVALID_POSITION) {
			return;
		}
		// Children are indexed from the first visible row, so adapter position 12 with 10 on top
		// is child 2.
		View row = getChildAt(mFrom - getFirstVisiblePosition());
		View del = row == null ? null : row.findViewById(R.id.delete);
		if (del != null && del.getVisibility() == View.VISIBLE) {
			del.getDrawingRect(mTempRect);
			// The drawing rect is in the delete view's own coordinates. It is moved into the
			// list's coordinates so it can be compared with the touch point.
			offsetDescendantRectToMyCoords(del, mTempRect);
			if (mTempRect.contains(x, y)) {
				mDeletePos = mFrom;
			}
		}
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		if (mDragging || mFrom == INVALID_POSITION || mDeletePos != INVALID_POSITION
				|| Math.abs((int) ev.getY() - mDownY) <= mTouchSlop) {
			return mDragging;
		}
		View row = getChildAt(mFrom - getFirstVisiblePosition());
		// Bitmap.createBitmap throws for a zero width or height, so an unlaid row cannot be
		// lifted.
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return false;
		}
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		// Keeps the finger at the same point of the copy. With a down at y=130 and a row top of
		// 100, the copy is drawn 30 above the finger.
		mDragOffset = mDownY - row.getTop();
		mDragY = (int) ev.getY();
		mDragging = true;
		// The list's own press and scroll handling is cancelled while a row is dragged.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
		return true;
	}

	/**
	 * The row under y; between rows the next one, above the list the first visible one and below
	 * it the last.
	 */
	private int targetPosition(int y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getLastVisiblePosition();
	}

	private void stopDrag() {
		mDragging = false;
		mFrom = INVALID_POSITION;
		if (mDragBitmap != null) {
			// Recycling frees the pixels at once. The field is nulled so dispatchDraw never draws
			// a recycled bitmap.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDropListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				onDown(ev);
				// Taking the down over the delete child keeps the row from getting the press. The
				// tap is then settled in onTouchEvent.
				if (mDeletePos != INVALID_POSITION) {
					return true;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startDragIfMoved(ev)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDropListener == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		}
		// While delete is pressed, every event is consumed. The click fires only if the finger
		// comes up over the same row.
		if (mDeletePos != INVALID_POSITION) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				int pos = mDeletePos;
				mDeletePos = INVALID_POSITION;
				if (action == MotionEvent.ACTION_UP && pointToPosition((int) ev.getX(), (int) ev.getY()) == pos) {
					mDropListener.onDeleteClicked(pos);
				}
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			startDragIfMoved(ev);
		}
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			// Near the top or bottom edge the list scrolls so that far rows can be reached.
			if (y < getHeight() / 6) {
				smoothScrollBy(-SCROLL_STEP, 30);
			} else if (y > getHeight() * 5 / 6) {
				smoothScrollBy(SCROLL_STEP, 30);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// stopDrag clears mFrom, so it is read first.
			int from = mFrom;
			// A finger above the list drops onto the first visible row.
			int to = y < 0 ? getFirstVisiblePosition() : targetPosition(y);
			stopDrag();
			if (to != INVALID_POSITION) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The copy is drawn after the children, so it floats above them.
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, mDragPaint);
		}
	}
}
