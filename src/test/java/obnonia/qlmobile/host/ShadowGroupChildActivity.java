package obnonia.qlmobile.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shadow: a child started by an ActivityGroup sees its group through getParent(), as on a
 * device (Robolectric's ShadowActivity otherwise answers only what setParent gave it).
 */
@Implements(Activity.class)
public class ShadowGroupChildActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		// Reads the framework's own mParent field. When that is null, the answer comes from what
		// setParent gave the shadow.
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
