/*
 * Shows a static reset-camera guide page. Both the back button and the next button just finish the
 * activity, returning to whichever screen opened it.
 */
package obvarex.p2pwificam.client;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import wansview.p2pwificam.client.R;

public class GuideResetCameraActivity extends BaseActivity{
	
	public ImageButton back_imgbtn = null;
	public Button next_btn = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_reset_camera);

		back_imgbtn = (ImageButton) findViewById(R.id.back);
		back_imgbtn.setBackgroundColor(Color.TRANSPARENT);
		back_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuideResetCameraActivity.this.finish();
			}
		});
		
		next_btn = (Button) findViewById(R.id.next_btn);
		// Next does nothing beyond closing the page, the same as back.
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuideResetCameraActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reuses the back button's handler and is reported as consumed, so the
		// default back handling does not also run.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			back_imgbtn.performClick();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
