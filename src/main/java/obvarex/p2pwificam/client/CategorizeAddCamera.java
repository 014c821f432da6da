/*
 * Routes to one of three add flows. It passes the turn_activity extra it received to the wired and
 * wireless flows, each tagged with its own add_camera_type string. The wireless flow opens the QR
 * scanner, so it needs the CAMERA permission first. If the permission is missing, PermissionGen
 * asks for it with code 101, and onRequestPermissionsResult starts the scan only if the permission
 * is now granted.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

// The ways to add a network camera: by hand or LAN search, wired, wireless.
public class CategorizeAddCamera extends BaseActivity {
	public static final int REQUEST_CAMERA_PERMISSION_CODE = 101;
	/**
	 * Null when the starting intent has none; it is forwarded as is.
	 */
	private String m_strTurnActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_strTurnActivity = getIntent().getStringExtra("turn_activity");
		setContentView(R.layout.categorize_add_camera);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button manual = (Button) findViewById(R.id.categorize_manual_btn);
		manual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manual flow gets no extras.
				startActivity(new Intent(CategorizeAddCamera.this, AddCameraActivity.class));
			}
		});
		Button wired = (Button) findViewById(R.id.categorize_wired_btn);
		wired.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategorizeAddCamera.this, Wired_Prepare_Camera_Activity.class);
				intent.putExtra("turn_activity", m_strTurnActivity);
				intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
				startActivity(intent);
			}
		});
		Button wireless = (Button) findViewById(R.id.categorize_wireless_btn);
		wireless.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the permission is already granted, the scanner starts at once without a
				// request.
				if (ContextCompat.checkSelfPermission(CategorizeAddCamera.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					PermissionGen.needPermission(CategorizeAddCamera.this, REQUEST_CAMERA_PERMISSION_CODE,
							new String[]{Manifest.permission.CAMERA});
				} else {
					startScan();
				}
			}
		});
	}

	private void startScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("turn_activity", m_strTurnActivity);
		intent.putExtra("add_camera_type", "turn_wireless_camera_activity");
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
			// Checks the permission itself again instead of reading grantResults. Other request
			// codes go only to the base handling.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				startScan();
			} else {
				showToast(R.string.must_open_permission);
			}
		}
	}
}
