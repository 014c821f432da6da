/*
 * Shows text in a short toast; Toast needs a thread with a Looper.
 */
package obvarex.p2pipcam.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
