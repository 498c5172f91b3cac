/*
 * Drives the SanBan trading screen of trade tab 36 through one scripted session: an intent
 * declaration, a priced declaration, a deal confirmation, a cancel and a quote query, each checked
 * against the lists, toasts and dialogs the server's replies produce. Every helper reads the
 * activity held in sb, so the test must set sb before calling any of them. order() opens a
 * sub-page on the buy side, enters a code and copies the sell-level-1 price. commit() submits and
 * returns the order number from the success dialog, and lists() looks an order number up in a
 * list. The @Before and @After pair sets and clears the real-spinner system property around each
 * test.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.model.SanBan;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.sh.SH_TradeSanBanActivity;
import obnonia.qlmobile.view.sanban.SimpleHVListView;
import obnonia.qlmobile.view.sanban.UpDownView;

/** SanBan trading (trade tab 36) against the stand-in's declarations (stubs/data/trade_sanban.txt). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SanBanJobTest {
	/**
	 * The screen under test; assigned at the start of the test and read by every helper below.
	 */
	private SH_TradeSanBanActivity sb;

	@Before
	public void realSpinners() {
		// System properties are JVM-wide, so defaultSpinners clears this again after each test to
		// keep it from reaching other test classes run in the same JVM.
		System.setProperty(TransferJobTest.REAL_SPINNER, "true");
	}

	@After
	public void defaultSpinners() {
		System.clearProperty(TransferJobTest.REAL_SPINNER);
	}

	private SimpleHVListView list(int id) {
		return sb.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) sb.findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) sb.findViewById(id)).setText(s);
	}

	/**
	 * Each click is followed by AppDriver.idle(100), which gives the work the click sets off time
	 * to run before the next check.
	 */
	private void click(int id) {
		sb.findViewById(id).performClick();
		AppDriver.idle(100);
	}

	/**
	 * Presses the + image inside an UpDownView the given number of times. In the test, one press
	 * on the price raises it by 0.01 and three presses on the quantity give 300.
	 */
	private void plus(int updown, int times) {
		for (int i = 0; i < times; i++)
			((ViewGroup) sb.findViewById(updown)).findViewById(R.id.iv_plus).performClick();
	}

	private String dialogMessage() {
		// String.valueOf turns a null message into "null" instead of throwing, so a waiting
		// startsWith or equals check just fails and is polled again.
		return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Buy side, a code whose quote fills the five levels, the price from the panel's sell level 1. */
	private void order(int tab, String code) {
		click(tab);
		((Spinner) sb.findViewById(R.id.simple_spinner)).setSelection(1);
		// Position 1 of the side spinner is taken as buy; the wait passes once the label shows the
		// buyable-quantity text.
		assertTrue(AppDriver.waitFor(() -> text(R.id.tv_buysell).equals("可买数量"), 5000));
		type(R.id.simple_text_1, code);
		// "----" means the five levels have not come in yet. Tapping the level before then would
		// copy no price.
		assertTrue(AppDriver.waitFor(() -> !text(R.id.sell_simple_txt_0).equals("----"), 10000));
		click(R.id.sell_simple_txt_0);
		// Tapping sell level 1 must have copied its price into the price UpDownView.
		assertEquals(text(R.id.sell_simple_txt_0), ((UpDownView) sb.findViewById(R.id.simple_text_3)).getText().toString());
	}

	/** Commits and returns the order number that the success dialog shows. */
	private String commit() {
		click(R.id.btn_commit);
		assertTrue(AppDriver.waitFor(() -> dialogMessage().startsWith("操作成功！"), 10000));
		// Takes everything after the first ": " in the message, so a message ending in ": 123"
		// yields "123".
		String no = dialogMessage().substring(dialogMessage().indexOf(": ") + 2);
		// Closes the success dialog before returning so the next step starts without it.
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		return no;
	}

	/**
	 * Linear search on WTBH over every row; an empty list gives false.
	 */
	private static boolean lists(SimpleHVListView list, String no) {
		for (int i = 0; i < list.getTotalRows(); i++)
			if (no.equals(((SanBan) list.getObjectAt(i)).WTBH))
				return true;
		return false;
	}

	@Test
	public void declarePriceConfirmListCancelAndQuoteQuery() {
		sb = (SH_TradeSanBanActivity) TransferJobTest.tradeTab(36);
		SimpleHVListView yxsb = list(R.id.HV_ListView_YXSB);
		assertTrue(AppDriver.waitFor(() -> yxsb.getTotalRows() > 0, 10000));
		// The number of declarations listed before the test adds any; the priced step later
		// expects exactly one more.
		int live = yxsb.getTotalRows();

		// 意向申报: a buy at sell level 1 plus one tick, 300 shares by the + steps; no quantity is refused first
		order(R.id.btn_0, "430002");
		assertEquals("中科软", text(R.id.simple_text_2));
		assertEquals("0100000001", text(R.id.simple_text_0));
		click(R.id.btn_commit);
		// An empty quantity is rejected with a toast and nothing is sent, so the price can still
		// be adjusted on the same form.
		assertEquals("请输入委托数量！", ShadowToast.getTextOfLatestToast());
		String ask = text(R.id.sell_simple_txt_0);
		plus(R.id.simple_text_3, 1);
		// Formats with Locale.ROOT so the decimal separator is always a dot. For example, an ask
		// of "10.50" expects "10.51".
		assertEquals(String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(ask) + 0.01),
				((UpDownView) sb.findViewById(R.id.simple_text_3)).getText().toString());
		plus(R.id.simple_text_4, 3);
		assertEquals("300", ((UpDownView) sb.findViewById(R.id.simple_text_4)).getText().toString());
		String intent = commit();

		// 定价申报; the list now holds the intent declaration too
		order(R.id.btn_1, "830799");
		// Only the intent declaration has been committed at this point, hence live + 1.
		assertEquals(live + 1, yxsb.getTotalRows());
		assertTrue(lists(yxsb, intent));
		((UpDownView) sb.findViewById(R.id.simple_text_4)).setText("1000");
		String priced = commit();

		// 成交确认 against the priced sell S0000003 (agreement A0001); a wrong agreement number is refused
		order(R.id.btn_2, "830799");
		assertEquals(View.VISIBLE, sb.findViewById(R.id.cjqr_layout_ydxh).getVisibility());
		((UpDownView) sb.findViewById(R.id.simple_text_4)).setText("1000");
		type(R.id.simple_text_dsxw, "002033");
		type(R.id.simple_text_ydxh, "A0009");
		click(R.id.btn_commit);
		// Agreement number A0009 is unknown and is refused in a dialog; the retry with A0001 then
		// succeeds.
		assertTrue(AppDriver.waitFor(() -> "约定号不存在".equals(dialogMessage()), 10000));
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		type(R.id.simple_text_ydxh, "A0001");
		commit();

		// 撤单: the own live declarations; cancel the intent declaration
		click(R.id.btn_3);
		SimpleHVListView cd = list(R.id.HV_ListView_CD);
		assertTrue(AppDriver.waitFor(() -> lists(cd, intent) && lists(cd, priced), 10000));
		int own = cd.getTotalRows();
		ViewGroup rows = cd.findViewById(R.id.tableContentLeft);
		// Selects the row by the SanBan tag on each left-table child, so the click targets the
		// intent order wherever it sits.
		for (int i = 0; i < own; i++)
			if (intent.equals(((SanBan) rows.getChildAt(i).getTag()).WTBH))
				rows.getChildAt(i).performClick();
		click(R.id.btn_cd);
		assertTrue(AppDriver.waitFor(() -> "已撤单成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Waits for the count to drop by exactly one, then idles so any late refresh lands before
		// the priced order is checked to still be there.
		assertTrue(AppDriver.waitFor(() -> cd.getTotalRows() == own - 1, 10000));
		AppDriver.idle(300);
		assertTrue(!lists(cd, intent) && lists(cd, priced));

		// 行情查询: the live declarations of 430002, the cancelled one gone
		click(R.id.btn_4);
		type(R.id.tv_code_hqcx, "430002");
		SimpleHVListView hq = list(R.id.HV_ListView_HQCX);
		assertTrue(AppDriver.waitFor(() -> hq.getTotalRows() > 0, 10000));
		// Every row the query returns must belong to the code that was entered.
		for (int i = 0; i < hq.getTotalRows(); i++)
			assertEquals("430002", ((SanBan) hq.getObjectAt(i)).ZQDM);
		assertTrue(!lists(hq, intent));
	}
}
