/*
 * Launches the app under an older build so that the splash's own login offers an update, declines
 * it and expects the main window within 30 s.
 */
package obnonia.qlmobile.variant.direct;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.StartJobsTest;

/** The splash's own login offers an older build the update; the guest's empty notice goes straight on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", application = StartJobsTest.OldBuild.class)
public class SplashUpdateTest {
	@Test
	public void updateDeclinedThenMainWindowWithoutNotice() {
		android.app.Activity splash = AppDriver.launch();
		AlertDialog update = StartJobsTest.alert("新版本1.0已发布，是否现在升级？");
		// The negative button declines the update and lets the splash go on.
		StartJobsTest.press(update, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppDriver.waitNext(splash, 30000) instanceof MainTabHost);
		// The latest alert is still the update dialog, so no notice dialog opened on the way to
		// the main window.
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}
}
