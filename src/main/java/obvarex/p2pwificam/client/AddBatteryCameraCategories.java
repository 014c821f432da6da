/*
 * Shows three ways to add a battery-powered camera and opens a different screen for each tapped
 * row. The "turn_activity" extra from the launching intent is kept in cameraType. It is forwarded
 * only by the row that opens AddBatteryCameraTipActivity, together with a fixed "add_camera_type"
 * value. The other two rows start their screens with no extras.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import wansview.p2pwificam.client.R;

public class AddBatteryCameraCategories extends Activity {
	private ImageButton back_btn = null;
	private RelativeLayout add_battery_camera_via_wifi_method_rela;
	private RelativeLayout bs_already_connected_network_rela;
	private RelativeLayout pair_battery_camera_rela = null;
	//跳转的界面
	private String cameraType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.add_battery_camera_categories);
		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so that this screen's exit uses these animations
				// instead of the default.
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		add_battery_camera_via_wifi_method_rela = (RelativeLayout) findViewById(R.id.add_battery_camera_via_wifi_method_rela);
		bs_already_connected_network_rela = (RelativeLayout) findViewById(R.id.bs_already_connected_network_rela);
		pair_battery_camera_rela = (RelativeLayout) findViewById(R.id.pair_battery_camera_rela);
		add_battery_camera_via_wifi_method_rela.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBatteryCameraCategories.this, AddBatteryCameraTipActivity.class);
				// Passed on unchanged, so a null read in getDataFromOther reaches the next screen
				// as null.
				intent.putExtra("turn_activity", cameraType);
				intent.putExtra("add_camera_type", "turn_battery_camera_activity");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		bs_already_connected_network_rela.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBatteryCameraCategories.this, AddBSActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		pair_battery_camera_rela.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBatteryCameraCategories.this, SyncBatteryCameraActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

	}

	
	 // 获取其它界面传来的数据
		public void getDataFromOther() {
			// Runs before any click listener is attached, so cameraType is set before it can be
			// forwarded.
			cameraType = getIntent().getStringExtra("turn_activity");
		}

}
