package obnonia.qlmobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.LoginActivity2;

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

	/** Starts the stand-in servers and the manifest's launcher activity. */
	public static Activity launch() {
		StubServer.start();
		android.content.Context app = RuntimeEnvironment.getApplication();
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
