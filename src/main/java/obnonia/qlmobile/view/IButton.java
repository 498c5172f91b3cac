package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * Small picture button of the chart views: a normal and a pressed image, optionally a label.
 * Its width follows the label when the layout asks for wrap_content.
 */
public class IButton extends Button {
	public static final int PICTURE = 1;
	private int mDefaultRes;
	private int mPressedRes;

	public IButton(Context context, int id, int style) {
		super(context);
		setId(id);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// Both the TextView and the View minimums are zeroed, so the Button theme's minimum size
		// does not enlarge small picture buttons.
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		setPadding(6, 0, 6, 0);
	}

	public void setDefaultDrawable(int res) {
		mDefaultRes = res;
		updateBackground();
	}

	public void setPressedDrawable(int res) {
		mPressedRes = res;
		updateBackground();
	}

	/**
	 * The size is in pixels, as the chart views read it from a dimension.
	 */
	@Override
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void parseText(String text) {
		setText(text);
	}

	private void updateBackground() {
		StateListDrawable sd = new StateListDrawable();
		// A StateListDrawable uses the first state that matches, and the empty default set matches
		// everything. The pressed image must therefore be added first.
		if (mPressedRes != 0) {
			sd.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(mPressedRes));
		}
		if (mDefaultRes != 0) {
			sd.addState(new int[] {}, getResources().getDrawable(mDefaultRes));
		}
		// Rebuilt by each setter, so the two images may be given in either order.
		setBackgroundDrawable(sd);
	}
}
