/*
 * Opens the stock detail screen StockInfo3Activity in two ways, from the index marquee and from a
 * ranking row, and checks what it shows and requests. The checks cover index counts, a trend that
 * grows with pushes, history days, ticks, the my-stock toggle, next and previous, list dialogs,
 * quick buy and K-line periods. openFromMarquee and openFromRanking both start the main window,
 * set main and app, and end in detail(), which waits until the detail is current and has trend
 * data. bars() wraps each click that asks for K-line data and waits for the new reply, and
 * assertNewestSumsDays rebuilds the newest week or month bar from day bars saved earlier.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.host.AppDriver.rowOf;
import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.view.KLineView;
import obnonia.qlmobile.view.SegmentControl;
import obnonia.qlmobile.view.TrendView;

/** The stock detail (J14), opened as users open it: the index marquee and a ranking row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StockInfoJobTest {
	private Activity main;
	private QLMobile app;

	/** An index from the marquee: its panel, today's trend growing with pushes, history days, ticks. */
	@Test
	public void indexFromMarqueeShowsPanelTrendWithPushesHistoryAndTicks() {
		Activity a = openFromMarquee();
		tagLocalStockData st = app.getCurrStockData();
		assertEquals(st.name, text(a, R.id.name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.index_panel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_1).getVisibility());
		// Waits until at least one of the up, flat and down counts is non-zero; count() reads
		// non-numeric text as 0.
		assertTrue(AppDriver.waitFor(() -> count(a, R.id.shangzhangjiashu) + count(a, R.id.pingpanjiashu) + count(a, R.id.xiadiejiashu) > 0, 5000));
		assertNotEquals("0.00%", text(a, R.id.up_down_rate));

		int today = st.trendData.size();
		assertTrue(today > 0);
		// The size is taken first; the wait then needs a push to add at least one point after it.
		assertTrue(AppDriver.waitFor(() -> st.trendData.size() > today, 8000));

		TrendView trend = (TrendView) ((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(0);
		trend.mSegControl.getChildAt(2).performClick();
		assertTrue(AppDriver.waitFor(() -> st.hisTrendData[1].getTrendNum() > 0 && st.hisTrendData[0].getTrendNum() > 0, 5000));
		// Index 0 is the most recent history day, and every history day lies strictly before
		// today's hqdate.
		assertTrue(st.hisTrendData[1].date < st.hisTrendData[0].date && st.hisTrendData[0].date < st.hqdate);
		// 5日 after 3日: each day holds its own minutes once
		int minutes = st.hisTrendData[0].getTrendNum();
		trend.mSegControl.getChildAt(4).performClick();
		assertTrue(AppDriver.waitFor(() -> st.hisTrendData[3].getTrendNum() > 0 && st.hisTrendData[0].getTrendNum() > 0, 5000));
		// Lets late replies land before checking that the first four history days each hold the
		// same number of minutes as before, which shows no day was filled twice.
		AppDriver.idle(500);
		for (int i = 0; i < 4; i++)
			assertEquals(minutes, st.hisTrendData[i].getTrendNum());

		a.findViewById(R.id.tab_2).performClick();
		ListView list = a.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> filled(list), 5000));
		AppDriver.idle(100);
		// The first tick time must fall between 10:00:00 and 14:59:59.
		assertTrue(text(list.getChildAt(0), R.id.simple_item_0).matches("1[0-4]:[0-5]\\d:[0-5]\\d"));
	}

	/** A stock from the rankings: my-stock add and remove, next and previous, radar and F10 texts, quick buy. */
	@Test
	public void stockFromRankingRunsNamePanelListsAndQuickBuy() {
		Activity a = openFromRanking("600036");
		tagLocalStockData st = app.getCurrStockData();
		assertEquals("600036", text(a, R.id.code));
		assertEquals(View.GONE, a.findViewById(R.id.index_panel).getVisibility());

		a.findViewById(R.id.btn_add).performClick();
		assertTrue(isMyStock("600036"));
		a.findViewById(R.id.btn_add).performClick();
		// btn_add toggles, so a second press removes the stock again.
		assertFalse(isMyStock("600036"));

		ArrayList<tagLocalStockData> ranked = app.getStockDataList();
		int pos = 0;
		// Finds the ranked position of 600036; this runs past the end if the code is not in the
		// list.
		while (!ranked.get(pos).code.equals("600036"))
			pos++;
		// The modulo wraps around, so next after the last entry is the first.
		String next = ranked.get((pos + 1) % ranked.size()).code;
		a.findViewById(R.id.btn_next).performClick();
		AppDriver.idle(300);
		assertEquals(next, st.code);
		assertEquals(next, text(a, R.id.code));
		a.findViewById(R.id.btn_prev).performClick();
		// The same st object is updated in place by next and previous, so it can be checked
		// without fetching it again.
		assertEquals("600036", st.code);

		ListView list = a.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> filled(list), 5000));
		assertTrue(dialogAfterTap(list, 0).contains("涨幅超过1%"));
		a.findViewById(R.id.tab_1).performClick();
		assertTrue(AppDriver.waitFor(() -> filled(list), 5000));
		assertTrue(dialogAfterTap(list, 1).contains("每股收益"));

		a.findViewById(R.id.button_1).performClick();
		// The quick-trade popup lives in the main window's private mSH_TradeQuickWnd field.
		PopupWindow quick = ReflectionHelpers.getField(main, "mSH_TradeQuickWnd");
		assertTrue(quick != null && quick.isShowing());
		quick.dismiss();
	}

	/** K-line periods as the client reads them: the newest week and month sum up the days; 60-minute bars carry today's times. */
	@Test
	public void klineWeeksAndMonthsSumTheDaysAndMinuteBarsCarryTodaysTimes() {
		Activity a = openFromMarquee();
		BaseActivity detail = (BaseActivity) a;
		bars(detail, () -> a.findViewById(R.id.bottom_root_btn_1).performClick());
		// Copied because the app's list is refilled by the later period requests; the copy keeps
		// the day bars for the sums.
		List<tagLocalKLineData> days = new ArrayList<tagLocalKLineData>(app.getKLineData());
		tagLocalKLineData today = days.get(days.size() - 1);
		assertEquals(app.getCurrStockData().hqdate, today.date);

		SegmentControl cycles = ReflectionHelpers.getField((KLineView) ((ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(1), "mSegControl");
		bars(detail, () -> cycles.getChildAt(5).performClick());
		// Segment 5 gives fewer bars than there are days, and segment 6 is checked the same way.
		assertTrue(app.getKLineNum() < days.size());
		assertNewestSumsDays(days);
		bars(detail, () -> cycles.getChildAt(6).performClick());
		assertNewestSumsDays(days);

		bars(detail, () -> cycles.getChildAt(3).performClick());
		long volume = 0;
		// Segment 3 bars all carry today's date; the first three must end at 10:30, 11:30 and
		// 14:00, and their volumes must add up to the day's volume.
		int[] times = { 103000, 113000, 140000 };
		for (int i = 0; i < app.getKLineNum(); i++) {
			tagLocalKLineData bar = app.getKLineData(i);
			assertEquals(today.date, bar.date);
			if (i < times.length)
				assertEquals(times[i], bar.time);
			volume += bar.volume;
		}
		assertEquals(today.volume, volume);
	}

	/** Clicks and waits for the bars of the reply that the click asks for. */
	private void bars(BaseActivity detail, Runnable click) {
		ArrayList<tagLocalKLineData> bars = app.getKLineData();
		// Keeps the last bar object itself, so a reply whose last bar has equal values still
		// counts as new.
		Object old = bars.isEmpty() ? null : bars.get(bars.size() - 1);
		click.run();
		// Waits until detail.isShowing() is false and the live list ends in a different object
		// than before.
		assertTrue(AppDriver.waitFor(() -> !detail.isShowing() && !bars.isEmpty() && bars.get(bars.size() - 1) != old, 15000));
	}

	private void assertNewestSumsDays(List<tagLocalKLineData> days) {
		ArrayList<tagLocalKLineData> bars = app.getKLineData();
		tagLocalKLineData newest = bars.get(bars.size() - 1), before = bars.get(bars.size() - 2);
		int high = 0, low = Integer.MAX_VALUE, open = 0;
		long volume = 0;
		// Days after the bar before the newest make up the newest period. For example, days with
		// highs 12, 15 and 13 after it give the newest bar a high of 15, with the open of the
		// first of those days and the close of the last.
		for (tagLocalKLineData d : days)
			if (d.date > before.date) {
				// Zero marks an open not yet taken, so the first matching day's open is kept.
				open = open == 0 ? d.open : open;
				high = Math.max(high, d.high);
				low = Math.min(low, d.low);
				volume += d.volume;
			}
		assertEquals(days.get(days.size() - 1).date, newest.date);
		assertEquals(open, newest.open);
		assertEquals(high, newest.high);
		assertEquals(low, newest.low);
		assertEquals(days.get(days.size() - 1).close, newest.close);
		assertEquals(volume, newest.volume);
	}

	private Activity openFromMarquee() {
		main = AppDriver.startToMain();
		app = (QLMobile) main.getApplication();
		ViewFlipper marquee = main.findViewById(R.id.index_flipper);
		marquee.getCurrentView().performClick();
		return detail();
	}

	private Activity openFromRanking(String code) {
		main = AppDriver.startToMain();
		app = (QLMobile) main.getApplication();
		((MainTabHost) main).setCurrentTabByMenuId(3);
		// A one-element array lets the lambda hand the row it found back out; detail() does the
		// same for the activity.
		View[] row = new View[1];
		assertTrue(AppDriver.waitFor(() -> (row[0] = rowOf(main.getWindow().getDecorView(), code)) != null, 15000));
		row[0].performClick();
		return detail();
	}

	/** The detail screen once its trend has come in. */
	private Activity detail() {
		Activity[] a = new Activity[1];
		assertTrue(AppDriver.waitFor(() -> (a[0] = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity()) instanceof StockInfo3Activity
				&& app.getCurrStockData().trendData.size() > 0, 10000));
		return a[0];
	}

	private boolean isMyStock(String code) {
		for (tagLocalStockData s : app.getMyStockList())
			if (s.code.equals(code))
				return true;
		return false;
	}

	/** Whether the list shows data rows rather than only its empty footer. */
	private static boolean filled(ListView list) {
		// A count above zero is not enough on its own, because the empty-footer case has a null
		// first item.
		return list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null;
	}

	/** Taps a list row and returns the text of the dialog that its content opens in. */
	private static String dialogAfterTap(ListView list, int pos) {
		// The previous dialog is remembered so the wait can notice a new one by identity.
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		list.performItemClick(list.getChildAt(pos), pos, pos);
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed before the message is returned, so the next tap starts without an open dialog.
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static int count(Activity a, int id) {
		String t = text(a, id);
		// Any text that is not all digits counts as 0.
		return t.matches("\\d+") ? Integer.parseInt(t) : 0;
	}
}
