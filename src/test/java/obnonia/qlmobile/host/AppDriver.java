package obnonia.qlmobile.host;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.LoginActivity2;
import obnonia.qlmobile.ui.ScrollableTabActivity;

import qlstub.StubServer;

/**
 * Host side of the tests and the launcher: starts the stand-in servers, starts the app the way
 * Android does, and waits for replies by idling the paused main looper.
 */
public final class AppDriver {
	/** The stand-in's trade accounts (stubs/data) for SH and for HK trading. */
	public static final String ACCOUNT = "100001", PASSWORD = "111111";
	public static final String HK_ACCOUNT = "200001", HK_PASSWORD = "222222";

	private AppDriver() {
	}

	/** The app of the previous launch in this JVM. */
	private static QLMobile last;

	/**
	 * Starts the stand-in servers and the manifest's launcher activity. The previous launch's app
	 * would have ended with its process: its quote link is closed and it sends no more, so that its
	 * screens, which share static lists with the new app's, get no more replies.
	 */
	public static Activity launch() {
		StubServer.start();
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		if (last != null && last != app) {
			last.isSchedule = false;
			last.mNetClass.setMainHandler(null);
			last.mNetClass.closeConnect();
		}
		last = app;
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * Starts the app and walks the shipped start path to the main window: the splash, then (when
	 * qlmobile.cfg enables it) the login screen signed in with the stand-in's account and the
	 * captcha it shows, then the notice, if any. Returns the MainTabHost.
	 */
	public static Activity startToMain() {
		Activity activity = waitNext(launch(), 10000);
		return isLogin(activity) ? login(activity) : activity;
	}

	/** Whether the activity is the login screen. */
	public static boolean isLogin(Activity activity) {
		return activity instanceof LoginActivity2;
	}

	/** Signs in on the login screen as a user would; returns the activity that it then starts. */
	public static Activity login(Activity activity) {
		((EditText) activity.findViewById(R.id.et_user)).setText(QLMobile.bHS ? ACCOUNT : HK_ACCOUNT);
		((EditText) activity.findViewById(R.id.et_pwd)).setText(QLMobile.bHS ? PASSWORD : HK_PASSWORD);
		((EditText) activity.findViewById(R.id.et_authCode)).setText((String) ReflectionHelpers.getField(activity, "mCode"));
		activity.findViewById(R.id.btn_login).performClick();
		return waitNext(activity, 30000);
	}

	/** Waits for the activity that from starts, confirming any notice on the way; builds it. */
	public static Activity waitNext(Activity from, long ms) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
		}, ms);
		if (started[0] == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		return start(started[0]);
	}

	/** Presses a button of the alert dialog on show, if one is; returns whether one was. */
	public static boolean clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing() || dialog.getButton(which) == null) {
			return false;
		}
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Builds and resumes the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity that the given one started, built and resumed; null if none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Runs the main looper for about ms milliseconds, letting the network threads answer. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Idles the main looper until the condition holds or ms milliseconds pass; returns the condition. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	// ---------------------------------------------------------------- views and dialogs the tests read

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The message of the alert dialog on show; "" if none is. */
	public static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses the positive button of the alert dialog on show; fails if none is. */
	public static void confirm() {
		assertTrue(clickDialog(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps the bottom bar's button of menuId; fails if the bar has none. */
	public static void tapTab(ScrollableTabActivity tabs, int menuId) {
		RadioGroup bar = (RadioGroup) tabs.findViewById(R.id.bottomMenu);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (tabs.getMenuId(i) == menuId) {
				bar.getChildAt(i).performClick();
				idle(100);
				return;
			}
		}
		fail("no tab " + menuId);
	}

	/** The clickable view of a stock's row in a list screen; null if none. */
	public static View rowOf(View v, String code) {
		if (v.getTag() instanceof tagLocalStockData && ((tagLocalStockData) v.getTag()).code.equals(code) && v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = rowOf(((ViewGroup) v).getChildAt(i), code);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** A trade page's list. */
	public static ListView list(View page) {
		return (ListView) page.findViewById(R.id.listview);
	}

	/** The rows of a list, its header and footer left out. */
	public static int rows(ListView lv) {
		Adapter a = lv.getAdapter();
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	/** The text of a trade list row's field (TradeListItemView.ListData). */
	public static String field(ListView lv, int row, int field) {
		return ((TradeListItemView.ListData) lv.getAdapter().getItem(row)).getField(field).name;
	}

	/** One step: the main looper's clock moves on as real time does, running what falls due. */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
