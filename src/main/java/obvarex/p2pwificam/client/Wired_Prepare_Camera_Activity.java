/*
 * Shows a setup screen for adding a wired camera and, once camera permission is held, sends the
 * user to the QR scanning activity. onCreate reads the launching intent's extras before inflating
 * the layout, then wires the back and next buttons. The next button either requests camera
 * permission through PermissionGen or starts CaptureActivity directly. onRequestPermissionsResult
 * starts the same activity when permission is granted, or offers the app settings page when the
 * system will no longer prompt.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

public class Wired_Prepare_Camera_Activity extends BaseActivity
{

	/**
	 * Request code used by both PermissionGen calls and matched in onRequestPermissionsResult.
	 */
	public static final int	REQUEST_CAMERA_PERMISSION_CODE = 101;
	public Button next_btn = null;
	public ImageButton guide_connect_img_back = null;
	/**
	 * These three are filled by getDataFromOther; each becomes null when its extra is absent,
	 * replacing the empty default.
	 */
	public String strType = "";
	public String DID = "";
	public String add_camera_type = "";
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.wired_prepare_camera);
		guide_connect_img_back = (ImageButton) findViewById(R.id.guide_connect_img_back);
		guide_connect_img_back.setBackgroundColor(Color.TRANSPARENT);
		guide_connect_img_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		next_btn = (Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The scanner needs the camera, so it is started here only if permission is
				// already granted; otherwise the permission result handler starts it.
				if (ContextCompat.checkSelfPermission(Wired_Prepare_Camera_Activity.this, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED)
				{
					PermissionGen.needPermission(Wired_Prepare_Camera_Activity.this,
							REQUEST_CAMERA_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA});
				}else{
					Intent i = new Intent(Wired_Prepare_Camera_Activity.this, CaptureActivity.class);
					// add_camera_type is forwarded unchanged and may be null.
					i.putExtra("turn_activity", "turn_manual_camera_activity");
					i.putExtra("add_camera_type", add_camera_type);
					startActivity(i);
				}
				
			}
		});
	}
	public void getDataFromOther()
	{
		Intent intent = this.getIntent();
		strType = intent.getStringExtra("turn_activity");
		DID = intent.getStringExtra("cameraid");
		add_camera_type = intent.getStringExtra("add_camera_type");
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Routes the back key through the back button so both paths finish the activity the
			// same way.
			guide_connect_img_back.performClick();
		}
		// Returns true for the back key so the event counts as handled; other keys fall through to
		// the default handling.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		if (requestCode == REQUEST_CAMERA_PERMISSION_CODE)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// After a denial, a false rationale flag means the user chose not to be asked
				// again, so only the settings page can grant it; if the flag is true nothing is
				// shown and pressing next asks again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Wired_Prepare_Camera_Activity.this);
					builder.setMessage(getResources().getString(R.string.must_open_permission));
					builder.setPositiveButton(getResources().getText(R.string.str_ok)
							, new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Points the settings screen at this app's own details page.
									Uri packageURI = Uri.parse("package:" + getPackageName());
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
									startActivity(intent);
									// Issues the request again right after the settings page is
									// opened.
									PermissionGen.needPermission(Wired_Prepare_Camera_Activity.this,
											 REQUEST_CAMERA_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA});
								}
							});
					builder.setNegativeButton(getResources().getText(R.string.str_cancel)
							,new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									
								}
							});
					builder.show();
				}
			} else {
				
				Intent i = new Intent(Wired_Prepare_Camera_Activity.this, CaptureActivity.class);
				i.putExtra("turn_activity", "turn_manual_camera_activity");
				i.putExtra("add_camera_type", add_camera_type);
				startActivity(i);
				
			}
			// Only reached for this request code; results for other codes are not passed to the
			// superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
