package obnonia.qlmobile.trade.ui;

import static obnonia.qlmobile.host.AppDriver.confirm;
import static obnonia.qlmobile.host.AppDriver.dialogMessage;
import static obnonia.qlmobile.host.AppDriver.list;
import static obnonia.qlmobile.host.AppDriver.rows;
import static obnonia.qlmobile.host.AppDriver.tapTab;
import static obnonia.qlmobile.trade.ui.ShTradeJobTest.popupLogin;
import static obnonia.qlmobile.trade.ui.ShTradeJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The SH trade session jobs from the app's start: the trade login popup, the settings tab (lock
 * time, password change, the change forced at first login), the lock, timeout and disconnect
 * prompts, and TradeLoginActivity started on its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ShTradeSessionJobTest {
	/** The stand-in's account that logs in for the first time (stubs/data/trade_accounts.txt). */
	private static final String FIRST = "100002", FIRST_PASSWORD = "121212";
	private MainTabHost host;
	private QLMobile app;

	@Before
	public void start() {
		host = (MainTabHost) AppDriver.startToMain();
		app = (QLMobile) RuntimeEnvironment.getApplication();
		tapTab(host, 6);
		assertTrue(AppDriver.waitFor(() -> app.mSH_TradeKeepActivity != null && rows(list(app.mSH_TradeKeepActivity.m_view_Stock)) > 0, 15000));
	}

	@Test
	public void wrongPasswordThenFirstLoginForcesAPasswordChange() {
		tapTab(app.mTradeActivity, 34);
		settings().findViewById(R.id.button_setting_relogin).performClick();
		popupLogin(host, FIRST, "000000");
		assertTrue(AppDriver.waitFor(() -> "密码错误".equals(dialogMessage()), 10000));
		confirm();
		assertFalse(app.mTradeLoginFlag);
		popupLogin(host, FIRST, FIRST_PASSWORD);
		assertTrue(AppDriver.waitFor(() -> app.mTradeLoginIsReady && app.mTradeActivity.getCurrentTabByMenuId() == 32, 20000));
		assertEquals(FIRST, app.m_AccountInfo.ZJZH);

		tapTab(app.mTradeActivity, 34);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("密码修改", String.valueOf(shadowOf(d).getTitle()));
		set(d, R.id.old_password_trade, FIRST_PASSWORD);
		set(d, R.id.new_password_trade, "131313");
		set(d, R.id.confirm_password_trade, "131314");
		confirm();
		assertEquals("确认交易密码不正确！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		set(d, R.id.confirm_password_trade, "131313");
		confirm();
		assertTrue(AppDriver.waitFor(() -> "密码修改成功！".equals(dialogMessage()), 10000));
		confirm();
		popupLogin(host, FIRST, "131313");
		assertTrue(AppDriver.waitFor(() -> app.mTradeLoginIsReady && app.mTradeActivity.getCurrentTabByMenuId() == 32, 20000));
	}

	/**
	 * The lock time chosen in the settings; then what the trade link reports to the screen that
	 * asked last (the idle lock, a request's 30-second timeout, a dropped link) ends in the login.
	 */
	@Test
	public void lockTimeThenLockTimeoutAndDisconnectLeadToTheLogin() {
		tapTab(app.mTradeActivity, 34);
		settings().findViewById(R.id.button_setting_locktime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(null, 0, 0);
		confirm();
		assertEquals(1, app.mTradeLockTimeout);
		assertEquals("1", app.getSharedPreferences("trade_setting", Context.MODE_PRIVATE)
				.getString("list_trade_setting_lock_password_timeout", null));

		tapTab(app.mTradeActivity, 32);
		app.mSH_TradeKeepActivity.m_btn_1.performClick();
		AppDriver.idle(500);
		report(202);
		assertPromptLeadsToLogin(R.string.trade_lock_title);

		tapTab(app.mTradeActivity, 33);
		app.mSH_TradeQueryActivity.findViewById(R.id.button_DRCJ).performClick();
		assertTrue(AppDriver.waitFor(() -> rows(list(shown(app.mSH_TradeQueryActivity))) > 0, 10000));
		report(203);
		assertPromptLeadsToLogin(R.string.trade_timeout_title);

		// a dropped link while another main tab shows: the login comes with the next visit to trade
		tapTab(host, 1);
		report(204);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tapTab(host, 6);
		assertTrue(((PopupWindow) ReflectionHelpers.getField(host, "mTrade_PopupLogin")).isShowing());
	}

	/** Started from another main tab, it signs in and shows the trade tab's positions. */
	@Test
	public void tradeLoginActivityLogsIn() {
		tapTab(host, 1);
		Activity login = AppDriver.start(new Intent(app, TradeLoginActivity.class));
		((EditText) login.findViewById(R.id.edit_user)).setText(AppDriver.ACCOUNT);
		((EditText) login.findViewById(R.id.edit_password)).setText(AppDriver.PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		assertTrue(AppDriver.waitFor(() -> host.getCurrentTabByMenuId() == 6, 20000));
		assertTrue(app.mTradeLoginIsReady);
		assertEquals(32, app.mTradeActivity.getCurrentTabByMenuId());
		assertTrue(AppDriver.waitFor(() -> rows(list(app.mSH_TradeKeepActivity.m_view_Stock)) > 0, 10000));
	}

	private Activity settings() {
		return app.mTradeActivity.getLocalActivityManager().getCurrentActivity();
	}

	/** Posts what the trade link reports (202 lock, 203 timeout, 204 disconnect) to the handler it reports to. */
	private void report(int what) {
		Handler h = ReflectionHelpers.getField(app.mTradeNet, "mMainHandle");
		h.obtainMessage(what, 0, 0, "").sendToTarget();
		AppDriver.idle(100);
	}

	/** The prompt shows; its 确定 opens the login popup; signing in there leads back to the positions. */
	private void assertPromptLeadsToLogin(int title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(title), String.valueOf(shadowOf(d).getTitle()));
		confirm();
		assertFalse(app.mTradeLoginFlag);
		popupLogin(host, AppDriver.ACCOUNT, AppDriver.PASSWORD);
		assertTrue(AppDriver.waitFor(() -> app.mTradeLoginIsReady && app.mTradeActivity.getCurrentTabByMenuId() == 32, 20000));
	}

	private static void set(AlertDialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}
}
