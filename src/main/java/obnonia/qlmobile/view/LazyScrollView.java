package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical scroller that tells its listener where it came to rest after the user lets go: at the
 * top, at the bottom or in between. One callback per gesture, once scrolling has settled.
 */
public class LazyScrollView extends ScrollView {
	private static final int MSG_CHECK = 1;
	/**
	 * Milliseconds between checks. The scroll counts as settled once scrollY is unchanged across
	 * one delay.
	 */
	private static final int CHECK_DELAY = 200;
	private View view;
	private OnScrollListener onScrollListener;
	private int lastScrollY = -1;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_CHECK) {
				return;
			}
			// Still moving (a fling): look again later.
			if (lastScrollY != getScrollY()) {
				lastScrollY = getScrollY();
				sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY);
				return;
			}
			if (onScrollListener == null || view == null) {
				return;
			}
			// Tested before the top, so content shorter than the view reports bottom even at
			// scrollY 0.
			if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {
				onScrollListener.onBottom();
			} else if (getScrollY() == 0) {
				onScrollListener.onTop();
			} else {
				onScrollListener.onScroll();
			}
		}
	};

	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP && view != null) {
				lastScrollY = getScrollY();
				// Dropping pending checks keeps a single chain per gesture, so each release gives
				// one callback.
				handler.removeMessages(MSG_CHECK);
				handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY);
			}
			// Returning false leaves the touch to ScrollView's own scrolling.
			return false;
		}
	};

	/**
	 * Takes the content (child 0) whose height decides the bottom, and starts watching touches.
	 * Call it once the layout has been inflated.
	 */
	public void getView() {
		view = getChildAt(0);
		if (view != null) {
			setOnTouchListener(onTouchListener);
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public interface OnScrollListener {
		void onTop();
		void onScroll();
		void onBottom();
	}
}
