/*
 * Builds the QR text from the intent's wifi_ssid, wifi_pwd and wifi_mode and draws it as a
 * 350-size bitmap. The next button forwards all of this intent's extras to the following screen.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import obvarex.p2pipcam.zxingtwodimensioncode.EncodingHandler;

import wansview.p2pwificam.client.R;

// Shows the Wi-Fi name, key and security mode (wifi_mode) as a QR code for the camera to read:
// lines "ssid=", "pwd=", "mode=". Next waits for the camera to join (CameraScanQRBeginConfigActivity).
public class CameraScanQRActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_scan_qr);
		Intent intent = getIntent();
		// Example: SSID HomeNet, key abc and mode 2 give the three lines ssid=HomeNet, pwd=abc and
		// mode=2. A missing SSID or key appears as the text null, and a missing mode appears as 0.
		String strQRText = "ssid=" + intent.getStringExtra("wifi_ssid") + "\npwd=" + intent.getStringExtra("wifi_pwd")
				+ "\nmode=" + intent.getIntExtra("wifi_mode", 0);
		ImageView qrImage = (ImageView) findViewById(R.id.wifi_qr_img);
		// If encoding fails, the image stays empty and the rest of the screen still works.
		try {
			qrImage.setImageBitmap(EncodingHandler.createQRCode(strQRText, 350));
		} catch (WriterException e) {
			e.printStackTrace();
		}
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
				Intent intent = new Intent(CameraScanQRActivity.this, CameraScanQRBeginConfigActivity.class);
				// Copies every extra, so the next screen gets the same Wi-Fi values.
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		});
	}
}
