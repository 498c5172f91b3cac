/*
 * Drives bank-to-securities and securities-to-bank transfers through the trade screens in
 * Robolectric, then checks cash, bank balance, transfer history and the positions page against the
 * replies. Every test enters through tradeTab, which reaches the main window, signs in to trading
 * when needed and opens a trade tab. open then shows one transfer page and waits for its detail
 * rows, and transfer, bankBalance and rmb drive or read that page. The spinner property is set
 * before each test and cleared after it.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransfer_Base;

/** Bank and securities transfers (trade tab 35) against the stand-in: account 100001, bank password 123456. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class TransferJobTest {
	/** A device reports a spinner's selection after layout; Robolectric's default reports it at once. */
	static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	@Before
	public void realSpinners() {
		System.setProperty(REAL_SPINNER, "true");
	}

	@After
	public void defaultSpinners() {
		// Clearing it keeps later test classes in the same JVM on Robolectric's default spinner
		// selection.
		System.clearProperty(REAL_SPINNER);
	}

	/** Menu 6 (the app's login has signed in to trading too, else the trade login popup), then the trade tab menuId. */
	static Activity tradeTab(int menuId) {
		MainTabHost main = (MainTabHost) AppDriver.startToMain();
		QLMobile app = (QLMobile) main.getApplication();
		tap(main, 6);
		if (app.mTradeActivity == null)
			tradeLogin(main);
		// Waits up to 20 s for both the trade activity and its ready flag, because the login reply
		// arrives asynchronously.
		assertTrue(AppDriver.waitFor(() -> app.mTradeActivity != null && app.mTradeLoginIsReady, 20000));
		tap(app.mTradeActivity, menuId);
		// Returns whatever the trade tab host now shows, so the caller casts it to the page it
		// expects for menuId.
		return app.mTradeActivity.getLocalActivityManager().getCurrentActivity();
	}

	static void tap(ScrollableTabActivity tabs, int menuId) {
		RadioGroup bar = tabs.findViewById(R.id.bottomMenu);
		// Clicks each bottom-menu button whose menu id matches; with no match nothing is clicked
		// and the caller's later waits fail.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (tabs.getMenuId(i) == menuId)
				bar.getChildAt(i).performClick();
		// The 100 ms idle lets the tab switch run before the caller looks up its views.
		AppDriver.idle(100);
	}

	static void tradeLogin(MainTabHost main) {
		// The popup and its verification code are private fields, read by reflection so the typed
		// code is the one the popup itself generated.
		PopupWindow popup = ReflectionHelpers.getField(main, "mTrade_PopupLogin");
		assertTrue(AppDriver.waitFor(popup::isShowing, 2000));
		View v = popup.getContentView();
		((EditText) v.findViewById(R.id.et_user)).setText(AppDriver.ACCOUNT);
		((EditText) v.findViewById(R.id.et_pwd)).setText(AppDriver.PASSWORD);
		((EditText) v.findViewById(R.id.et_authCode)).setText((String) ReflectionHelpers.getField(popup, "mCode"));
		v.findViewById(R.id.btn_trade_login).performClick();
	}

	private static SH_TradeTransfer_Base open(SH_TradeTransferActivity xfer, int button) {
		xfer.findViewById(button).performClick();
		// Looked up after the click, so it finds the page the button just showed; non-empty rows
		// show that its query has answered.
		SH_TradeTransfer_Base page = xfer.findViewById(R.id.trade_transfer_base);
		assertTrue(AppDriver.waitFor(() -> !rows(page).isEmpty(), 10000));
		return page;
	}

	private static List<Map<String, String>> rows(SH_TradeTransfer_Base page) {
		// Returns the page's own detail list, so repeated calls inside a wait see rows as replies
		// arrive.
		return ReflectionHelpers.getField(page, "mListDetailDatas");
	}

	private static void set(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Gives the named column of the first row whose currency is 人民币, or null when there is no such
	 * row; e.g. rmb(page, "资金余额") is the RMB cash balance.
	 */
	private static String rmb(SH_TradeTransfer_Base page, String column) {
		for (Map<String, String> row : rows(page))
			if ("人民币".equals(row.get("币种")))
				return row.get(column);
		return null;
	}

	/** Sends the filled form: commit, then 确定 in the confirmation; waits for the serial number. */
	private static void transfer(SH_TradeTransfer_Base page) {
		page.findViewById(R.id.button_commit).performClick();
		// The first positive click answers the confirmation and must succeed; the second, after
		// 转账成功 shows, only dismisses the result and is not checked.
		assertTrue(AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE));
		assertTrue(AppDriver.waitFor(() -> "转账成功".equals(title()), 10000));
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private static String title() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no alert or the latest one is hidden, so a dismissed dialog's title
		// never ends a wait, and assertNull can prove that no dialog opened.
		return d == null || !d.isShowing() ? null : String.valueOf(Shadows.shadowOf(d).getTitle());
	}

	private static String bankBalance(SH_TradeTransferActivity xfer) {
		SH_TradeTransfer_Base query = open(xfer, R.id.button_3);
		EditText money = query.findViewById(R.id.edit_money);
		// Cleared first so that the wait below ends only when the query reply writes the balance
		// into this field.
		money.setText("");
		set(query, R.id.edit_bank_password, "123456");
		query.findViewById(R.id.button_commit).performClick();
		assertTrue(AppDriver.waitFor(() -> money.getText().length() > 0, 10000));
		query.findViewById(R.id.btn_back).performClick();
		// Read after going back; the field is still held here, so its text is the balance from the
		// reply.
		return money.getText().toString();
	}

	private static String plus(String amount, double d) {
		// Locale.ROOT fixes the decimal point and %.2f gives two decimals, matching the row texts;
		// e.g. plus("2000.5", -500) yields "1500.50".
		return String.format(Locale.ROOT, "%.2f", Double.parseDouble(amount) + d);
	}

	@Test
	public void banksBothDirectionsBalanceHistoryAndFundsPage() {
		SH_TradeTransferActivity xfer = (SH_TradeTransferActivity) tradeTab(35);
		QLMobile app = (QLMobile) xfer.getApplication();
		// The spinner check below expects exactly two banks, so the account's bank count must
		// arrive first.
		assertTrue(AppDriver.waitFor(() -> app.m_AccountInfo.BankNum == 2, 10000));
		// The bank balance before any transfer, the base for the final bank check.
		String bank = bankBalance(xfer);

		SH_TradeTransfer_Base in = open(xfer, R.id.button_1);
		assertEquals(2, ((Spinner) in.findViewById(R.id.spinner_bank)).getCount());
		// Bank-to-securities asks for the bank password and hides the money password; the outgoing
		// page below does the opposite.
		assertEquals(View.VISIBLE, in.findViewById(R.id.table_row_bank_password).getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.table_row_money_password).getVisibility());
		String cash = rmb(in, "资金余额");
		set(in, R.id.edit_money, "1000");
		set(in, R.id.edit_bank_password, "123456");
		transfer(in);
		// Cash must rise by exactly the 1000 moved in; e.g. 5000.00 must read 6000.00.
		assertTrue(AppDriver.waitFor(() -> plus(cash, 1000).equals(rmb(in, "资金余额")), 10000));

		in.findViewById(R.id.btn_back).performClick();
		SH_TradeTransfer_Base out = open(xfer, R.id.button_2);
		assertEquals(View.VISIBLE, out.findViewById(R.id.table_row_money_password).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.table_row_bank_password).getVisibility());
		set(out, R.id.edit_money, "500");
		set(out, R.id.edit_money_password, AppDriver.PASSWORD);
		transfer(out);
		// Compared with the starting cash: after +1000 and -500 the balance is cash + 500.
		assertTrue(AppDriver.waitFor(() -> plus(cash, 500).equals(rmb(out, "资金余额")), 10000));

		out.findViewById(R.id.btn_back).performClick();
		// The bank gave 1000 and got 500 back, a net -500.
		assertEquals(plus(bank, -500), bankBalance(xfer));

		SH_TradeTransfer_Base history = open(xfer, R.id.button_4);
		// History lists the newest first: the outgoing 500 at row 0, the incoming 1000 at row 1.
		assertEquals("证券转银行", rows(history).get(0).get("转账类别"));
		assertEquals("500.00", rows(history).get(0).get("转账金额"));
		assertEquals("银行转证券", rows(history).get(1).get("转账类别"));
		assertEquals("1000.00", rows(history).get(1).get("转账金额"));

		// Tab 32 shows the positions page, whose cash total must show the same net +500.
		tap(app.mTradeActivity, 32);
		TextView zjye = app.mSH_TradeKeepActivity.findViewById(R.id.txt_trade_zjye);
		assertTrue(AppDriver.waitFor(() -> zjye.getText().toString().contains(plus(cash, 500)), 10000));
	}

	/** A trade relogin (settings 重新登录) while the transfer tab shows its button list. */
	@Test
	public void reloginWithTransferListThenEmptyAmountAndWrongBankPassword() {
		SH_TradeTransferActivity xfer = (SH_TradeTransferActivity) tradeTab(35);
		QLMobile app = (QLMobile) xfer.getApplication();
		// Tab 34 holds the relogin button; the login popup then opens on the tab host.
		tap(app.mTradeActivity, 34);
		app.mTradeActivity.getLocalActivityManager().getCurrentActivity().findViewById(R.id.button_setting_relogin).performClick();
		tradeLogin(app.mTabHost);
		// After relogin the trade tabs come back on tab 32.
		assertTrue(AppDriver.waitFor(() -> app.mTradeLoginIsReady && app.mTradeActivity.getCurrentTabByMenuId() == 32, 20000));
		// The relogin keeps the transfer activity: the app still holds the same instance.
		assertSame(xfer, app.mSH_TradeTransferActivity);

		tap(app.mTradeActivity, 35);
		SH_TradeTransfer_Base in = open(xfer, R.id.button_1);
		String cash = rmb(in, "资金余额");
		set(in, R.id.edit_bank_password, "123456");
		// Committing with no amount is refused by a toast before any confirmation, so no alert is
		// showing.
		in.findViewById(R.id.button_commit).performClick();
		assertEquals("请输入价格！", ShadowToast.getTextOfLatestToast());
		assertNull(title());

		set(in, R.id.edit_money, "1000");
		set(in, R.id.edit_bank_password, "654321");
		in.findViewById(R.id.button_commit).performClick();
		// A wrong bank password passes the local checks and the confirmation; only the reply
		// reports the error.
		assertTrue(AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE));
		assertTrue(AppDriver.waitFor(() -> "提示".equals(title()), 10000));
		assertEquals("银行密码错误", String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The error reply empties the bank password field.
		assertEquals("", ((EditText) in.findViewById(R.id.edit_bank_password)).getText().toString());
		// The idle gives any late balance refresh time to arrive before checking that RMB cash is
		// unchanged.
		AppDriver.idle(500);
		assertEquals(cash, rmb(in, "资金余额"));
	}
}
