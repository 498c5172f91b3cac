package obnonia.qlmobile.trade.ui;

import static obnonia.qlmobile.host.AppDriver.confirm;
import static obnonia.qlmobile.host.AppDriver.dialogMessage;
import static obnonia.qlmobile.host.AppDriver.field;
import static obnonia.qlmobile.host.AppDriver.list;
import static obnonia.qlmobile.host.AppDriver.rowOf;
import static obnonia.qlmobile.host.AppDriver.rows;
import static obnonia.qlmobile.host.AppDriver.tapTab;
import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuick_Wnd;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.StockInfo3Activity;

/**
 * The SH trade jobs, each from the app's start: menu 6, the trade login popup, then the tabs of
 * TradeActivity, against the stand-in trade server (account 100001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ShTradeJobTest {
	private MainTabHost host;
	private QLMobile app;

	/**
	 * Runs before every test, so each test begins from a fresh launch; AppDriver.launch closes the
	 * previous app's quote link so its screens stop receiving replies.
	 */
	@Before
	public void start() {
		host = (MainTabHost) AppDriver.startToMain();
		app = (QLMobile) RuntimeEnvironment.getApplication();
	}

	@Test
	public void positionsFundsAndDetail() {
		SH_TradeKeepActivity keep = openTrade();
		// Opening trading lands on menu 32, the positions tab that openTrade waited for.
		assertEquals(32, app.mTradeActivity.getCurrentTabByMenuId());
		ListView lv = list(keep.m_view_Stock);
		assertEquals("600000", field(lv, 0, 0));
		// The funds figures arrive after the positions list does, so the balance is read only once
		// the total shows nothing but digits and dots.
		assertTrue("funds", AppDriver.waitFor(() -> text(keep, R.id.txt_trade_zzc).matches("[0-9.]+"), 5000));
		String rmb = text(keep, R.id.txt_trade_zjye);
		keep.m_btn_3.performClick();
		assertEquals("8000.00", text(keep, R.id.txt_trade_zjye));
		keep.m_btn_1.performClick();
		assertEquals(rmb, text(keep, R.id.txt_trade_zjye));

		// row builds the row with the adapter's getView rather than taking a laid-out child, so
		// the detail button is reached even if the list has not been measured.
		row(lv, 0).findViewById(R.id.detail).performClick();
		AppDriver.idle(200);
		// next returns null when nothing was started, and the instanceof check then fails.
		android.app.Activity detail = AppDriver.next(keep);
		assertTrue(detail instanceof TradeDetailActivity);
		assertEquals("股票详细", text(detail, R.id.title));
		ListView items = list(detail.getWindow().getDecorView());
		// The detail list holds label/value pairs: field 0 is the label and field 1 is the value.
		assertEquals("证券代码", field(items, 0, 0));
		assertEquals("600000", field(items, 0, 1));
	}

	@Test
	public void buyWithBoardMaxAndStepsThenFundsAndPositionsChange() {
		SH_TradeKeepActivity keep = openTrade();
		double cash = money(keep, R.id.txt_trade_zjye), usable = money(keep, R.id.txt_trade_kyje);
		// qty returns 0 when the code is not held, so the later check of qty + 100 also covers a
		// first purchase.
		long qty = qty(list(keep.m_view_Stock), "600000");

		tapTab(app.mTradeActivity, 31);
		SH_TradeBuySellActivity bs = app.mSH_TradeBuySellActivity;
		SH_TradeBuySell_SendOrder_Base buy = bs.m_Layout_Buy;
		View page = bs.mapView.get(SH_TradeBuySellActivity.VIEW_BUY);
		buy.m_edit_code.setText("600000");
		// Typing the code makes the form ask for a quote and a maximum; a maximum of one or more
		// digits that does not start with 0 means both replies have arrived.
		assertTrue("max", AppDriver.waitFor(() -> buy.m_txt_amount_max.getText().toString().matches("[1-9][0-9]*"), 10000));
		assertEquals("浦发银行", buy.m_txt_name.getText().toString());
		assertEquals("7.21", text(page, R.id.txt_sell_1));
		assertEquals("7.20", text(page, R.id.txt_buy_1));
		assertEquals("7.21", buy.m_edit_trade_price.getText().toString());
		// The maximum is whole lots of 100 at the ask price: for 10000 usable, 10000 / 7.21 =
		// 1386.96, / 100 = 13.87, truncated to 13, times 100 gives "1300".
		assertEquals(String.valueOf((long) (usable / 7.21 / 100) * 100), buy.m_txt_amount_max.getText().toString());

		// The price step is 0.01 (7.21 becomes 7.22). Tapping the bid-1 and ask-1 rows then copies
		// those quotes into the price, and one press of amount plus on an empty amount gives one
		// lot.
		buy.m_button_trade_price_plus.performClick();
		assertEquals("7.22", buy.m_edit_trade_price.getText().toString());
		page.findViewById(R.id.layout_buy_1).performClick();
		assertEquals("7.20", buy.m_edit_trade_price.getText().toString());
		page.findViewById(R.id.layout_sell_1).performClick();
		assertEquals("7.21", buy.m_edit_trade_price.getText().toString());
		buy.m_button_trade_amount_plus.performClick();
		assertEquals("100", buy.m_edit_trade_amount.getText().toString());

		// Commit only shows a confirmation; the order goes out after confirm, and the server's
		// reply is a second dialog that begins with the order number.
		buy.m_button_commit.performClick();
		assertTrue(dialogMessage().contains("买入数量：100 股"));
		confirm();
		assertTrue("order", AppDriver.waitFor(() -> dialogMessage().startsWith("委托编号："), 10000));
		confirm();

		tapTab(app.mTradeActivity, 32);
		assertTrue("positions", AppDriver.waitFor(() -> qty(list(keep.m_view_Stock), "600000") == qty + 100, 10000));
		// Cash must fall by 100 × 7.21 = 721; the difference is compared within 0.001 because the
		// value is a parsed double.
		assertTrue("funds", AppDriver.waitFor(() -> Math.abs(money(keep, R.id.txt_trade_zjye) - (cash - 721)) < 0.001, 10000));
	}

	@Test
	public void orderOverTheMaximumShowsTheServersRefusal() {
		openTrade();
		tapTab(app.mTradeActivity, 31);
		SH_TradeBuySell_SendOrder_Base buy = app.mSH_TradeBuySellActivity.m_Layout_Buy;
		buy.m_edit_code.setText("600036");
		assertTrue("max", AppDriver.waitFor(() -> buy.m_txt_amount_max.getText().toString().matches("[1-9][0-9]*"), 10000));
		// One lot over the maximum passes the form's own checks, so the refusal checked below
		// comes from the server's reply after confirmation.
		buy.m_edit_trade_amount.setText(String.valueOf(Long.parseLong(buy.m_txt_amount_max.getText().toString()) + 100));
		buy.m_button_commit.performClick();
		confirm();
		assertTrue(AppDriver.waitFor(() -> "可用资金不足".equals(dialogMessage()), 10000));
	}

	@Test
	public void orderWithoutCodeIsNotSent() {
		openTrade();
		tapTab(app.mTradeActivity, 31);
		SH_TradeBuySell_SendOrder_Base buy = app.mSH_TradeBuySellActivity.m_Layout_Buy;
		buy.m_edit_trade_price.setText("7.21");
		buy.m_edit_trade_amount.setText("100");
		// Without a code the form stops before any dialog: it shows a toast, and dialogMessage
		// returns "" because no alert is showing.
		buy.m_button_commit.performClick();
		assertEquals("证券代码不正确！", ShadowToast.getTextOfLatestToast());
		assertEquals("", dialogMessage());
	}

	@Test
	public void holdingTapOpensTheSellFormAndSells() {
		SH_TradeKeepActivity keep = openTrade();
		ListView lv = list(keep.m_view_Stock);
		long qty = qty(lv, "600000");
		int pos = indexOf(lv, "600000");
		// Clicking a holding opens the sell form on the positions screen with the code filled in
		// and the maximum set to the row's field 3.
		lv.performItemClick(row(lv, pos), pos, pos);
		SH_TradeBuySell_SendOrder_Base sell = (SH_TradeBuySell_SendOrder_Base) keep.mapView.get(SH_TradeKeepActivity.VIEW_STOCK_SELL)
				.findViewById(R.id.Sell_Order);
		assertEquals("600000", sell.m_edit_code.getText().toString());
		assertEquals(field(lv, pos, 3), sell.m_txt_amount_max.getText().toString());
		// The sell price comes from a quote reply, 7.20 being the bid, so the test waits for it
		// before entering an amount.
		assertTrue("quote", AppDriver.waitFor(() -> "7.20".equals(sell.m_edit_trade_price.getText().toString()), 10000));
		sell.m_edit_trade_amount.setText("100");
		sell.m_button_commit.performClick();
		assertTrue(dialogMessage().contains("卖出数量：100 股"));
		confirm();
		assertTrue("order", AppDriver.waitFor(() -> dialogMessage().startsWith("委托编号："), 10000));
		confirm();
		// Going back to the positions list lets it reload, and the held quantity must drop by the
		// lot that was sold.
		sell.m_btn_Back.performClick();
		assertTrue("positions", AppDriver.waitFor(() -> qty(list(keep.m_view_Stock), "600000") == qty - 100, 10000));
	}

	@Test
	public void cancelAnOrderAndTheListIsRefreshed() {
		openTrade();
		tapTab(app.mTradeActivity, 31);
		SH_TradeBuySellActivity bs = app.mSH_TradeBuySellActivity;
		// On the buy/sell screen m_btn_3 opens the cancel page, whose list fills from the server.
		bs.m_btn_3.performClick();
		ListView lv = list(bs.m_Layout_Cancel);
		assertTrue("orders", AppDriver.waitFor(() -> rows(lv) > 0, 10000));
		int n = rows(lv);
		// Field 9 holds the order number, which the cancel confirmation must quote and which must
		// be gone from the list once it reloads with one row fewer.
		String no = field(lv, 0, 9);
		lv.performItemClick(row(lv, 0), 0, 0);
		assertTrue(dialogMessage().contains("委托编号：  " + no));
		confirm();
		assertTrue(AppDriver.waitFor(() -> "撤单请求已发送！".equals(dialogMessage()), 10000));
		confirm();
		assertTrue("refreshed", AppDriver.waitFor(() -> rows(lv) == n - 1, 10000));
		for (int i = 0; i < rows(lv); i++) {
			assertFalse(no.equals(field(lv, i, 9)));
		}
	}

	@Test
	public void emptyListFooterShownTwiceStaysOneView() {
		// The adapter is built straight on the main window without any trade screen; calling
		// showNullList a second time must not add a second footer, and position 0 of the adapter,
		// which has no data rows, must still yield a view.
		ListView lv = new ListView(host);
		TradeListAdapter adapter = new TradeListAdapter(app, host, null, lv, new ArrayList<TradeListItemView.ListData>(), 30);
		lv.setAdapter(adapter);
		adapter.showLoading(false);
		adapter.showNullList();
		adapter.showNullList();
		assertEquals(1, lv.getFooterViewsCount());
		assertNotNull(lv.getAdapter().getView(0, null, lv));
	}

	@Test
	public void quickBuyFromAStocksDetailThenTodaysBargains() {
		host.setCurrentTabByMenuId(3);
		View[] row = new View[1];
		// rowOf searches the whole window for a clickable view tagged with the stock's data, which
		// exists only once the list screen has loaded quotes.
		assertTrue(AppDriver.waitFor(() -> (row[0] = rowOf(host.getWindow().getDecorView(), "600036")) != null, 15000));
		row[0].performClick();
		// The detail screen counts as ready only when it is current and the stock's trend data has
		// arrived.
		assertTrue(AppDriver.waitFor(() -> host.getLocalActivityManager().getCurrentActivity() instanceof StockInfo3Activity
				&& app.getCurrStockData().trendData.size() > 0, 10000));
		host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.button_1).performClick();
		// The quick trade window is a private field of MainTabHost, so it is read by reflection.
		SH_TradeQuick_Wnd wnd = ReflectionHelpers.getField(host, "mSH_TradeQuickWnd");
		assertTrue(wnd.isShowing());
		SH_TradeBuySell_SendOrder_Base buy = wnd.m_Layout_Buy;
		assertEquals("600036", buy.m_edit_code.getText().toString());
		assertTrue("max", AppDriver.waitFor(() -> buy.m_txt_amount_max.getText().toString().matches("[1-9][0-9]*"), 10000));
		assertEquals("招商银行", buy.m_txt_name.getText().toString());
		buy.m_edit_trade_amount.setText("100");
		buy.m_button_commit.performClick();
		confirm();
		assertTrue("order", AppDriver.waitFor(() -> dialogMessage().startsWith("委托编号："), 10000));
		// After the order reply the quick window has closed, but the reply dialog stays on screen
		// with its extra button.
		assertFalse(wnd.isShowing());

		assertTrue(AppDriver.clickDialog(DialogInterface.BUTTON_NEUTRAL)); // 查看
		// That button switches trading to menu 33, the query tab, where today's fills include the
		// new order.
		assertEquals(33, app.mTradeActivity.getCurrentTabByMenuId());
		ListView lv = list(shown(app.mSH_TradeQueryActivity));
		assertTrue("today", AppDriver.waitFor(() -> indexOf(lv, "600036") >= 0, 10000));
	}

	@Test
	public void queriesTodayHistoryAndMoneyFlowByDate() {
		openTrade();
		tapTab(app.mTradeActivity, 33);
		SH_TradeQueryActivity q = app.mSH_TradeQueryActivity;
		ListView today = query(q, R.id.button_DRCJ);
		assertTrue(indexOf(today, "600036") >= 0); // order 1005, filled this morning
		shown(q).findViewById(R.id.btn_back).performClick();

		// history: the default range, a month up to yesterday, holds the three earlier fills (newest first)
		ListView his = query(q, R.id.button_LSCJ);
		assertEquals(3, rows(his));
		assertEquals("000333", field(his, 0, 2));
		shown(q).findViewById(R.id.btn_back).performClick();

		// money flow from the day before yesterday: that day's buy and yesterday's deposit
		ListView flow = query(q, R.id.button_ZJMX);
		assertEquals(5, rows(flow));
		// The start date is two days before today on the test machine's clock; updateDate fills
		// the picker, and confirm presses its positive button to accept the date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		View page = shown(q);
		page.findViewById(R.id.btn_date_start).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		confirm();
		page.findViewById(R.id.btn_query).performClick();
		// The query reloads the same list in place, so the earlier reference shows the new rows.
		assertTrue(AppDriver.waitFor(() -> rows(flow) == 2, 10000));
		assertEquals("银行转存", field(flow, 0, 2));
		assertEquals("证券买入", field(flow, 1, 2));
	}

	// ---------------------------------------------------------------- the user's path

	/** Taps menu 6 (the app's login signed in to trading too); returns the positions page, loaded. */
	private SH_TradeKeepActivity openTrade() {
		// The condition checks for a null screen first, because the positions screen does not
		// exist until the trade tab has been started.
		tapTab(host, 6);
		assertTrue("positions", AppDriver.waitFor(() -> app.mSH_TradeKeepActivity != null
				&& rows(list(app.mSH_TradeKeepActivity.m_view_Stock)) > 0, 15000));
		return app.mSH_TradeKeepActivity;
	}

	/** Signs in on the trade login popup on show. */
	static void popupLogin(MainTabHost host, String user, String password) {
		// The popup and its captcha are private fields, read by reflection; the captcha the popup
		// holds is typed back in just as a user would copy it.
		PopupWindow popup = ReflectionHelpers.getField(host, "mTrade_PopupLogin");
		assertTrue("login popup", popup != null && popup.isShowing());
		View v = popup.getContentView();
		((EditText) v.findViewById(R.id.et_user)).setText(user);
		((EditText) v.findViewById(R.id.et_pwd)).setText(password);
		((EditText) v.findViewById(R.id.et_authCode)).setText((String) ReflectionHelpers.getField(popup, "mCode"));
		v.findViewById(R.id.btn_trade_login).performClick();
	}

	/** Opens a query page from the query list; returns its list, loaded. */
	private static ListView query(SH_TradeQueryActivity q, int button) {
		// The button swaps the query list for the chosen page in the flipper, and shown then
		// returns that page.
		q.findViewById(button).performClick();
		ListView lv = list(shown(q));
		assertTrue(AppDriver.waitFor(() -> rows(lv) > 0, 10000));
		return lv;
	}

	/** The page that the query screen shows. */
	static View shown(SH_TradeQueryActivity q) {
		return ((ViewFlipper) q.findViewById(R.id.flipper)).getCurrentView();
	}

	/**
	 * Scans column 0 of the data rows one by one; returns -1 when the code is absent.
	 */
	static int indexOf(ListView lv, String code) {
		for (int i = 0; i < rows(lv); i++) {
			if (code.equals(field(lv, i, 0))) {
				return i;
			}
		}
		return -1;
	}

	/** The quantity held (column 股份余额) of a code in the positions list; 0 when not held. */
	static long qty(ListView lv, String code) {
		int i = indexOf(lv, code);
		// Column 2 is parsed as a whole number; text that is not one throws NumberFormatException.
		return i < 0 ? 0 : Long.parseLong(field(lv, i, 2));
	}

	static double money(android.app.Activity a, int id) {
		// The wait's result is ignored: if the text never becomes numeric, parseDouble throws
		// instead.
		AppDriver.waitFor(() -> text(a, id).matches("[0-9.]+"), 5000);
		return Double.parseDouble(text(a, id));
	}

	/** A list row's view, as the list shows it. */
	static View row(ListView lv, int row) {
		// Passes no view to reuse, so each call builds a new row view.
		return lv.getAdapter().getView(row, null, lv);
	}
}
