/*
 * Tests the rankings and their column settings, and holds the static table helpers that
 * BoardJobTest imports. A ranking is a left TableLayout of code-and-name cells and a right
 * TableLayout of value columns, with the right headers in a separate table. rows, row, cell,
 * headers, column, sorted and tapHeader all read or tap those tables by id. Column order set by
 * dragging is stored in the "App" shared preferences, which prefs reads back.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;

/** Rankings (menus 3 and 12) and their column settings, against the stand-in's 22 A shares and 3 HK stocks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class RankingJobTest {
	/**
	 * Waits for at least one left row and no loading indicator, for up to 10 seconds.
	 */
	static Activity open(MainTabHost main, int menuId) {
		main.setCurrentTabByMenuId(menuId);
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(AppDriver.waitFor(() -> rows(a, R.id.tableContentLeft) > 0 && !((BaseActivity) a).isShowing(), 10000));
		return a;
	}

	/**
	 * A table's children are its rows, so the count is the number of rows drawn.
	 */
	static int rows(Activity a, int table) {
		return ((TableLayout) a.findViewById(table)).getChildCount();
	}

	static TableRow row(Activity a, int table, int i) {
		return (TableRow) ((TableLayout) a.findViewById(table)).getChildAt(i);
	}

	/**
	 * A left-table cell holds the code and the name separated by a newline.
	 */
	static String cell(Activity a, int table, int i, int col) {
		return ((TextView) row(a, table, i).getChildAt(col)).getText().toString();
	}

	/**
	 * Row 0 of a title table holds the headers; the sorted header carries ↓ or ↑.
	 */
	static List<String> headers(Activity a, int table) {
		List<String> l = new ArrayList<String>();
		TableRow r = row(a, table, 0);
		for (int i = 0; i < r.getChildCount(); i++)
			l.add(((TextView) r.getChildAt(i)).getText().toString());
		return l;
	}

	/** The column of the header that starts with title. */
	static int column(Activity a, int table, String title) {
		// A prefix match lets "涨幅%" find "涨幅%↓". A title that includes an arrow matches only while
		// that arrow is shown. An absent title throws with the headers listed.
		List<String> h = headers(a, table);
		for (int i = 0; i < h.size(); i++)
			if (h.get(i).startsWith(title))
				return i;
		throw new AssertionError(title + " not in " + h);
	}

	/** Whether the column's numbers run downwards (or upwards) over every row. */
	static boolean sorted(Activity a, int table, int col, boolean down) {
		int n = rows(a, table);
		for (int i = 1; i < n; i++) {
			double x = Double.parseDouble(cell(a, table, i - 1, col)), y = Double.parseDouble(cell(a, table, i, col));
			if (down ? x < y : x > y)
				return false;
		}
		return n > 1;
	}

	static void tapHeader(Activity a, String title) {
		row(a, R.id.tableTitleRight, 0).getChildAt(column(a, R.id.tableTitleRight, title)).performClick();
	}

	/**
	 * Unlike MyStockJobTest's touch, this one does not idle after the event.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags row from onto row to of the settings list with the finger, as a user does. */
	static void drag(ListView list, int from, int to) {
		// The finger goes down 5 px below the top of row from, moves in five equal steps to the
		// middle of row to, and lifts there.
		float x = list.getWidth() / 2f;
		float y0 = list.getChildAt(from).getTop() + 5, y1 = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y0);
		for (int i = 1; i <= 5; i++)
			touch(list, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5);
		touch(list, MotionEvent.ACTION_UP, x, y1);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("App", 0);
	}

	@Test
	public void rankingsFollowTheMarketPanel() {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		Activity a = open(main, 3);
		// The first page holds 20 rows of the 22 A shares.
		assertEquals(20, rows(a, R.id.tableContentRight));
		assertTrue(sorted(a, R.id.tableContentRight, column(a, R.id.tableTitleRight, "涨幅%↓"), true));
		// the header scrolls sideways with the body
		a.findViewById(R.id.syncScrollViewBottom).scrollTo(300, 0);
		assertEquals(300, a.findViewById(R.id.syncScrollViewTop).getScrollX());

		// The market panel is the first child of the layout's first child. Child 1 of group 0 is
		// 上证A股, whose 12 rows all start with 60.
		ExpandableListView markets = (ExpandableListView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(0)).getChildAt(0);
		markets.performItemClick(null, markets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		assertTrue(AppDriver.waitFor(() -> rows(a, R.id.tableContentLeft) == 12 && !((BaseActivity) a).isShowing(), 10000));
		assertEquals("上证A股", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		for (int i = 0; i < 12; i++)
			assertTrue(cell(a, R.id.tableContentLeft, i, 0).startsWith("60"));
		// an update that lands before the new market's reply (a push of a detail opened before) draws no rows of the old market
		markets.performItemClick(null, markets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		// Choosing child 2 and then handling message 101 on the net handler at once runs it before
		// the new market's reply. Any rows drawn must be 00 or 30 codes; (?s) lets . cross the
		// newline in the cell.
		Handler h = ((QLMobile) a.getApplication()).mNetClass.getHandler();
		h.dispatchMessage(h.obtainMessage(101, 10, 0));
		for (int i = 0; i < rows(a, R.id.tableContentLeft); i++)
			assertTrue(cell(a, R.id.tableContentLeft, i, 0).matches("(?s)(00|30).*"));
		assertTrue(AppDriver.waitFor(() -> rows(a, R.id.tableContentLeft) == 10 && !((BaseActivity) a).isShowing(), 10000));
		for (int i = 0; i < 10; i++)
			assertTrue(cell(a, R.id.tableContentLeft, i, 0).matches("(?s)(00|30).*"));

		// Menu 12 is the Hong Kong main board, which has three stocks.
		Activity hk = open(main, 12);
		assertEquals("香港主板", ((TextView) hk.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(3, rows(hk, R.id.tableContentLeft));
	}

	/** A second tap on a column turns its order round and the next page keeps it; a row opens the detail. */
	@Test
	public void sortTurnsRoundOnTheSameColumnPagesKeepItAndRowOpensDetail() {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		Activity a = open(main, 3);
		// mSortNum is the total count of the ranking, 22, of which the first page shows 20.
		assertEquals(22, ((QLMobile) a.getApplication()).mSortNum);
		tapHeader(a, "最新");
		assertTrue(AppDriver.waitFor(() -> sorted(a, R.id.tableContentRight, column(a, R.id.tableTitleRight, "最新↓"), true), 10000));
		tapHeader(a, "最新");
		assertTrue(AppDriver.waitFor(() -> sorted(a, R.id.tableContentRight, column(a, R.id.tableTitleRight, "最新↑"), false), 10000));
		// 涨幅% keeps first place without its arrow while 最新 is sorted.
		assertEquals("涨幅%", headers(a, R.id.tableTitleRight).get(0));

		ViewGroup scroll = a.findViewById(R.id.lazyScrollView);
		// Scrolling to the bottom and lifting the finger loads the next page. The table grows to
		// 22 rows and keeps the ascending order.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		touch(scroll, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(AppDriver.waitFor(() -> rows(a, R.id.tableContentLeft) == 22 && !((BaseActivity) a).isShowing(), 10000));
		assertEquals(22, rows(a, R.id.tableContentRight));
		assertTrue(sorted(a, R.id.tableContentRight, column(a, R.id.tableTitleRight, "最新↑"), false));

		// a row opens its detail; back there, the rankings and their arrow are by 涨幅% again
		String code = cell(a, R.id.tableContentLeft, 21, 0).split("\n")[0];
		row(a, R.id.tableContentRight, 21).performClick();
		AppDriver.idle(300);
		Activity info = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(info instanceof StockInfo3Activity);
		assertEquals(code, ((QLMobile) a.getApplication()).getCurrStockData().code);
		info.findViewById(R.id.btn_back).performClick();
		assertTrue(AppDriver.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() == a && !((BaseActivity) a).isShowing(), 10000));
		// Back from the detail, the sort is reset to 涨幅% descending.
		assertEquals(List.of("涨幅%↓", "最新"), headers(a, R.id.tableTitleRight).subList(0, 2));
		assertTrue(sorted(a, R.id.tableContentRight, 0, true));
	}

	/**
	 * The column order set by dragging is shown, saved and read by rankings built anew; the sorted
	 * column keeps its arrow and a tap on it turns it round. Default asks first.
	 */
	@Test
	public void reorderedColumnsKeepTheirOrderAndSortArrowUntilDefault() {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		Activity a = open(main, 3);
		a.findViewById(R.id.btn_setting).performClick();
		AppDriver.idle(500);
		Activity s = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(s instanceof StockSortSettingActivity2);
		// Dragging column 0 onto 2 turns [涨幅%, 最新, 涨跌] into [最新, 涨跌, 涨幅%].
		drag((ListView) s.findViewById(R.id.listview), 0, 2);
		AppDriver.idle(300);
		// the user leaves the app and comes back before confirming
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
		s.findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppDriver.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() == a && !((BaseActivity) a).isShowing(), 10000));
		assertEquals(List.of("最新", "涨跌", "涨幅%↓"), headers(a, R.id.tableTitleRight).subList(0, 3));
		assertTrue(cell(a, R.id.tableContentRight, 0, 0).matches("[0-9.]+") && sorted(a, R.id.tableContentRight, 2, true));
		// The stored values after the drag are 2 under ID_0 and 1 under ID_2.
		assertEquals(2, prefs().getInt("ID_0", 0));
		assertEquals(1, prefs().getInt("ID_2", 0));

		// The Hong Kong rankings, built afterwards, read the same order. A tap on their sorted
		// column turns it ascending.
		Activity hk = open(main, 12);
		assertEquals(List.of("最新", "涨跌", "涨幅%↓"), headers(hk, R.id.tableTitleRight).subList(0, 3));
		tapHeader(hk, "涨幅%");
		assertTrue(AppDriver.waitFor(() -> sorted(hk, R.id.tableContentRight, 2, false), 10000));
		assertEquals("涨幅%↑", headers(hk, R.id.tableTitleRight).get(2));

		hk.findViewById(R.id.btn_setting).performClick();
		AppDriver.idle(500);
		// The settings button brings back the same settings instance.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() == s);
		s.findViewById(R.id.btn_default).performClick();
		AppDriver.idle(200);
		// Default first asks for confirmation. The negative button keeps the settings screen open,
		// and the positive button restores the default order and returns to the rankings.
		assertTrue(AppDriver.clickDialog(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(main.getLocalActivityManager().getCurrentActivity() == s);
		s.findViewById(R.id.btn_default).performClick();
		AppDriver.idle(200);
		assertTrue(AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE));
		assertTrue(AppDriver.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() == hk && !((BaseActivity) hk).isShowing(), 10000));
		// The default order is back with 涨幅% sorted downwards, and 3 is stored under ID_2.
		assertEquals(List.of("涨幅%↓", "最新", "涨跌"), headers(hk, R.id.tableTitleRight).subList(0, 3));
		assertEquals(3, prefs().getInt("ID_2", 0));
	}
}
