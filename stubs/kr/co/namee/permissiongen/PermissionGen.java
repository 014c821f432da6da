/*
 * A small working replacement for the library kr.co.namee:permissiongen (no registry serves it),
 * written from the project's callers: it asks Android for the permissions.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionGen {

	public static void needPermission(Activity activity, int requestCode, String[] permissions) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static void needPermission(Activity activity, int requestCode, String permission) {
		needPermission(activity, requestCode, new String[] { permission });
	}

	// The library hands the result to @PermissionSuccess / @PermissionFail methods; the project has none.
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
	}
}
