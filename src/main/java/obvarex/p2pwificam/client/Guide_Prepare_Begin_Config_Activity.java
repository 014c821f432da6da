/*
 * Shows a preparation screen that passes the Wi-Fi and camera details it received to
 * GuideBeginConfigActivity. onCreate reads the extras before inflating the layout, so the fields
 * are filled before any button can be pressed. The start button forwards nine values under the
 * same keys they arrived with, and both the on-screen back button and the hardware back key finish
 * the screen.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import wansview.p2pwificam.client.R;

/**
 * 开始配置WiFi前的准备页面
 */
public class Guide_Prepare_Begin_Config_Activity extends BaseActivity {
	public ImageButton guide_prepare_wifi_back = null;
	public ImageButton wireless_begin_config_btn = null;
	public String ssid, ssid_pwd;
	public int mode;

	public String camera_did, camera_name;
	public String camera_user, camera_pwd;
	public String camera_type = "";
	public String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		// Called before setContentView; it only reads the Intent, so it needs no views.
		getDataFromOther();
		setContentView(R.layout.guide_prepare_begin_config_wifi);
		guide_prepare_wifi_back = (ImageButton) findViewById(R.id.guide_prepare_wifi_back);
		guide_prepare_wifi_back.setBackgroundColor(Color.TRANSPARENT);
		guide_prepare_wifi_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Guide_Prepare_Begin_Config_Activity.this.finish();
			}
		});

		wireless_begin_config_btn = (ImageButton) findViewById(R.id.wireless_begin_config_btn);
		wireless_begin_config_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Guide_Prepare_Begin_Config_Activity.this,
						GuideBeginConfigActivity.class); // 启动另一个Activity
				intent.putExtra("wifi_ssid", ssid);
				intent.putExtra("wifi_pwd", ssid_pwd);
				intent.putExtra("wifi_mode", mode);
				intent.putExtra("camera_name", camera_name);
				intent.putExtra("cameraid", camera_did);
				intent.putExtra("camera_user", camera_user);
				intent.putExtra("camera_pwd", camera_pwd);
				intent.putExtra("camera_type", camera_type);
				intent.putExtra("device_version_type", version);
				startActivity(intent); // 启动Activity
			}
		});

	}

	public void getDataFromOther() {
		Intent intent = getIntent();
		ssid = intent.getStringExtra("wifi_ssid");
		ssid_pwd = intent.getStringExtra("wifi_pwd");
		// Falls back to 0 when the extra is missing.
		mode = intent.getIntExtra("wifi_mode", 0);
		camera_name = intent.getStringExtra("camera_name");
		camera_did = intent.getStringExtra("cameraid");

		camera_user = intent.getStringExtra("camera_user");
		camera_pwd = intent.getStringExtra("camera_pwd");
		camera_type = intent.getStringExtra("camera_type");
		version = intent.getStringExtra("device_version_type");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routes the key through the back button's click listener, so both paths close the
			// screen the same way.
			guide_prepare_wifi_back.performClick();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
