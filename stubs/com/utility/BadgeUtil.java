// Stand-in for the camera maker's SDK (com.utility): the launcher icon's unread badge. Badges belong to the host's
// launcher, which is not here; the count is only logged.
package com.utility;

import android.content.Context;

public class BadgeUtil {
	public static void setBadgeCount(Context context, int nCount) {
		System.out.println("BadgeUtil setBadgeCount " + nCount);
	}
}
