package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that moves a partner view along with itself, so a table header and its
 * body scroll together. Each of the two is given the other.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With null, the partner no longer follows.
	 */
	public void setScrollView(View view) {
		mView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The partner's own onScrollChanged calls back here, but scrollTo to the same place does
		// not scroll again, so the pair does not loop.
		if (mView != null) {
			// The vertical offset is passed along as well.
			mView.scrollTo(l, t);
		}
	}
}
