/*
 * Shows an animated GIF tip and then opens ResetBatteryCameraActivity. The "turn_activity" and
 * "add_camera_type" extras are read once at creation and forwarded unchanged when next is tapped.
 * onDestroy pauses the animation when the screen goes away.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gifview.GifView;

import wansview.p2pwificam.client.R;

public class AddBatteryCameraTipActivity extends Activity {

	private ImageButton back_btn = null;
	private Button next_btn = null;
	private GifView config_bs_gifview = null;

	private String turn_activity_type;
	private String add_camera_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.add_battery_camera_tip);
		config_bs_gifview = (GifView) findViewById(R.id.config_bs_gifview);
		// The GIF view only exists once setContentView has inflated the layout, so loading the raw
		// resource must come after it.
		config_bs_gifview.setMovieResource(R.raw.config_bs_gifview);

		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the categories screen, back closes this screen without a custom
				// transition.
				finish();
			}
		});
		next_btn = (Button) findViewById(R.id.add_battery_camera_next_btn);
		next_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBatteryCameraTipActivity.this, ResetBatteryCameraActivity.class);
				intent.putExtra("turn_activity", turn_activity_type);
				intent.putExtra("add_camera_type", add_camera_type);
				// This screen is not finished, so pressing back on the reset screen returns here.
				startActivity(intent);
			}
		});
	}

	// 获取其它界面传来的数据
	public void getDataFromOther() {
		Intent intent = getIntent();
		// Either value is null if the launching intent lacks that extra.
		turn_activity_type = intent.getStringExtra("turn_activity");
		add_camera_type = intent.getStringExtra("add_camera_type");
	}
	@Override
	protected void onDestroy() {
		// Guards the case where onCreate ended before the view was assigned.
		if (null != config_bs_gifview) {
			config_bs_gifview.setPaused(true);
		}
		super.onDestroy();
	}

}
