package obnonia.qlmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.host.AppDriver;

/**
 * The app's launcher here (run: mvn -q test -Dtest=StartApp): starts the stand-in servers, then
 * the app as Android does, follows the activities that it starts to the main window, and saves
 * what each screen shows under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartApp {
	@Test
	public void start() throws IOException {
		Activity activity = AppDriver.launch();
		save(activity, "1-splash");
		int n = 2;
		// Each pass either logs in or waits for the next activity with a limit of 10000, until the
		// main window is reached.
		while (!activity.getClass().getSimpleName().equals("MainTabHost")) {
			activity = AppDriver.isLogin(activity) ? AppDriver.login(activity) : AppDriver.waitNext(activity, 10000);
			// n numbers the files in the order the screens appear, starting at 2 after the splash.
			save(activity, n++ + "-" + activity.getClass().getSimpleName());
		}
		AppDriver.idle(3000);
		save(activity, n + "-MainTabHost-ready");
	}

	private static void save(Activity activity, String name) throws IOException {
		AppDriver.idle(500);
		View view = activity.getWindow().getDecorView();
		// The size is at least 1x1 because createBitmap rejects a zero width or height, as happens
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + new File(dir, name + ".png"));
	}
}
