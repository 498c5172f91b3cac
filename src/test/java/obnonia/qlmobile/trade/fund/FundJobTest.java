/*
 * Runs the fund jobs end to end through the UI. Before each test the app is launched and signed in
 * at the login screen as fund account 300001, and the MainTabHost and application are kept. Each
 * test reaches the fund group with openFunds and switches its tabs with tab. Replies come from the
 * qlstub servers on network threads, so every check that needs one polls with AppDriver.waitFor,
 * which idles the main looper. Holdings rows are found by code with indexOf and read by column
 * with field, and shares turns column 2 into a number for before-and-after checks.
 */
package obnonia.qlmobile.trade.fund;

import static obnonia.qlmobile.host.AppDriver.confirm;
import static obnonia.qlmobile.host.AppDriver.dialogMessage;
import static obnonia.qlmobile.host.AppDriver.field;
import static obnonia.qlmobile.host.AppDriver.list;
import static obnonia.qlmobile.host.AppDriver.tapTab;
import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The fund trading jobs from the app's start, signed in with the stand-in's fund account 300001 (TA 95, 96, 98 and 99
 * accounts; holds 000001 and 110022): menu 7's tabs (holdings, order place, exchange, open account) and the
 * fund products page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class FundJobTest {
	private MainTabHost host;
	private QLMobile app;

	@Before
	public void start() {
		// a spinner tells its listener of a selection at layout, as on a device, not inside setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// waitNext clicks through any notice and builds the next activity, which the lines below
		// use as the login screen.
		Activity login = AppDriver.waitNext(AppDriver.launch(), 10000);
		((EditText) login.findViewById(R.id.et_user)).setText("300001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("333333");
		((EditText) login.findViewById(R.id.et_authCode)).setText((String) ReflectionHelpers.getField(login, "mCode"));
		login.findViewById(R.id.btn_login).performClick();
		// This waits up to 30 seconds for the login reply; the cast fails if anything other than
		// MainTabHost starts.
		host = (MainTabHost) AppDriver.waitNext(login, 30000);
		app = (QLMobile) RuntimeEnvironment.getApplication();
	}

	@After
	public void restore() {
		// The property is cleared so that the value set in start does not carry over to other test
		// classes in this JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void holdingsListAndDetail() {
		FundKeepActivity keep = openFunds();
		ListView lv = list(keep.m_view_Stock);
		int i = indexOf(lv, "000001");
		assertEquals("华夏成长混合", field(lv, i, 1));
		assertEquals("1.2340", field(lv, i, 4));
		// Column 6 is expected to equal column 2 times the 1.234 net value, within 0.006.
		assertEquals(shares(lv, "000001") * 1.234, Double.parseDouble(field(lv, i, 6)), 0.006);
		assertTrue(indexOf(lv, "110022") >= 0);

		// The row is built from the adapter and its detail button is clicked; next returns null if
		// nothing started, and a null fails the instanceof check.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.detail).performClick();
		AppDriver.idle(200);
		Activity detail = AppDriver.next(keep);
		assertTrue(detail instanceof TradeDetailActivity);
		assertEquals("基金详细", text(detail.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void purchaseByAmountAddsShares() {
		FundKeepActivity keep = openFunds();
		ListView lv = list(keep.m_view_Stock);
		double before = shares(lv, "000001");
		OrderPlaceActivity order = (OrderPlaceActivity) tab(41);
		View form = order.findViewById(R.id.container);
		// The order tab opens in the mode of btn_1; the redemption test below switches to btn_2.
		assertTrue(order.findViewById(R.id.btn_1).isSelected());
		((EditText) form.findViewById(R.id.simple_text_0)).setText("000001");
		// Entering the code starts a lookup; the wait ends when the net value field shows 1.2340.
		assertTrue("fund", AppDriver.waitFor(() -> "1.2340".equals(text(form, R.id.simple_text_2)), 10000));
		assertEquals("华夏成长混合", text(form, R.id.simple_text_1));
		((EditText) form.findViewById(R.id.simple_text_3)).setText("1234");
		form.findViewById(R.id.btn_commit).performClick();
		// The confirmation dialog shows the amount before anything is sent.
		assertTrue(dialogMessage().contains("委托金额：1234"));
		confirm();
		// The reply's dialog carries the contract number.
		assertTrue("order", AppDriver.waitFor(() -> dialogMessage().startsWith("委托已提交！合同序号："), 10000));
		confirm();

		// 1234 at a net value of 1.234 buys 1000 shares; tab 42 is shown and the list is polled
		// until they appear.
		tab(42);
		assertTrue("shares", AppDriver.waitFor(() -> Math.abs(shares(lv, "000001") - before - 1000) < 0.001, 10000));
	}

	@Test
	public void orderWithoutCodeIsNotSent() {
		openFunds();
		OrderPlaceActivity order = (OrderPlaceActivity) tab(41);
		View form = order.findViewById(R.id.container);
		((EditText) form.findViewById(R.id.simple_text_3)).setText("1000");
		form.findViewById(R.id.btn_commit).performClick();
		// With no code entered, the check fails at once, so the dialog is read without waiting.
		assertEquals("基金代码或金额不正确！", dialogMessage());
	}

	@Test
	public void redemptionOverAvailableSharesIsRefused() {
		ListView lv = list(openFunds().m_view_Stock);
		// over is the available shares plus 0.01, with 2 decimals; for example, 500.00 becomes
		// 500.01.
		String avail = field(lv, indexOf(lv, "110022"), 3), over = String.format("%.2f", Double.parseDouble(avail) + 0.01);
		OrderPlaceActivity order = (OrderPlaceActivity) tab(41);
		order.findViewById(R.id.btn_2).performClick();
		View form = order.findViewById(R.id.container);
		((EditText) form.findViewById(R.id.simple_text_0)).setText("110022");
		assertTrue("available", AppDriver.waitFor(() -> avail.equals(text(form, R.id.simple_text_4)), 10000));
		((EditText) form.findViewById(R.id.simple_text_3)).setText(over);
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(dialogMessage().contains("赎回份额：" + over));
		confirm();
		// The refusal comes with the reply, so the test waits for it.
		assertTrue(AppDriver.waitFor(() -> "可用份额不足".equals(dialogMessage()), 10000));
	}

	@Test
	public void exchangeMovesSharesToAnotherFundOfTheCompany() {
		ListView lv = list(openFunds().m_view_Stock);
		// shares gives 0 for a fund not held, so to may start at 0.
		double from = shares(lv, "000001"), to = shares(lv, "288102");
		String avail = field(lv, indexOf(lv, "000001"), 3);
		ExchangeActivity ex = (ExchangeActivity) tab(45);
		View form = ex.findViewById(R.id.exchangeLayout);
		((EditText) form.findViewById(R.id.simple_text_0)).setText("000001");
		assertTrue("available", AppDriver.waitFor(() -> avail.equals(text(form, R.id.simple_text_3)), 10000));
		assertEquals("华夏成长混合", text(form, R.id.simple_text_1));
		((EditText) form.findViewById(R.id.simple_text_4)).setText("288102");
		((EditText) form.findViewById(R.id.simple_text_5)).setText("2051");
		form.findViewById(R.id.btn_commit).performClick();
		assertEquals("开放式基金转换", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		// A fixed second lets the reply arrive before the tab switch.
		AppDriver.idle(1000);

		tab(42);
		assertTrue("target", AppDriver.waitFor(() -> Math.abs(shares(lv, "288102") - to - 1234) < 0.001, 10000));
		// The source loses exactly the 2051 entered, while the target gains 1234.
		assertEquals(from - 2051, shares(lv, "000001"), 0.001);
	}

	@Test
	public void openAccountAtAnotherCompany() {
		openFunds();
		OpenAccountActivity open = (OpenAccountActivity) tab(46);
		// Commit fills the company spinner; btn_register then asks for the account.
		open.findViewById(R.id.btn_commit).performClick();
		AppDriver.idle(200);
		Spinner company = (Spinner) open.findViewById(R.id.simple_text_4);
		assertTrue("companies", AppDriver.waitFor(() -> company.getCount() == 1, 10000));
		assertEquals("南方基金", company.getSelectedItem().toString());
		open.findViewById(R.id.btn_register).performClick();
		// TA 97 is not among the account's TAs, so a non-empty account shows that the registration
		// took effect.
		assertTrue("account", AppDriver.waitFor(() -> app.m_AccountInfo.getOFAccount("97").length() > 0, 10000));
	}

	@Test
	public void productsBuyOpensOrderPlaceWithTheCode() {
		// the portal's info chain ends with the my-stock pushes; until then its replies would take the info handler back
		ListView pushes = (ListView) app.mHomePageActivity.findViewById(R.id.listView_3);
		assertTrue("portal", AppDriver.waitFor(() -> pushes.getCount() > 0, 30000));
		host.changeToProductActivity(37);
		ProductActivity products = (ProductActivity) host.getLocalActivityManager().getCurrentActivity();
		// The view with id listview may be the list itself or may hold it, so findList searches
		// it.
		ListView lv = findList(products.findViewById(R.id.listview));
		assertTrue("funds", AppDriver.waitFor(() -> lv.getAdapter().getCount() > 0, 10000));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("110022", text(row, R.id.simple_item_0));
		// simple_item_2 is the row's buy button; it switches the fund group to its order tab with
		// the code filled in.
		row.findViewById(R.id.simple_item_2).performClick();
		AppDriver.idle(200);

		Activity cur = app.mFundTradeActivity.getLocalActivityManager().getCurrentActivity();
		assertTrue(cur instanceof OrderPlaceActivity);
		View form = cur.findViewById(R.id.container);
		assertEquals("110022", ((EditText) form.findViewById(R.id.simple_text_0)).getText().toString());
		// The name arrives only after the lookup for the code.
		assertTrue("fund", AppDriver.waitFor(() -> "易方达消费行业".equals(text(form, R.id.simple_text_1)), 10000));
	}

	// ---------------------------------------------------------------- the user's path

	/** Taps menu 7; returns the holdings tab once its list has loaded. */
	private FundKeepActivity openFunds() {
		tapTab(host, 7);
		// Waits until the fund group exists, its current child is the holdings tab, and that list
		// has more than one item.
		assertTrue("holdings", AppDriver.waitFor(() -> app.mFundTradeActivity != null
				&& current() instanceof FundKeepActivity && list(((FundKeepActivity) current()).m_view_Stock).getAdapter().getCount() > 1, 15000));
		return (FundKeepActivity) current();
	}

	private Activity tab(int menuId) {
		// tapTab idles 100 ms after the click, so the returned child is whatever the group shows
		// by then.
		tapTab(app.mFundTradeActivity, menuId);
		return current();
	}

	private Activity current() {
		return app.mFundTradeActivity.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Depth-first search: returns the first ListView met in pre-order, or null if there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			ListView lv = findList(((android.view.ViewGroup) v).getChildAt(i));
			if (lv != null)
				return lv;
		}
		return null;
	}

	private static int indexOf(ListView lv, String code) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items that are not ListData are skipped; column 0 holds the code, and -1 means no
			// row matched.
			if (o instanceof TradeListItemView.ListData && code.equals(field(lv, i, 0)))
				return i;
		}
		return -1;
	}

	/** The shares (column 基金份额) of a fund in the holdings list; 0 when not held. */
	private static double shares(ListView lv, String code) {
		int i = indexOf(lv, code);
		return i < 0 ? 0 : Double.parseDouble(field(lv, i, 2));
	}
}
