package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.util.AttributeSet;

import obnonia.qlmobile.tablet.csco.R;

/**
 * The same info list without the icon, for the trial user's home page.
 */
public class SimpleItemListView extends SimpleImageListView {

	public SimpleItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Setting this after super is enough because rows are inflated in getView, which runs only
		// after construction.
		layoutId = R.layout.shiji_simple_list_item_2_for_layout40;
	}
}
