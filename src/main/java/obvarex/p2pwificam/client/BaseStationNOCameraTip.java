/*
 * A single screen with two exits: back closes it, and the pair button opens
 * SyncBatteryCameraActivity without any extras and then finishes, so going back from pairing skips
 * this screen.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import wansview.p2pwificam.client.R;

// The base station has no paired camera yet; the button leads to pairing one.
public class BaseStationNOCameraTip extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_station_no_camera_tip);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button pair = (Button) findViewById(R.id.pair_camera_btn);
		pair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BaseStationNOCameraTip.this, SyncBatteryCameraActivity.class));
				finish();
			}
		});
	}
}
