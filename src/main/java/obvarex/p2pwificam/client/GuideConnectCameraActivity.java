/*
 * Guides the user through preparing a camera. It reads the camera's details from the launching
 * Intent, plays a preparation GIF, and forwards those details to the add-camera screen when the
 * scan button is tapped. An underlined link opens the reset guide instead. The page text, the
 * link's visibility and the button label depend on the audio value received. The GIF is paused
 * when the screen is destroyed.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gifview.GifView;

import wansview.p2pwificam.client.R;

public class GuideConnectCameraActivity extends BaseActivity{
	public ImageButton back_imgbtn = null;
	public Button scan_code_btn = null;
	public TextView blue_light_no_flash_txt;
	public TextView wired_add_camera_guide_txt = null;
	public GifView wired_prepare_camera_gifview = null;
	public String turnType = "";
	public String DID = "";
	public String version = "";
	public String add_camera_type;	
	public TextView guide_connect_camera_page_content = null;
	public String audioHZ;
	public String wifiConfig;
	public String devType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before findView, because findView reads audioHZ to choose the page text. Extras
		// missing from the Intent stay null here and are later forwarded as null.
		getDataFromOther();
		setContentView(R.layout.guide_connect_camera_page);
		findView();
	}

	public void findView()
	{
		back_imgbtn = (ImageButton) findViewById(R.id.guide_connect_img);
		back_imgbtn.setBackgroundColor(Color.TRANSPARENT);
		back_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuideConnectCameraActivity.this.finish();
			}
		});
		
		guide_connect_camera_page_content = (TextView) findViewById(R.id.guide_connect_camera_page_content);
		scan_code_btn = (Button) findViewById(R.id.scan_code_btn);
		scan_code_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passes the values read from the launching Intent on unchanged, plus a fixed
				// camera_option of 9, so the next screen gets the same camera identity and
				// settings.
				Intent intent = new Intent(GuideConnectCameraActivity.this, GuideAddCameraActivity.class);
				intent.putExtra("cameraid", DID );
				intent.putExtra("camera_option", 9 );
				intent.putExtra("add_camera_type", add_camera_type );
				intent.putExtra("device_version_type", version );
				intent.putExtra("obtain_audiohz", audioHZ);
				intent.putExtra("obtain_wificonfig", wifiConfig);
				intent.putExtra("obtain_devtype", devType);
				startActivity(intent);				
			}
		});
		
		blue_light_no_flash_txt = (TextView) findViewById(R.id.blue_light_no_flash);
		// Underlines the text so it reads as a tappable link.
		blue_light_no_flash_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		blue_light_no_flash_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideConnectCameraActivity.this, GuideResetCameraActivity.class);
				startActivity(intent);		
			}
		});
		
		wired_prepare_camera_gifview = (GifView) findViewById(R.id.wired_prepare_camera_gifview);
		wired_prepare_camera_gifview.setMovieResource(R.raw.wireless_pre_connect);

		// A missing audio value keeps the layout's default text. A present value must parse as an
		// integer after trimming, or parseInt throws NumberFormatException and onCreate fails. For
		// example, " 2 " trims to 2, which switches to the alternate tip, hides the reset link and
		// relabels the scan button.
		if (audioHZ != null && Integer.parseInt(audioHZ.trim()) == 2 ) 
		{
			guide_connect_camera_page_content.setText(getResources().getString(R.string.powercamera_2_tip));
			blue_light_no_flash_txt.setVisibility(View.GONE);
			scan_code_btn.setText(getResources().getString(R.string.light_is_flashing));			
		}
	}

	
	public void stopPrepareGifview(){
		if (wired_prepare_camera_gifview!=null) {
			wired_prepare_camera_gifview.setPaused(true);
		}
	}
	public void getDataFromOther() {
		Intent intent = getIntent();
		turnType= intent.getStringExtra("turn_activity");
		DID = intent.getStringExtra("cameraid");
		version=intent.getStringExtra("device_version_type"); 
		add_camera_type=intent.getStringExtra("add_camera_type");
		audioHZ=intent.getStringExtra("obtain_audiohz");        
		wifiConfig=intent.getStringExtra("obtain_wificonfig");
		devType=intent.getStringExtra("obtain_devtype");	


	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pauses the GIF animation once the screen is torn down.
		stopPrepareGifview();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the back button's click handler, so both paths finish
		// the activity the same way. Returning true for back stops the default back handling from
		// also running.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			back_imgbtn.performClick();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
