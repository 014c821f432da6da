/*
 * Gives every screen that extends it two toast helpers and an exit confirmation dialog.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import obvarex.p2pipcam.utils.ShowToastUtil;

import wansview.p2pwificam.client.R;

// Base of the app's screens: short toasts and the exit confirmation. Sets no content view.
public class BaseActivity extends Activity {

	/**
	 * Resource ids use a short platform toast, while plain text goes through ShowToastUtil
	 * instead.
	 */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		ShowToastUtil.showToast(this, text);
	}

	/**
	 * The dialog is owned by the window that NewOrderDialog.windowOwner picks for context, and its
	 * title is the app name followed by the exit string. OK finishes context, so context must be
	 * an Activity or the cast fails; Cancel only closes the dialog.
	 */
	public void showSureDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(NewOrderDialog.windowOwner(context),
				AlertDialog.THEME_TRADITIONAL);
		builder.setTitle(context.getResources().getString(R.string.app_name)
				+ context.getResources().getString(R.string.exit));
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
