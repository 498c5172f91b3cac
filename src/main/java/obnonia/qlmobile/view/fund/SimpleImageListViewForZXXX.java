package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.util.AttributeSet;

import obnonia.qlmobile.model.ZXXX;

/**
 * Home-page list of the user's service-centre messages (title and date), in the rows of
 * SimpleImageListView.
 */
public class SimpleImageListViewForZXXX extends TitleDateListView<ZXXX> {

	/**
	 * Only the XML constructor exists, so this list can be built from a layout but not from code.
	 */
	public SimpleImageListViewForZXXX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected String getTitle(ZXXX item) {
		return item.title;
	}

	protected String getDate(ZXXX item) {
		return item.date;
	}
}
