package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that turns exactly one page per fling, however fast the fling is.
 */
@SuppressWarnings("deprecation")
public class PageGallery extends Gallery {

	public PageGallery(Context context) {
		super(context);
	}

	public PageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous page, as the left arrow key does.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A key step moves the selection by one item. Returning true keeps Gallery's own fling
		// from running as well.
		onKeyDown(keyCode, null);
		return true;
	}
}
