/*
 * Exercises the my-stocks list, its settings screen and the search popup. open starts the app and
 * waits for the market 1 and 2 dictionaries. search types keys on the popup keypad, keys maps a
 * code to keypad button ids, and codes reads the list order held by QLMobile. open sets the fields
 * main and app, which the other helpers use, so open must run first in each test. Touches are sent
 * as raw MotionEvents with an idle after each, so dragging and deleting go through the list's own
 * gesture handling.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;

/** My stocks (menu 2), their edit screen and the search popup, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MyStockJobTest {
	/**
	 * Set by open; current reads its local activity manager to find the screen on show.
	 */
	private MainTabHost main;
	private QLMobile app;

	private Activity open(int menuId) {
		main = (MainTabHost) AppDriver.startToMain();
		app = (QLMobile) main.getApplication();
		// a search typed before the stand-in's dictionaries arrive finds nothing, as on a device
		assertTrue(AppDriver.waitFor(() -> app.getStockDicByMarket(1).mStockList.size() > 0
				&& app.getStockDicByMarket(2).mStockList.size() > 0, 20000));
		// Menu 2 is my stocks; the search test opens menu 3.
		main.setCurrentTabByMenuId(menuId);
		return current();
	}

	/**
	 * Returns whichever activity the tab host shows now, which changes as buttons open other
	 * screens.
	 */
	private Activity current() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the search popup of the screen and types the keys on its keypad; returns the result list. */
	private ListView search(Activity a, int... keys) {
		a.findViewById(R.id.btn_search).performClick();
		View pad = app.popupSearch.getContentView();
		// Only one keypad page is visible at a time. A hidden key (for example a letter while
		// digits show) is reached by toggling first, which assumes there are two pages.
		for (int k : keys) {
			if (pad.findViewById(k).getVisibility() != View.VISIBLE)
				pad.findViewById(R.id.btn_toggle).performClick();
			pad.findViewById(k).performClick();
		}
		ListView l = pad.findViewById(R.id.listview);
		// A search that matches nothing fails here after 20 seconds instead of returning an empty
		// list.
		assertTrue(AppDriver.waitFor(() -> l.getChildCount() > 0, 20000));
		return l;
	}

	private List<String> codes() {
		List<String> l = new ArrayList<String>();
		for (tagLocalStockData s : app.getMyStockList())
			l.add(s.code);
		return l;
	}

	/**
	 * Maps each character to the R.id field "btn_" plus that character. For example, "600036"
	 * becomes btn_6, btn_0, btn_0, btn_0, btn_3, btn_6.
	 */
	private int[] keys(String code) {
		int[] k = new int[code.length()];
		for (int i = 0; i < k.length; i++)
			k[i] = ReflectionHelpers.getStaticField(R.id.class, "btn_" + code.charAt(i));
		return k;
	}

	@Test
	public void myStocksShowQuotesTrendsRadarPushesAndOpenDetail() {
		Activity a = open(2);
		String[][] adds = { { "600036", "招商银行" }, { "000858", "五粮液" }, { "600000", "浦发银行" } };
		for (String[] s : adds) {
			// item_add on the first result adds the stock. The popup is dismissed so that the next
			// search opens it afresh.
			search(a, keys(s[0])).getChildAt(0).findViewById(R.id.item_add).performClick();
			app.popupSearch.dismiss();
		}
		ListView list = a.findViewById(R.id.listview);
		// Waits until all three rows are shown and every stock has a price and trend points, so
		// the drawn trend has data.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3 && app.getMyStockList().stream().allMatch(s -> s.now > 0 && s.getTrendNum() > 0), 20000));
		// Stocks keep the order in which they were added.
		assertEquals(List.of("600036", "000858", "600000"), codes());
		AppDriver.idle(100);
		View row = list.getChildAt(0);
		assertEquals("600036\n招商银行", text(row, R.id.simple_item_0));
		assertTrue(text(row, R.id.simple_item_1).matches("\\d+\\.\\d\\d"));
		// the row has yesterday's close: its trend's middle label shows it
		List<String> labels = new ArrayList<String>();
		// The Canvas subclass records drawText calls instead of pixels. The first text the trend
		// view draws is its middle label, which must equal yesterday's close, 33.58.
		row.findViewById(R.id.simple_item_6).draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String t, float x, float y, Paint paint) {
				labels.add(t);
			}
		});
		assertEquals("33.58", labels.get(0));

		// pushes move the rows on, the first as the last
		tagLocalStockData s0 = app.getMyStock(2), first = app.getMyStock(0);
		// The volumes and volume cells of the last and first rows are kept. The wait passes only
		// when pushes have changed both ends of the list.
		long vol = s0.volume, vol0 = first.volume;
		String cell = text(list.getChildAt(2), R.id.simple_item_3), cell0 = text(list.getChildAt(0), R.id.simple_item_3);
		assertTrue(AppDriver.waitFor(() -> s0.volume > vol && !text(list.getChildAt(2), R.id.simple_item_3).equals(cell)
				&& first.volume > vol0 && !text(list.getChildAt(0), R.id.simple_item_3).equals(cell0), 8000));

		// the radar icon shows the stand-in's radar text
		row.findViewById(R.id.simple_item_7).performClick();
		// The radar dialog comes up asynchronously after the icon's tap, so it is polled for.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("招商银行 快速拉升", shadowOf(d).getTitle().toString());
		assertEquals("招商银行五分钟内涨幅超过1%，成交放大。", shadowOf(d).getMessage().toString());
		AppDriver.clickDialog(AlertDialog.BUTTON_POSITIVE);

		// Row 1 is 000858, the second stock added, so its detail must become the current stock.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.idle(300);
		assertTrue(current() instanceof StockInfo3Activity);
		assertEquals("000858", app.getCurrStockData().code);
	}

	/** Drags the row at from onto the row at to, as a finger would. */
	private static void drag(ListView l, int from, int to) {
		// The finger goes down at the middle of row from, moves halfway, then onto the middle of
		// row to, and lifts there.
		View a = l.getChildAt(from), b = l.getChildAt(to);
		float x = a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f, y2 = b.getTop() + b.getHeight() / 2f;
		touch(l, MotionEvent.ACTION_DOWN, x, y);
		touch(l, MotionEvent.ACTION_MOVE, x, y + (y2 - y) / 2);
		touch(l, MotionEvent.ACTION_MOVE, x, y2);
		touch(l, MotionEvent.ACTION_UP, x, y2);
	}

	/**
	 * Idling 50 ms after each event lets the list's posted work run before the next event.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		AppDriver.idle(50);
	}

	@Test
	public void watchlistEditAddsMovesDeletesAndIsSavedOnBack() {
		Activity a = open(2);
		a.findViewById(R.id.btn_setting).performClick();
		Activity set = current();
		assertTrue(set instanceof MyStockSettingActivity);
		// In the settings screen, a tap on the result row itself adds the stock; item_add is not
		// used here.
		for (String code : new String[] { "600036", "000858", "600000", "600519" }) {
			ListView found = search(set, keys(code));
			found.performItemClick(found.getChildAt(0), 0, 0);
		}
		app.popupSearch.dismiss();
		// Back from settings returns to the list, which must then show all four stocks with a
		// price for the last one.
		set.findViewById(R.id.btn_back).performClick();
		assertTrue(current() instanceof MyStockActivity);
		ListView list = a.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 4 && app.getMyStock(3).now > 0, 10000));

		// edited while the list's pushes flow
		a.findViewById(R.id.btn_setting).performClick();
		// set is reused because the settings button brings back the same activity instance.
		ListView l = set.findViewById(R.id.draggable_list);
		assertTrue(AppDriver.waitFor(() -> l.getChildCount() == 4, 5000));
		assertEquals(List.of("600036", "000858", "600000", "600519"), codes());
		// a move keeps the others in their order
		drag(l, 0, 2);
		assertEquals(List.of("000858", "600000", "600036", "600519"), codes());
		AppDriver.idle(100);
		assertEquals("600036", text(l.getChildAt(2), R.id.code));

		View row = l.getChildAt(1), del = row.findViewById(R.id.delete);
		// The delete button's centre is computed in list coordinates: the row's top plus the
		// button's top within the row. The tap is then sent through the list's touch handling
		// rather than performClick.
		float x = del.getLeft() + del.getWidth() / 2f, y = row.getTop() + del.getTop() + del.getHeight() / 2f;
		touch(l, MotionEvent.ACTION_DOWN, x, y);
		touch(l, MotionEvent.ACTION_UP, x, y);
		// The delete asks for confirmation. Row 1 (600000) goes, leaving [000858, 600036, 600519].
		assertTrue(AppDriver.clickDialog(AlertDialog.BUTTON_POSITIVE));
		AppDriver.idle(2000);
		List<String> edited = List.of("000858", "600036", "600519");
		assertEquals(edited, codes());

		set.findViewById(R.id.btn_back).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.simple_item_0).startsWith("000858"), 10000));

		// the next start reads the saved list
		app.getMyStockList().clear();
		ReflectionHelpers.callInstanceMethod(app, "readMyStock");
		assertEquals(edited, codes());
	}

	@Test
	public void searchByPinyinAndCodeOpensDetailAndAddsOnce() {
		Activity a = open(3);
		// The initials Z, S, Y and H must match exactly one stock.
		ListView l = search(a, R.id.btn_Z, R.id.btn_S, R.id.btn_Y, R.id.btn_H);
		assertEquals(1, l.getCount());
		assertEquals("招商银行", text(l.getChildAt(0), R.id.item_name));
		l.getChildAt(0).findViewById(R.id.item_add).performClick();
		AppDriver.idle(100);
		// The first add shows the success toast. The second add of the same stock shows the
		// duplicate toast and leaves one entry.
		assertEquals("加入自选股成功！", ShadowToast.getTextOfLatestToast());
		l.getChildAt(0).findViewById(R.id.item_add).performClick();
		AppDriver.idle(100);
		assertEquals("该股票已在自选股中！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("600036"), codes());
		app.popupSearch.dismiss();

		// btn_600 types a three-digit prefix at once. The results are capped at 20, and each shown
		// code must read "SH 600" plus three digits.
		ListView c = search(a, R.id.btn_600);
		assertTrue(c.getCount() > 1 && c.getCount() <= 20);
		for (int i = 0; i < c.getChildCount(); i++)
			assertTrue(text(c.getChildAt(i), R.id.item_code).matches("SH 600\\d{3}"));
		// The code cell's tag holds the bare code. Opening that row's detail also closes the
		// popup.
		String code = ((String) c.getChildAt(1).findViewById(R.id.item_code).getTag());
		c.performItemClick(c.getChildAt(1), 1, 1);
		AppDriver.idle(300);
		assertTrue(current() instanceof StockInfo3Activity);
		assertEquals(code, app.getCurrStockData().code);
		assertTrue(!app.popupSearch.isShowing());
	}
}
