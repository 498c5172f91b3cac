package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The board detail's larger up/same/down graph; its size comes from the layout.
 */
public class LargeGraphView extends GraphView {

	public LargeGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after the super call; onDraw reads them, so they apply from the first draw.
		mTextSize = 20;
		mBarHeight = 12;
	}
}
