/*
 * Walks through the boards ranking with the table helpers imported from RankingJobTest. It checks
 * the board list's graph cell, a header sort and a category switch from the popup. It then opens
 * one board's members screen, sorts it, pages between boards with the down and up buttons, and
 * adds the board to my stocks from its detail. Each wait polls AppDriver.waitFor for up to 20
 * seconds, so asynchronous replies are awaited rather than assumed to have arrived.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.RankingJobTest.cell;
import static obnonia.qlmobile.ui.RankingJobTest.column;
import static obnonia.qlmobile.ui.RankingJobTest.headers;
import static obnonia.qlmobile.ui.RankingJobTest.row;
import static obnonia.qlmobile.ui.RankingJobTest.rows;
import static obnonia.qlmobile.ui.RankingJobTest.sorted;
import static obnonia.qlmobile.ui.RankingJobTest.tapHeader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.view.GraphView;

/** Boards (menu 10) and a board's members, against the stand-in's four boards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class BoardJobTest {
	/**
	 * Reads the GraphView's private mUp, mSame and mDown fields by reflection and joins them as
	 * "up/same/down". The board list's graph and the members screen's graph can then be compared
	 * as one string.
	 */
	static String counts(View graph) {
		return ReflectionHelpers.getField(graph, "mUp") + "/" + ReflectionHelpers.getField(graph, "mSame") + "/"
				+ ReflectionHelpers.getField(graph, "mDown");
	}

	/**
	 * The title tells which board or category is on screen; waitMembers and the category switch
	 * both wait on it.
	 */
	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	/** Waits for the members of the board shown in the title: n rows, biggest rise first. */
	static void waitMembers(Activity m, String board, int n) {
		// All four conditions must hold in the same poll: the title, n left rows, no loading
		// indicator, and the first right column in descending order. sorted is false for fewer
		// than two rows, so n must be at least 2.
		assertTrue(AppDriver.waitFor(() -> title(m).equals(board) && rows(m, R.id.tableContentLeft) == n
				&& !((BaseActivity) m).isShowing() && sorted(m, R.id.tableContentRight, 0, true), 20000));
	}

	@Test
	public void boardsByCategoryWithGraphsAndMembersOfEachBoard() {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		Activity a = RankingJobTest.open(main, 10);
		// The first category holds four boards.
		assertEquals(4, rows(a, R.id.tableContentLeft));
		assertTrue(sorted(a, R.id.tableContentRight, column(a, R.id.tableTitleRight, "涨幅%↓"), true));
		// The graph column is found by header prefix, and g is the first row's cell in that
		// column.
		int graph = column(a, R.id.tableTitleRight, "上涨/下跌");
		View g = row(a, R.id.tableContentRight, 0).getChildAt(graph);
		assertTrue(g instanceof GraphView);
		// Kept for comparison with the members screen of 银行板块, so that board must be the top row
		// of this 涨幅%↓ list.
		String bank = counts(g);
		tapHeader(a, "上涨/下跌");
		// Tapping the graph header moves the down arrow onto that header.
		assertEquals("上涨/下跌↓", headers(a, R.id.tableTitleRight).get(graph));
		assertTrue(AppDriver.waitFor(() -> !((BaseActivity) a).isShowing(), 20000));

		// another category comes back in 涨幅% order, and the header says so
		a.findViewById(R.id.btn_category).performClick();
		// The category button opens a PopupWindow; the latest popup's listview holds the
		// categories, and position 1 selects the second one.
		ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		popup.performItemClick(null, 1, 1);
		assertTrue(AppDriver.waitFor(() -> rows(a, R.id.tableContentLeft) == 2 && title(a).equals("行业板块"), 20000));
		// After the category switch the sort is back on 涨幅%, so the graph header has lost its
		// arrow.
		assertEquals("上涨/下跌", headers(a, R.id.tableTitleRight).get(graph));
		assertEquals("涨幅%↓", headers(a, R.id.tableTitleRight).get(column(a, R.id.tableTitleRight, "涨幅%")));
		assertEquals("880001\n银行板块", cell(a, R.id.tableContentLeft, 0, 0));
		assertEquals("880002\n白酒板块", cell(a, R.id.tableContentLeft, 1, 0));

		// Row 0 of tableArrow is the first board's arrow; it opens BoardSort2Activity inside the
		// tab's local activity manager.
		row(a, R.id.tableArrow, 0).performClick();
		Activity m = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(m instanceof BoardSort2Activity);
		waitMembers(m, "银行板块", 3);
		// The members screen's graph must carry the same counts that the board list showed for
		// this board.
		assertEquals(bank, counts(m.findViewById(R.id.graph_view)));
		assertEquals("银行板块", ((TextView) m.findViewById(R.id.tv_simple_1)).getText().toString());

		// The first tap turns the sort round to ascending (↑); the second tap below turns it back
		// to descending.
		tapHeader(m, "涨幅%");
		assertTrue(AppDriver.waitFor(() -> sorted(m, R.id.tableContentRight, 0, false), 20000));
		assertEquals("涨幅%↑", headers(m, R.id.tableTitleRight).get(0));
		tapHeader(m, "涨幅%");
		// the sort's reply comes in before the next board is asked for, so it can't fill that board's cleared table
		assertTrue(AppDriver.waitFor(() -> !((BaseActivity) m).isShowing() && sorted(m, R.id.tableContentRight, 0, true), 20000));

		// Down moves from 银行板块 (row 0) to 白酒板块 (row 1), then wraps to 银行板块. Up from row 0 wraps to
		// 白酒板块, so paging wraps in both directions.
		m.findViewById(R.id.btn_down).performClick();
		waitMembers(m, "白酒板块", 2);
		// Either code may come first, depending on which one rose more.
		assertTrue(cell(m, R.id.tableContentLeft, 0, 0).matches("(600519|000858)\n.*"));
		m.findViewById(R.id.btn_down).performClick();
		waitMembers(m, "银行板块", 3);
		m.findViewById(R.id.btn_up).performClick();
		waitMembers(m, "白酒板块", 2);

		// the board's own button opens its detail, where it goes into my stocks
		m.findViewById(R.id.btn_add).performClick();
		// No condition marks the end of the switch to the detail, so a fixed idle is used.
		AppDriver.idle(500);
		Activity info = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(info instanceof StockInfo3Activity);
		// The detail's current stock is the board itself (880002), not one of its members.
		assertEquals("880002", ((QLMobile) a.getApplication()).getCurrStockData().code);
		info.findViewById(R.id.btn_add).performClick();
		// The detail's own add button stores the board in my stocks under market 9.
		assertTrue(((QLMobile) a.getApplication()).getMyStockList().stream().anyMatch(s -> s.market == 9 && s.code.equals("880002")));
	}
}
