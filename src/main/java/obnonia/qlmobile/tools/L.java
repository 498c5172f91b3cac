/*
 * Logcat shortcuts under the tag QLMobile that print only while DEVELOPEMENT is true.
 */
package obnonia.qlmobile.tools;

import android.util.Log;

public class L {
	public final static boolean DEVELOPEMENT = true;
	
	public static void i(String msg) {
		if (DEVELOPEMENT)
			Log.i("QLMobile", msg);
	}

	public static void d(String msg) {
		if (DEVELOPEMENT)
			Log.d("QLMobile", msg);
	}

}
