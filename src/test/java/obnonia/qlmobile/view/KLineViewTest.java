/*
 * Builds a KLineView in a bare activity on hand-made daily bars and checks its computed data by
 * reflection on the inner KLine. show must run first in each test: it fills the application's
 * K-line list, lays out the view and caches the KLine that num and get read by field name. The
 * average dialog writes the static QLMobile.userKLINE, so restoreParams puts 5 back after every
 * test.
 */
package obnonia.qlmobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.tablet.csco.R;

/** The K-line chart's rules on known bars: ex-right adjustment, averages and their parameter, indicators, zoom and pan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class KLineViewTest {
	private KLineView view;
	private KLineView.KLine line;

	@After
	public void restoreParams() {
		// Without this, the 3 set in the dialog test would carry into later tests, whose 5-bar
		// expectations would fail.
		QLMobile.userKLINE[0] = 5;
	}

	/** 10送5派2 on 2024-05-29: forward adjustment maps the earlier bars down, backward maps the later ones up. */
	@Test
	public void forwardAndBackwardAdjustmentCloseTheExRightGap() {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		tagLocalKLineData.tagWeightData w = new tagLocalKLineData.tagWeightData();
		// Dated on the third bar, so the first two bars fall before the ex-right day and the last
		// two on or after it.
		w.date = 20240529;
		w.SGS = 50000;
		w.HL = 20000;
		app.getCurrStockData().weightData.add(w);
		// The close drops from 152000 to 100000 on the ex-right day.
		show(new int[] { 20240527, 20240528, 20240529, 20240530 }, 152000, 152000, 100000, 101000);

		// Mode 2 maps the earlier bars down to 100000, level with the ex-right day's close; the
		// later bars stay as they are.
		assertEquals(new ArrayList<Integer>(java.util.Arrays.asList(100000, 100000, 100000, 101000)), closesAfterPicking(2));
		// Mode 3 maps the later bars up, 100000 to 152000 and 101000 to 153500, leaving the
		// earlier bars as they are.
		assertEquals(new ArrayList<Integer>(java.util.Arrays.asList(152000, 152000, 152000, 153500)), closesAfterPicking(3));
		// Mode 0 gives the raw closes back, so a pick does not build on the one before it.
		assertEquals(new ArrayList<Integer>(java.util.Arrays.asList(152000, 152000, 100000, 101000)), closesAfterPicking(0));
	}

	/** The first average follows the parameter set in the dialog, which QLMobile keeps. */
	@Test
	public void averageFollowsTheParameterSetInTheDialog() {
		// The closes run 10000, 20000, … 300000.
		show(null, closes(30));
		// With the default 5 bars the last average is (260000+270000+280000+290000+300000)/5 =
		// 280000.
		assertEquals(280000, average(0)[29]);

		((android.view.View) ReflectionHelpers.getField(view, "mAvgSetting")).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.numpicker1)).setText("3");
		dialog.findViewById(R.id.bset).performClick();

		assertEquals(3, QLMobile.userKLINE[0]);
		// With 3 bars the last average is (280000+290000+300000)/3 = 290000.
		assertEquals(290000, average(0)[29]);
		// Index 1 has only two bars, fewer than three, so its average stays 0.
		assertEquals(0, average(0)[1]);
	}

	/** Dragging over the indicator area steps through every indicator the switch offers, and the switch marks each one. */
	@Test
	public void dragOverIndicatorsStepsThroughAllThatTheSwitchOffers() {
		show(null, closes(30));
		PopupSwitchBtn popup = ReflectionHelpers.getField(view, "mPopupTech");
		GridView grid = popup.getContentView().findViewById(R.id.gridview_dialog);
		// The centre of the indicator area, between the line's left and right edges and the area's
		// top and bottom.
		int x = (num("mLineLeft") + num("mLineRight")) / 2;
		int y = (num("mTechTopY") + num("mTechBottomY")) / 2;
		for (int i = 0; i < popup.kIds.length; i++) {
			line.onMoveLine(event(MotionEvent.ACTION_MOVE, x, y));
			// Each move steps to the next entry of kIds; after the last entry the view moves on to
			// volume.
			int type = i + 1 < popup.kIds.length ? popup.kIds[i + 1] : KLineView.TECH_VOLUME;
			assertEquals(type, view.getTechType());
			// The popup is given the new type, and its adapter's selected position must point at
			// that same entry.
			popup.setSelectID(type);
			assertEquals(type, popup.kIds[((PopupSwitchBtn.PopupSwitchBtnAdapter) grid.getAdapter()).getSelectedItemPosition()]);
		}
	}

	/** A tap shows the bar's popup; the zoom button widens the bars and keeps it; a fling closes it; a drag pans to older bars. */
	@Test
	public void tapShowsInfoZoomKeepsItAndDragPansToOlderBars() {
		show(null, closes(150));
		int top = num("mKlineTopY"), bottom = num("mKlineBottomY");
		// A tap 20 px inside the right edge, at the chart's middle height, picks a bar and shows
		// its popup.
		line.onTouchLine(event(MotionEvent.ACTION_UP, num("mLineRight") - 20, (top + bottom) / 2));
		assertTrue(ReflectionHelpers.<Boolean>getField(view, "mPopinfoFlag"));

		view.findViewById(R.id.pop_btn_up).performClick();
		// The zoom button sets the bars 7 px wide and leaves the popup open.
		assertEquals(7, num("m_iItemWidth"));
		assertTrue(ReflectionHelpers.<Boolean>getField(view, "mPopinfoFlag"));

		// An upward fling from the bottom to the top, with velocity -1000, closes the popup and
		// widens the bars to 9 px.
		view.onFling(event(MotionEvent.ACTION_DOWN, 300, bottom), event(MotionEvent.ACTION_UP, 300, top), 0, -1000);
		assertFalse(ReflectionHelpers.<Boolean>getField(view, "mPopinfoFlag"));
		assertEquals(9, num("m_iItemWidth"));

		int start = num("m_iStart");
		// A 60 px drag to the right (distance -60) moves the first visible bar index back, toward
		// older bars.
		view.onScroll(event(MotionEvent.ACTION_DOWN, 300, (top + bottom) / 2), event(MotionEvent.ACTION_MOVE, 360, (top + bottom) / 2), -60, 0);
		assertTrue(num("m_iStart") < start);
	}

	/** Shows daily bars (dates default to consecutive days) with the given closes, laid out as on the detail screen. */
	private void show(int[] dates, int... closes) {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		app.getKLineData().clear();
		for (int i = 0; i < closes.length; i++) {
			tagLocalKLineData bar = new tagLocalKLineData();
			// Without dates the bars fall on 20230101 + i, with date and qldate set to the same
			// value.
			bar.date = bar.qldate = dates != null ? dates[i] : 20230101 + i;
			// Flat bars: open, high, low and close are equal, so averages and adjustments depend
			// only on the close.
			bar.open = bar.high = bar.low = bar.close = closes[i];
			bar.volume = 100000;
			app.getKLineData().add(bar);
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		view = new KLineView(host);
		// The fixed 680×420 size gives the layout the area edges that the tests read later.
		host.setContentView(view, new android.view.ViewGroup.LayoutParams(680, 420));
		// Idling the main looper runs the layout, so the KLine's area fields are set before any
		// test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		line = ReflectionHelpers.getField(view, "mKLine");
	}

	private ArrayList<Integer> closesAfterPicking(int mode) {
		((android.view.View) ReflectionHelpers.getField(view, "mFuquanBtn")).performClick();
		PopupFuquan popup = ReflectionHelpers.getField(view, "mPopupFuquan");
		ListView list = popup.getContentView().findViewById(R.id.poplist);
		// Clicks the list item by position, so mode is the index of the option picked.
		list.performItemClick(null, mode, mode);
		ArrayList<Integer> closes = new ArrayList<Integer>();
		for (tagLocalKLineData bar : this.<ArrayList<tagLocalKLineData>>get("mKData"))
			closes.add(bar.close);
		return closes;
	}

	private static int[] closes(int n) {
		int[] c = new int[n];
		// e.g. closes(3) gives 10000, 20000, 30000.
		for (int i = 0; i < n; i++)
			c[i] = (i + 1) * 10000;
		return c;
	}

	private int[] average(int i) {
		tagLocalKLineData.tagKAverageInfo[] avg = get("mKAverage");
		return avg[i].data;
	}

	private int num(String field) {
		return ReflectionHelpers.<Integer>getField(line, field);
	}

	private <T> T get(String field) {
		return ReflectionHelpers.getField(line, field);
	}

	private static MotionEvent event(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}
}
