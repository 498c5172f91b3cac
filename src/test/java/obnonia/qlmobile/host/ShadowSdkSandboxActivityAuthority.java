package obnonia.qlmobile.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: lets LocalActivityManager start a child activity under Robolectric, where the real
 * check fails on a null system context. No intent is an SDK sandbox activity here, as on a device.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so LocalActivityManager takes the ordinary start path and never reaches
		// the system-context check.
		return false;
	}
}
