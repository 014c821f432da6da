package org.robolectric.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The host: Robolectric's package manager cannot answer the SDK-sandbox question that ActivityThread asks when
// an ActivityGroup (MainActivity's tabs, LocalActivityManager) starts its embedded activities. No app activity
// is an SDK-sandbox activity.
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so embedded activities start as ordinary ones.
		return false;
	}
}
