package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import obnonia.qlmobile.model.JCRS_SUB;
import obnonia.qlmobile.tablet.csco.R;

/**
 * Home-page list of info items (title and date) whose rows carry an icon from their layout.
 */
public class SimpleImageListView extends TitleDateListView<JCRS_SUB> {

	/**
	 * A transparent drawable replaces the list selector when the effect is off, so a tap leaves
	 * the row unchanged. Passing true restores the standard highlight.
	 */
	public SimpleImageListView(Context context) {
		super(context);
	}

	public SimpleImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Without the effect a tapped row shows no highlight.
	 */
	public void setSelectorEffect(boolean effect) {
		if (effect) {
			setSelector(R.drawable.list_select_bg);
		} else {
			setSelector(new ColorDrawable(0));
		}
	}

	protected String getTitle(JCRS_SUB item) {
		return item.title;
	}

	protected String getDate(JCRS_SUB item) {
		return item.date;
	}
}
