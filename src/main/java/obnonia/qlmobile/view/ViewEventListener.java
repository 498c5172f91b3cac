package obnonia.qlmobile.view;

import android.view.View;

/**
 * Reports a button or segment event of a quote view to its screen: StockNamePanel sends 110-113,
 * TrendView the history-day ids 101-105 and KLineView the K-line cycles 1-7.
 */
public interface ViewEventListener {
	/**
	 * src is the view that raised the event; event is one of the ids above.
	 */
	void onViewEvent(View src, int event);
}
