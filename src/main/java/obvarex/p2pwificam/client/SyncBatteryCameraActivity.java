/*
 * One informational step in battery-camera setup. Its back button closes the screen, and its
 * continue button opens BatteryCameraConnectBSActivity, leaving this screen on the stack beneath
 * it. The hardware back key is routed through the back button's click handler.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import wansview.p2pwificam.client.R;

public class SyncBatteryCameraActivity extends Activity{
	
	private ImageButton back_btn=null;
	private Button continue_btn=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_battery_camera);
		back_btn=(ImageButton) findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		continue_btn=(Button) findViewById(R.id.continue_btn);
		continue_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No finish() follows, so returning from the next screen lands back here.
				Intent intent=new Intent(SyncBatteryCameraActivity.this, BatteryCameraConnectBSActivity.class);
				startActivity(intent);
			}
			
		});
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// performClick runs the listener above, which calls finish(); the event then still
			// reaches the default handler.
			back_btn.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
}
