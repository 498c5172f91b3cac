package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.tablet.csco.R;

/**
 * Every test in these classes runs at this landscape tablet size, so layouts and the tab bar
 * resolve the same way each time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartTest {
	/** The shipped start: splash, login screen, then the main window filled from the stand-in. */
	@Test
	public void loginPathReachesMainWindowWithTabsAndIndexMarquee() {
		// The first activity after the splash must be the login screen; in the direct variant the
		// splash goes straight to the main window instead.
		Activity activity = AppDriver.waitNext(AppDriver.launch(), 10000);
		assertTrue(activity instanceof LoginActivity2);
		assertMainWindowReady(AppDriver.login(activity));
	}

	/** The main window shows every menu tab of qlmobile.cfg and the marquee shows the pushed indexes. */
	public static void assertMainWindowReady(Activity activity) {
		assertTrue(activity instanceof MainTabHost);
		// One radio button per menu tab, so adding or removing a tab in qlmobile.cfg changes this
		// count.
		assertEquals(12, ((RadioGroup) activity.findViewById(R.id.bottomMenu)).getChildCount());
		QLMobile app = (QLMobile) activity.getApplication();
		// A price above zero means a push has arrived; the short idle lets the marquee view redraw
		// before its text is read.
		assertTrue(AppDriver.waitFor(() -> app.mMarqueeIndexList.get(0).now > 0, 15000));
		AppDriver.idle(200);
		TextView price = activity.findViewById(R.id.marquee_index).findViewById(R.id.index_item_1);
		// Only digits and dots pass, so an empty or dashed placeholder fails.
		assertTrue(price.getText().toString().matches("[0-9.]+"));
	}
}
