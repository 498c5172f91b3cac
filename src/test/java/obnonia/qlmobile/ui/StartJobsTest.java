/*
 * Exercises the jobs around app start. These are quote-account login, forced re-login, logout and
 * registration; the update offer and notice for an older build; the address speed test and the
 * reuse of its saved results on the next start; and the settings dialog, rights prompt, standalone
 * dialogs and exit on Back. Three QLMobile subclasses prepare application state around onCreate
 * for the tests that name them in @Config. start() fills main and app, tap() drives MainTabHost's
 * bottom menu, and alert() and press() wait for an alert with an exact message and press one of
 * its buttons.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.nettest.IPTestModule;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.view.MarketDialog;
import obnonia.qlmobile.view.MyToast;
import obnonia.qlmobile.view.SettingDialog;
import obnonia.qlmobile.view.SettingDialog2;
import obnonia.qlmobile.view.StockSortSettingDialog;

import qlstub.StubServer;

/** The jobs around the start: quote account, update and notice, speed test, settings, rights, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartJobsTest {
	/** An installed build older than the stand-in's newest version (stubs/data/market.txt). */
	public static class OldBuild extends QLMobile {
		@Override
		public void onCreate() {
			super.onCreate();
			// Set after super.onCreate so it replaces whatever onCreate left there. 0.9 is below
			// the 1.0 the server offers, so login brings up the update question.
			mLoginData.version = "0.9";
		}
	}

	/** A new process makes the speed-test module anew; in one JVM the last test's module would stay. */
	public static class NewProcess extends QLMobile {
		@Override
		public void onCreate() {
			ReflectionHelpers.setStaticField(IPTestModule.class, "instance", null);
			super.onCreate();
		}
	}

	/** A new process whose last run left the speed test's sorted lists in server.ini. */
	public static class NextStart extends QLMobile {
		@Override
		public void onCreate() {
			ReflectionHelpers.setStaticField(IPTestModule.class, "instance", null);
			// Both flags are cleared so this start has no test pending and works from the lists
			// written below. nextStartTakesTheSavedLists then expects the current addresses to be
			// those entries without their last field.
			IPTestModule.bNeedTestHQ = IPTestModule.bNeedTestTRADE = false;
			try {
				// Written before super.onCreate so start-up finds it. [server1] holds one HQ
				// address and [server4] one trade address.
				Files.write(new File(getFilesDir(), "server.ini").toPath(),
						"[server1]\naddr1=127.0.0.1:7001|HQ|1|9\n[server4]\naddr1=127.0.0.1:7003|TR|1|12\n".getBytes());
			} catch (java.io.IOException e) {
				// onCreate cannot throw a checked exception, so the IOException is wrapped.
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	private MainTabHost main;
	private QLMobile app;

	private void start() {
		main = (MainTabHost) AppDriver.startToMain();
		app = (QLMobile) main.getApplication();
	}

	/**
	 * Maps each bar position to its menu id through getMenuId and clicks the matching button. With
	 * no match nothing is clicked, and 300 ms are idled either way.
	 */
	private void tap(int menuId) {
		RadioGroup bar = main.findViewById(R.id.bottomMenu);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (main.getMenuId(i) == menuId)
				bar.getChildAt(i).performClick();
		AppDriver.idle(300);
	}

	/** Taps menu 11; returns the settings dialog that it shows. */
	private Dialog settings() {
		tap(11);
		// Takes the first showing SettingDialog2 among all dialogs shown so far; get() throws if
		// there is none.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SettingDialog2 && d.isShowing()).findFirst().get();
	}

	/** Waits for an alert dialog with this message on show; returns it. */
	public static AlertDialog alert(String message) {
		// Polls for up to 30 s and compares the whole message; the message is also the assertion
		// text if the wait times out.
		assertTrue(message, AppDriver.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		}, 30000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs the main looper dry so the work posted by the click is done before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void quoteAccountLogsInIsForcedOutLogsOutAndRegisters() throws Exception {
		start();
		tap(2);
		MyStockActivity stocks = (MyStockActivity) main.getLocalActivityManager().getCurrentActivity();
		stocks.findViewById(R.id.btn_login).performClick();
		View login = PopupLogin.mPopupLogin.getContentView();
		login.findViewById(R.id.btn_login).performClick();
		// An empty account is rejected by a toast without a request.
		assertEquals("输入账户不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_user, "13800000002");
		type(login, R.id.edit_password, "000000");
		login.findViewById(R.id.btn_login).performClick();
		// Password 000000 is refused in an alert; the retry with 222222 logs in.
		press(alert("手机号码或密码错误"), DialogInterface.BUTTON_POSITIVE);
		type(login, R.id.edit_password, "222222");
		login.findViewById(R.id.btn_login).performClick();
		View account = stocks.findViewById(R.id.btn_account);
		assertTrue(AppDriver.waitFor(() -> account.getVisibility() == View.VISIBLE, 30000));
		assertFalse(PopupLogin.mPopupLogin.isShowing());
		assertEquals("13800000002 您好！", text(stocks.getWindow().getDecorView(), R.id.btn_account));
		// A successful login stores the phone number under "user" in the "user" preferences.
		assertEquals("13800000002", app.getSharedPreferences("user", 0).getString("user", ""));

		// this user has no goldeye right (stubs/data/users.txt): menu 5 prompts and keeps the page
		tap(5);
		press(alert(main.getString(R.string.rights)), DialogInterface.BUTTON_POSITIVE);
		// After the rights prompt is confirmed, the tab stays on menu 2.
		assertEquals(2, main.getCurrentTabByMenuId());

		// the same phone signs in on another device: the server's 0x90/12 push asks to log in again
		PublicData.LoginData device = new PublicData.LoginData();
		device.version = app.mLoginData.version;
		device.deviceid = "another-device";
		byte[] frame = new byte[1024];
		// Uses the app's own encoder to build a login frame for the same phone with a different
		// deviceid; the return value is the frame length.
		int size = globalNetProcess.getLoginData(frame, 0, device, "13800000002", "222222", "");
		try (Socket other = new Socket("127.0.0.1", StubServer.QUOTE_PORT)) {
			other.getOutputStream().write(frame, 0, size);
			// Reads a reply before closing so the server has handled the login by the time the
			// socket goes away.
			other.getInputStream().read(new byte[16]);
		}
		press(alert(main.getString(R.string.prompt_relogin)), DialogInterface.BUTTON_POSITIVE);
		// Confirming the prompt makes the app log in again, which sets mLoginFlag.
		assertTrue(AppDriver.waitFor(() -> app.mLoginFlag, 30000));
		assertEquals(View.VISIBLE, account.getVisibility());

		account.performClick();
		press(alert(main.getString(R.string.prompt_logout)), DialogInterface.BUTTON_POSITIVE);
		// Logout shows the login button again and empties mPhoneNum.
		assertEquals(View.VISIBLE, stocks.findViewById(R.id.btn_login).getVisibility());
		assertEquals("", app.mPhoneNum);

		// register a new phone (0x90/2): the reply gives its initial password, which then logs in
		stocks.findViewById(R.id.btn_register).performClick();
		View register = PopupRegister.mPopupRegister.getContentView();
		register.findViewById(R.id.btn_getpsw).performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edit_phone, "13900000009");
		register.findViewById(R.id.btn_getpsw).performClick();
		assertTrue(AppDriver.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("注册成功，初始密码：");
		}, 30000));
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		// The prefix "注册成功，初始密码：" is 10 characters long, so substring(10) leaves only the
		// password.
		String password = String.valueOf(shadowOf(reply).getMessage()).substring(10);
		press(reply, DialogInterface.BUTTON_POSITIVE);
		stocks.findViewById(R.id.btn_login).performClick();
		// Reuses the content view taken from the login popup earlier.
		type(login, R.id.edit_user, "13900000009");
		type(login, R.id.edit_password, password);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppDriver.waitFor(() -> "13900000009 您好！".equals(text(stocks.getWindow().getDecorView(), R.id.btn_account)), 30000));
	}

	@Test
	@Config(application = OldBuild.class)
	public void olderBuildIsOfferedTheUpdateThenSeesTheNotice() {
		Activity activity = AppDriver.waitNext(AppDriver.launch(), 10000);
		type(activity.getWindow().getDecorView(), R.id.et_user, AppDriver.ACCOUNT);
		type(activity.getWindow().getDecorView(), R.id.et_pwd, AppDriver.PASSWORD);
		// The code field gets the value the activity holds in mCode, so the login check passes.
		type(activity.getWindow().getDecorView(), R.id.et_authCode, (String) ReflectionHelpers.getField(activity, "mCode"));
		activity.findViewById(R.id.btn_login).performClick();
		// The negative button declines the update; the notice then follows, and the main window
		// comes after it.
		press(alert("新版本1.0已发布，是否现在升级？"), DialogInterface.BUTTON_NEGATIVE);
		alert("欢迎使用移动行情。本周六系统维护，届时暂停服务。");
		main = (MainTabHost) AppDriver.waitNext(activity, 30000);

		Dialog setting = settings();
		assertEquals("0.9", text(setting.getWindow().getDecorView(), R.id.version));
		assertEquals("1.0", text(setting.getWindow().getDecorView(), R.id.newest_version));
		setting.findViewById(R.id.update).performClick();
		// Robolectric records the VIEW intent that the update button starts instead of launching
		// it.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/qlmobile.apk", view.getDataString());
	}

	@Test
	@Config(application = NewProcess.class)
	public void speedTestTimesTheLoginAddressesAndSavesThemSorted() {
		start();
		MIniFile ini = new MIniFile();
		assertTrue(AppDriver.waitFor(() -> {
			// Re-reads the file on every poll because it is written while the test waits, and a
			// reader set up once might not see the later writes.
			ini.setFilePath(app, IPTestModule.IPTEST_FILE);
			return ini.ReadInt("server1", "testdate", 0) > 0 && ini.ReadInt("server4", "testdate", 0) > 0;
		}, 30000));
		for (String[] s : new String[][] { { "server1", "127.0.0.1:7001|HQ|1|" }, { "server4", "127.0.0.1:7003|TR|1|" } }) {
			String addr = ini.ReadString(s[0], "addr1", "");
			// Each saved first entry must be the login address followed by a number that parses as
			// a long below 268435457.
			assertTrue(addr, addr.startsWith(s[1]) && Long.parseLong(addr.substring(s[1].length())) < 268435457L);
		}
		// each test thread ends after its last address
		assertTrue(AppDriver.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("IPConnectTest$NetSendThread")), 5000));
	}

	@Test
	@Config(application = NextStart.class)
	public void nextStartTakesTheSavedLists() {
		// Only launches the app. The addresses come from the server.ini that NextStart wrote, with
		// the last field dropped.
		QLMobile app = (QLMobile) AppDriver.launch().getApplication();
		assertEquals("127.0.0.1:7001|HQ|1", app.getCurAddr());
		assertEquals("127.0.0.1:7003|TR|1", app.getCurAddr_Trade());
	}

	@Test
	public void settingsRightsDialogsAndExit() {
		start();
		// this user has the goldeye right, but no page exists for menu 5: the tab stays
		tap(5);
		// Menu 5 is allowed for this user, but the current tab stays on menu 1.
		assertEquals(1, main.getCurrentTabByMenuId());

		Dialog setting = settings();
		assertEquals("1.0", text(setting.getWindow().getDecorView(), R.id.version));
		// The installed 1.0 is already the newest, so the text says no update is needed and the
		// update button is disabled.
		assertEquals("当前是最新版本，无需升级。", text(setting.getWindow().getDecorView(), R.id.newest_version));
		assertFalse(setting.findViewById(R.id.update).isEnabled());
		setting.cancel();

		// the dialogs that nothing opens yet still open with their layouts
		MarketDialog market = new MarketDialog(main, new String[] { "沪A", "深A" }, 1);
		market.show();
		ListView rows = market.findViewById(R.id.adapterview);
		AppDriver.idle(100);
		assertEquals("深A", text(rows.getChildAt(1), R.id.simple_item_0));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(market.isShowing());
		SettingDialog pages = new SettingDialog(main, main, app);
		pages.show();
		assertTrue(pages.findViewById(R.id.setting_layout_0).isShown());
		// btn_1 switches the shown page from setting_layout_0 to setting_layout_1.
		pages.findViewById(R.id.btn_1).performClick();
		assertTrue(pages.findViewById(R.id.setting_layout_1).isShown());
		assertFalse(pages.findViewById(R.id.setting_layout_0).isShown());
		pages.cancel();
		// Two columns whose names the sort dialog lists in order, so row 1 shows 现价.
		FieldStyle[] styles = { new FieldStyle(0, "名称", Color.WHITE, -1, 16, -1, 80, Gravity.CENTER, -1, -1),
				new FieldStyle(1, "现价", Color.WHITE, -1, 16, -1, 80, Gravity.CENTER, -1, -1) };
		StockSortSettingDialog sort = new StockSortSettingDialog(main, styles);
		sort.show();
		AppDriver.idle(100);
		assertEquals("现价", text(((ListView) sort.findViewById(R.id.listview)).getChildAt(1), R.id.simple_item_1));
		sort.dismiss();
		MyToast.showMsg(main, "已保存");
		// MyToast shows its text through a custom view that has a toast_msg field.
		assertEquals("已保存", text(ShadowToast.getLatestToast().getView(), R.id.toast_msg));

		// Back asks before leaving; confirming saves and ends the process
		assertNull(app.getSharedPreferences("kline", 0).getString("p0", null));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.prompt_exit), String.valueOf(shadowOf(exit).getTitle()));
		// Allows everything except exit, which it turns into a SecurityException carrying the
		// status. This lets the exit call made on confirm unwind the test instead of ending the
		// JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(exit, DialogInterface.BUTTON_POSITIVE);
			// Reached only if confirming returns without an exit call.
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		// The saved p0 must begin with userKLINE[0] followed by a comma.
		assertTrue(app.getSharedPreferences("kline", 0).getString("p0", "").startsWith(QLMobile.userKLINE[0] + ","));
	}
}
