package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// The app's two-button question dialog: the left button calls onLeftClick, the right one onRightClick.
public class NewOrderDialog {

	private static AlertDialog ms_dialog = null;

	public static void show(Context context, String title, String message, String leftText, String rightText,
			final OnDialogBtnClickListener listener) {
		dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(windowOwner(context), AlertDialog.THEME_TRADITIONAL);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onLeftClick();
			}
		});
		builder.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRightClick();
			}
		});
		ms_dialog = builder.show();
	}

	// A screen shown inside MainActivity's tabs (an ActivityGroup) has no window of its own: its dialogs go on
	// the host's.
	static Context windowOwner(Context context) {
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}

	public static void dismiss() {
		if (ms_dialog != null) {
			ms_dialog.dismiss();
			ms_dialog = null;
		}
	}
}
