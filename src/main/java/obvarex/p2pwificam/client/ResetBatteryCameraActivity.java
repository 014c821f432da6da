/*
 * Shows reset instructions for a battery camera, then opens the QR scanner once camera permission
 * is held, asking for it first if needed. The turn_activity and add_camera_type extras it was
 * started with go on to the scanner unchanged.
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

// How to reset the battery camera; next scans its QR label.
public class ResetBatteryCameraActivity extends BaseActivity {
	/**
	 * Tags the permission request so onRequestPermissionsResult can tell its answer apart from
	 * others.
	 */
	public static final int REQUEST_CAMERA_PERMISSION_CODE = 101;
	private String m_strTurnActivity = null;
	private String m_strAddCameraType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		m_strTurnActivity = intent.getStringExtra("turn_activity");
		m_strAddCameraType = intent.getStringExtra("add_camera_type");
		setContentView(R.layout.reset_battery_camera);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button next = (Button) findViewById(R.id.next_btn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(ResetBatteryCameraActivity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					// No scan yet: the scan starts from onRequestPermissionsResult if the user
					// grants the permission.
					PermissionGen.needPermission(ResetBatteryCameraActivity.this, REQUEST_CAMERA_PERMISSION_CODE,
							new String[]{Manifest.permission.CAMERA});
				} else {
					startScan();
				}
			}
		});
	}

	/**
	 * Both extras may be null when the starting intent lacked them; they are forwarded as read.
	 */
	private void startScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("turn_activity", m_strTurnActivity);
		intent.putExtra("add_camera_type", m_strAddCameraType);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
			// Checks the current permission state rather than grantResults; a refusal only shows a
			// toast, and the user stays on this screen.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				startScan();
			} else {
				showToast(R.string.must_open_permission);
			}
		}
	}
}
