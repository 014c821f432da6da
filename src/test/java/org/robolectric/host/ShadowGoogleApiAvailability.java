package org.robolectric.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The host: a phone that gets pushes has Google Play services; Robolectric has none, so the real library would
// answer "not available" and show its error dialog.
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {
	@Implementation
	protected int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, so the library never shows its error dialog under Robolectric.
		return ConnectionResult.SUCCESS;
	}
}
