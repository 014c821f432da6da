/*
 * Shows the app name and the installed version name. Back, from either the button or the hardware
 * key, does not finish the screen; it broadcasts an intent with action back and
 * touch_main_more_tab set to 1.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import wansview.p2pwificam.client.R;

/**
 * "更多"页的关于项(嵌在MainActivity中): 应用名称和版本
 */
public class AboutActivity extends BaseActivity {
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// Stays empty if the package lookup fails, so the version line is shown with an empty
		// value.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(getResources().getString(R.string.about_version, version));
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到"更多"页
				Intent intent = new Intent("back");
				intent.putExtra("touch_main_more_tab", 1);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key runs the same click handler and is consumed, so the system does
		// not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btnBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
