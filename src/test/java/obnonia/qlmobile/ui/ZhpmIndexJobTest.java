/*
 * Checks two market screens reached from the main window: the combined ranking popup, whose nine
 * lists must each fill with ten stocks in ranked order and follow a change of market, and the
 * index list, whose rows open the stock detail screen. ranked returns false until the data is
 * complete, so waitFor can keep polling it while the replies arrive.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;

/** The combined ranking popup (menu 9) and the index list (menu 4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ZhpmIndexJobTest {
	/**
	 * Maps list numbers 0 to 8 to the popup's view ids for item, count and ranked.
	 */
	static final int[] LISTS = { R.id.zhpm_list1, R.id.zhpm_list2, R.id.zhpm_list3, R.id.zhpm_list4, R.id.zhpm_list5,
			R.id.zhpm_list6, R.id.zhpm_list7, R.id.zhpm_list8, R.id.zhpm_list9 };

	static tagLocalStockData item(PopupWindow p, int list, int i) {
		return (tagLocalStockData) ((ListView) p.getContentView().findViewById(LISTS[list])).getAdapter().getItem(i);
	}

	static int count(PopupWindow p, int list) {
		return ((ListView) p.getContentView().findViewById(LISTS[list])).getAdapter().getCount();
	}

	/** Whether every list holds ten stocks of the market (100: SH and SZ), gainers falling, losers rising, amounts falling. */
	static boolean ranked(PopupWindow p, int market) {
		// Every list must hold exactly 10 rows, and every row must belong to the given market
		// unless the market is 100.
		for (int l = 0; l < 9; l++) {
			if (count(p, l) != 10)
				return false;
			for (int i = 0; i < 10; i++)
				if (market != 100 && item(p, l, i).market != market)
					return false;
		}
		// List 0 must not rise, list 1 must not fall and list 8's amounts must not rise: gainers
		// of 5.1 then 4.8 pass, while 4.8 then 5.1 fail.
		for (int i = 1; i < 10; i++)
			if (item(p, 0, i - 1).zdf < item(p, 0, i).zdf || item(p, 1, i - 1).zdf > item(p, 1, i).zdf
					|| item(p, 8, i - 1).amount < item(p, 8, i).amount)
				return false;
		return true;
	}

	@Test
	public void combinedRankingListsTopTensOfTheChosenMarket() {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		main.setCurrentTabByMenuId(9);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		assertTrue(AppDriver.waitFor(() -> ranked(p, 100), 20000));
		// The first gainer must be up and the first loser down.
		assertTrue(item(p, 0, 0).zdf > 0 && item(p, 1, 0).zdf < 0);

		p.getContentView().findViewById(R.id.btn_zhpm_market).performClick();
		AppDriver.idle(300);
		// The market button opens a dialog with a list; picking position 1 in every showing dialog
		// that has such a list chooses SH A shares, market 1.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.adapterview) != null)
				((ListView) d.findViewById(R.id.adapterview)).performItemClick(null, 1, 1);
		assertTrue(AppDriver.waitFor(() -> ranked(p, 1), 20000));
		assertEquals("综合排名 - 上证A股", ((TextView) p.getContentView().findViewById(R.id.zhpm_title)).getText().toString());

		// The top stock is kept before the click, so the detail screen's current stock can be
		// compared with it after the popup closes.
		tagLocalStockData top = item(p, 0, 0);
		((ListView) p.getContentView().findViewById(LISTS[0])).performItemClick(null, 0, 0);
		AppDriver.idle(300);
		assertFalse(p.isShowing());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof StockInfo3Activity);
		assertEquals(top.code, ((QLMobile) main.getApplication()).getCurrStockData().code);
	}

	@Test
	public void indexListShowsQuotesAndRowOpensDetail() {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		main.setCurrentTabByMenuId(4);
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		ListView list = a.findViewById(R.id.listview);
		// The list is ready once it has three rows and the third row's value is numeric.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 3
				&& ((TextView) list.getChildAt(2).findViewById(R.id.simple_item_1)).getText().toString().matches("[0-9.]+"), 20000));
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.simple_item_0)).getText().toString().contains("深证成指"));
		// a request window that starts at the last row asks for the rows left, then their trends
		ReflectionHelpers.setField(a, "mStartPos", 2);
		((IndexListActivity) a).Refresh();
		AppDriver.idle(1000);
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.idle(300);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof StockInfo3Activity);
		// The second row, 深证成指, is code 399001.
		assertEquals("399001", ((QLMobile) a.getApplication()).getCurrStockData().code);
	}
}
