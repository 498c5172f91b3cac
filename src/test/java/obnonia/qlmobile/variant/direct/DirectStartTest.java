package obnonia.qlmobile.variant.direct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.ui.StartTest;

/** The direct variant ([login] enable=0): the splash logs in to the quote server itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class DirectStartTest {
	@Test
	public void splashLogsInAndReachesMainWindow() {
		// No login screen sits between the splash and the main window here; the longer wait covers
		// the splash's own login.
		StartTest.assertMainWindowReady(AppDriver.waitNext(AppDriver.launch(), 20000));
	}
}
