package obnonia.qlmobile.variant.hk;

import static obnonia.qlmobile.host.AppDriver.confirm;
import static obnonia.qlmobile.host.AppDriver.dialogMessage;
import static obnonia.qlmobile.host.AppDriver.list;
import static obnonia.qlmobile.host.AppDriver.rows;
import static obnonia.qlmobile.host.AppDriver.tapTab;
import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeSettingActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.hk.HK_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeQueryActivity;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The HK trade jobs (trade.cfg hs=0) from the app's start: menu 6, the trade login popup with the
 * risk disclosure, then the tabs 22, 21, 23, 24, against the stand-in (account 200001, which
 * confirms orders with its trade password).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class HkTradeJobTest {
	/**
	 * Upper bound in milliseconds for every waitFor; a wait that runs out fails its assertion.
	 */
	private static final long WAIT = 30000;
	private static final String TPWD = AppDriver.HK_PASSWORD;
	private MainTabHost host;
	private QLMobile app;

	@Before
	public void start() {
		host = (MainTabHost) AppDriver.startToMain();
		app = (QLMobile) RuntimeEnvironment.getApplication();
		// These jobs run only in the HK variant, where bHS is false.
		assertFalse(QLMobile.bHS);
	}

	@Test
	public void refusingTheDisclosureLeavesNoLoginAcceptingLeadsOn() {
		login();
		// Refusing the risk disclosure must leave both login flags unset and no trade activity
		// created.
		assertTrue(AppDriver.clickDialog(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(app.mTradeLoginFlag || app.mTradeLoginIsReady);
		assertNull(app.mTradeActivity);
		// A second login after a refusal still works and opens on tab 22.
		openTrade();
		assertEquals(22, app.mTradeActivity.getCurrentTabByMenuId());
	}

	@Test
	public void positionsFundsAndSellFromAHolding() {
		HK_TradeKeepActivity keep = openTrade();
		ListView lv = list(keep.m_view_Stock);
		// The full holding of 00005 is the sell form's expected amount and maximum. qty gives -1
		// if the code is missing, which would fail the checks below.
		long held = qty(lv, "00005");
		int pos = indexOf(lv, 0, "00005");
		// Tapping a holding opens the sell form with its code and the whole quantity filled in.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		HK_TradeBuySell_SendOrder_Base sell = (HK_TradeBuySell_SendOrder_Base) keep.mapView.get(HK_TradeKeepActivity.VIEW_STOCK_SELL)
				.findViewById(R.id.Sell_Order);
		assertEquals("00005", sell.m_edit_code.getText().toString());
		assertEquals(String.valueOf(held), sell.m_edit_trade_amount.getText().toString());
		assertTrue("quote and max", AppDriver.waitFor(() -> "66.850".equals(sell.m_edit_trade_price.getText().toString())
				&& String.valueOf(held).equals(sell.m_txt_usable_num.getText().toString()), WAIT));
		// The help dialog must open even though the buy/sell tab has not been built yet.
		sell.m_button_help.performClick(); // 说明, before the buy/sell tab has been opened
		waitShown("交易盘别");
		confirm();
		sell.m_edit_trade_amount.setText("400");
		order(sell, "卖出数量：400 股", TPWD);
		waitShown("委托编号：");
		confirm();
		sell.m_btn_Back.performClick();
		// The positions list refreshes after the order, so the holding drops by exactly the 400
		// sold.
		assertTrue("positions", AppDriver.waitFor(() -> qty(list(keep.m_view_Stock), "00005") == held - 400, WAIT));

		keep.m_btn_2.performClick();
		assertTrue("funds", AppDriver.waitFor(() -> keep.m_view_Fund != null && rows(list(keep.m_view_Fund)) > 0, WAIT));
		assertEquals("港币", field(list(keep.m_view_Fund), 0, 0));
		// The funds row must show a plain amount with two decimals, for example 12345.67.
		assertTrue(field(list(keep.m_view_Fund), 0, 1).matches("[0-9]+\\.[0-9]{2}"));
	}

	@Test
	public void buyWithTypeQuoteBoardFeeMaximumAndTradePassword() {
		openTrade();
		tapTab(app.mTradeActivity, 21);
		HK_TradeBuySell_SendOrder_Base buy = quote(app.mHK_TradeBuySellActivity.m_Layout_Buy, "00700");
		View page = app.mHK_TradeBuySellActivity.m_view_Buy;
		assertEquals("腾讯控股 362.400/362.600 362.600×100 港币 增强限价盘", buy.m_txt_name.getText() + " " + text(page, R.id.txt_buy_1) + "/"
				+ text(page, R.id.txt_sell_1) + " " + buy.m_edit_trade_price.getText() + "×" + buy.m_edit_trade_amount.getText() + " "
				+ buy.m_txt_money_type.getText() + " " + buy.m_spinner_trade_type.getSelectedItem());
		long max = Long.parseLong(buy.m_txt_usable_num.getText().toString());
		double money = Double.parseDouble(buy.m_txt_quantity_num.getText().toString());
		// The maximum is a whole number of 100-share lots, and its cost at the ask price fits the
		// funds. For example, a maximum of 300 needs at least 108780.
		assertTrue(max > 0 && max % 100 == 0 && max * 362.6 <= money);
		buy.m_button_trade_price_plus.performClick();
		// One tap of the plus button raises the price by one tick, 0.200 at this level.
		assertEquals("362.800", buy.m_edit_trade_price.getText().toString());
		// a price of only a dot is refused as any other wrong price
		buy.m_edit_trade_price.setText(".");
		buy.m_button_commit.performClick();
		assertEquals("价格不正确！", ShadowToast.getTextOfLatestToast());
		// Tapping the first ask row copies its price back into the form.
		page.findViewById(R.id.layout_sell_1).performClick();
		assertEquals("362.600", buy.m_edit_trade_price.getText().toString());
		// 100 × 362.600: brokerage 90.65 raised to its minimum 100, stamp duty 36.26, levy 1.813
		order(buy, "总费用（港币）：138.073", TPWD);
		waitShown("委托成功");
	}

	@Test
	public void emptyFeeTableAndWrongTradePassword() {
		openTrade();
		app.m_AccountInfo.stFee.clear();
		app.mTestFee.ClearAllInfo();
		tapTab(app.mTradeActivity, 21);
		HK_TradeBuySell_SendOrder_Base buy = quote(app.mHK_TradeBuySellActivity.m_Layout_Buy, "00941");
		buy.m_button_commit.performClick();
		waitShown("委托确认");
		// Without fee tables the confirmation still shows the quantity but leaves out the total
		// fee line.
		assertTrue(dialogMessage().contains("买入数量：500 股") && !dialogMessage().contains("总费用"));
		confirm();
		password("000000");
		waitShown("委托密码有误");
		confirm();
		app.mTradeNeedPasswordConfirm = false; // after a wrong password it is asked for all the same
		quote(buy, "00941").m_button_commit.performClick();
		waitShown("委托确认");
		confirm();
		waitShown("输入交易密码");
	}

	@Test
	public void modifyThenCancelAnOrder() {
		openTrade();
		tapTab(app.mTradeActivity, 21);
		HK_TradeBuySellActivity bs = app.mHK_TradeBuySellActivity;
		bs.m_btn_3.performClick();
		ListView lv = list(bs.m_Layout_Modify);
		assertTrue("orders", AppDriver.waitFor(() -> rows(lv) > 0 && field(lv, 0, 0).length() > 0, WAIT));
		// Column 9 holds the order number. It identifies the order again on the cancel page, where
		// rows may be in a different order.
		String no = field(lv, 0, 9);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(HK_TradeBuySellActivity.VIEW_MODIFY_BUY, bs.mViewType);
		HK_TradeBuySell_SendOrder_Base form = bs.m_Layout_Modify_Buy;
		assertEquals(field(lv, 0, 0), form.m_edit_code.getText().toString());
		// In a modification the code is fixed, so the field is disabled.
		assertFalse(form.m_edit_code.isEnabled());
		String price = form.m_edit_trade_price.getText().toString();
		// With a null code, quote only waits for the quote and maximum, and the form's price must
		// survive that refresh.
		quote(form, null);
		assertEquals(price, form.m_edit_trade_price.getText().toString());
		// the price put in starts the form's own maximum query a second later; it answers before the user moves on
		AppDriver.idle(1500);
		form.m_button_trade_amount_plus.performClick();
		String amount = form.m_edit_trade_amount.getText().toString();
		order(form, "您确认要改单吗？", TPWD);
		waitShown("改单成功");
		confirm();
		form.m_btn_Back.performClick();
		assertEquals(HK_TradeBuySellActivity.VIEW_MODIFY, bs.mViewType);
		// Column 5 holds the amount. The list counts as refreshed once the first row shows the
		// raised amount.
		assertTrue("modified", AppDriver.waitFor(() -> rows(lv) > 0 && amount.equals(field(lv, 0, 5)), WAIT));

		bs.m_btn_4.performClick();
		ListView cl = list(bs.m_Layout_Cancel);
		// the list as refreshed after the modification, not as it was before
		assertTrue("orders", AppDriver.waitFor(() -> indexOf(cl, 9, no) >= 0 && amount.equals(field(cl, indexOf(cl, 9, no), 5)), WAIT));
		// the modify page's refresh may still answer here and replace the rows; a user taps once the list has settled
		AppDriver.idle(1500);
		int i = indexOf(cl, 9, no);
		cl.performItemClick(cl.getAdapter().getView(i, null, cl), i, i);
		waitShown("撤单确认");
		confirm();
		password(TPWD);
		waitShown("撤单请求已发送！");
		confirm();
		// The order leaves the cancel list once the cancellation has gone through.
		assertTrue("cancelled", AppDriver.waitFor(() -> indexOf(cl, 9, no) < 0, WAIT));
	}

	@Test
	public void queriesAndBackToTheList() {
		openTrade();
		tapTab(app.mTradeActivity, 23);
		HK_TradeQueryActivity q = app.mHK_TradeQueryActivity;
		int[] buttons = { R.id.button_DRWT, R.id.button_LSCJ, R.id.button_CJHB, R.id.button_ZJMX };
		String[] heads = { "证券代码/名称", "成交日期/时间", "成交日期", "发生日期/时间" };
		// Each query page opens into the same trade_query_base view, so the list and header are
		// looked up again on each pass.
		for (int i = 0; i < buttons.length; i++) {
			q.findViewById(buttons[i]).performClick();
			View page = q.findViewById(R.id.trade_query_base);
			ListView lv = list(page);
			assertTrue("page " + i, AppDriver.waitFor(() -> rows(lv) > 0 && field(lv, 0, 0).length() > 0, WAIT));
			assertEquals(heads[i], text(page, R.id.listheader_txt_1));
			page.findViewById(R.id.btn_back).performClick();
			// Back from any query page must return to the main query menu.
			assertEquals(HK_TradeQueryActivity.VIEW_MAIN, q.mViewType);
		}
	}

	@Test
	public void settingsChangeBothPasswords() {
		openTrade();
		tapTab(app.mTradeActivity, 24);
		TradeSettingActivity s = app.mTradeSettingActivity;
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_setting_confirmpwd).getVisibility());
		s.findViewById(R.id.button_setting_confirmpwd).performClick();
		// The confirm-password button turns off the app-wide flag. The test of a wrong password
		// above shows that the password is asked for all the same.
		assertFalse(app.mTradeNeedPasswordConfirm);
		// a wrong old trade password refuses the change and leaves the login password as it was: the next change takes it
		changePasswords(s, TPWD, "654321", "000000");
		waitShown("原密码错误");
		confirm();
		// Changing both passwords to their current value leaves the account usable for later
		// tests.
		changePasswords(s, TPWD, TPWD, TPWD);
		waitShown("密码修改成功！");
		confirm();
		// A successful change ends the trade login and shows the login popup again.
		assertFalse(app.mTradeLoginFlag);
		assertTrue("login again", shadowOf(app).getLatestPopupWindow().isShowing());
	}

	/** Opens the settings' password dialog and confirms it with the old login password, the new one for both, and the old trade password. */
	private static void changePasswords(TradeSettingActivity s, String oldLogin, String password, String oldTrade) {
		s.findViewById(R.id.button_setting_changepwd).performClick();
		AlertDialog d = waitShown("密码修改");
		// The order of texts follows ids: the new login and trade passwords are the same, each
		// given twice.
		String[] texts = { oldLogin, password, password, oldTrade, password, password };
		int[] ids = { R.id.old_password_login, R.id.new_password_login, R.id.confirm_password_login,
				R.id.old_password_trade, R.id.new_password_trade, R.id.confirm_password_trade };
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(texts[i]);
		confirm();
	}

	/** Taps menu 6 and signs in on the trade login popup with the HK account, up to the disclosure. */
	private void login() {
		tapTab(host, 6);
		// The trade login is a popup window, not an activity, so it is taken from the
		// application's shadow.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue("login popup", popup != null && popup.isShowing());
		View v = popup.getContentView();
		((EditText) v.findViewById(R.id.et_user)).setText(AppDriver.HK_ACCOUNT);
		((EditText) v.findViewById(R.id.et_pwd)).setText(AppDriver.HK_PASSWORD);
		v.findViewById(R.id.btn_trade_login).performClick();
		waitShown("风险披露说明");
		assertFalse("not before acceptance", app.mTradeLoginFlag || app.mTradeLoginIsReady);
	}

	/** Signs in and accepts the disclosure; returns the positions tab, loaded. */
	private HK_TradeKeepActivity openTrade() {
		login();
		// confirm accepts the disclosure; only then are both login flags set.
		confirm();
		assertTrue(app.mTradeLoginFlag && app.mTradeLoginIsReady);
		// The account holds 00700, so seeing it in the list shows that the positions have loaded.
		assertTrue("positions", AppDriver.waitFor(() -> app.mHK_TradeKeepActivity != null
				&& indexOf(list(app.mHK_TradeKeepActivity.m_view_Stock), 0, "00700") >= 0, WAIT));
		return app.mHK_TradeKeepActivity;
	}

	/** Types the code (if any) into an order form and waits for its quote and maximum. */
	private static HK_TradeBuySell_SendOrder_Base quote(HK_TradeBuySell_SendOrder_Base form, String code) {
		if (code != null)
			form.m_edit_code.setText(code);
		// The maximum must be a positive number with no leading zero. An empty or zero value means
		// the quote has not arrived yet.
		assertTrue("quote", AppDriver.waitFor(() -> form.m_txt_usable_num.getText().toString().matches("[1-9][0-9]*"), WAIT));
		return form;
	}

	/** Commits an order form, checks and confirms its confirmation, gives the trade password. */
	private static void order(HK_TradeBuySell_SendOrder_Base form, String shown, String password) {
		form.m_button_commit.performClick();
		waitShown(form.mIsinitFromModifyOrder ? "改单确认" : "委托确认");
		// The dialog text is the failure message, so a mismatch shows what was actually displayed.
		assertTrue(dialogMessage(), dialogMessage().contains(shown));
		confirm();
		password(password);
	}

	private static void password(String password) {
		((EditText) waitShown("输入交易密码").findViewById(R.id.edit_password)).setText(password);
		confirm();
	}

	private static String field(ListView lv, int row, int field) {
		Object item = lv.getAdapter().getItem(row);
		// Items that are not ListData give "". A wait for a non-empty first field therefore passes
		// only once data rows are listed.
		return item instanceof TradeListItemView.ListData ? String.valueOf(((TradeListItemView.ListData) item).getField(field).name) : "";
	}

	private static int indexOf(ListView lv, int field, String value) {
		for (int i = 0; i < rows(lv); i++)
			if (value.equals(field(lv, i, field)))
				return i;
		return -1;
	}

	/** The quantity held (column 股份余额) of a code in the positions list; -1 while it is not listed. */
	private static long qty(ListView lv, String code) {
		int i = indexOf(lv, 0, code);
		// Column 2 must parse as a whole number once the code is listed.
		return i < 0 ? -1 : Long.parseLong(field(lv, i, 2));
	}

	/** Waits for an alert dialog whose title or message starts with the text; returns it. */
	private static AlertDialog waitShown(String text) {
		assertTrue(text, AppDriver.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The text may appear as either the title or the start of the message, depending on
			// the dialog.
			return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()).startsWith(text) || dialogMessage().startsWith(text));
		}, WAIT));
		// The dialog is read again after the wait, so it is the latest one shown at that moment.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
