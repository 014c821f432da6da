/*
 * Shows a pairing-instructions screen with an animated GIF, a back button that closes it, and a
 * next button that opens SyncBatteryCameraActivity. The next intent carries a "turn_activity"
 * extra naming this screen as the caller. The hardware back key goes through the back button's
 * click handler, so both ways out share one path.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gifview.GifView;

import wansview.p2pwificam.client.R;

public class AddBSAfterPairActivity extends Activity {
	private ImageButton back_btn=null;
	private Button next_btn = null;
	private GifView begin_pair_gif = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_bs_after_pair);
		back_btn = (ImageButton)findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT );
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		begin_pair_gif = (GifView)findViewById(R.id.begin_pair_gif);
		begin_pair_gif.setMovieResource(R.raw.begin_pair_gif);
		next_btn = (Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddBSAfterPairActivity.this,SyncBatteryCameraActivity.class);
				intent.putExtra("turn_activity", "add_bs_after_pair_activity");
				startActivity(intent);
			}
		});
	}
	@Override  
    protected void onDestroy() {  
        // Pauses the GIF animation before the activity goes away; the null check covers the field
        // never having been assigned.
        if(begin_pair_gif!=null)
        	begin_pair_gif.setPaused(true);
        super.onDestroy();  
    } 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default handling does not also run; the
		// simulated click calls finish() instead.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			back_btn.performClick();
			return true;
		}
		// Any other key falls through to the default Activity handling.
		return super.onKeyDown( keyCode, event);
	}
}
