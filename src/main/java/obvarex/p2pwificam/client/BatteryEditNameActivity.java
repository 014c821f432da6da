/*
 * Edits the alias name of one battery-camera channel. The camera index, channel and current alias
 * are read from the intent, and the alias fills the text field. Done sends the typed name to the
 * camera object and posts a CameraAliasNameBean on the default EventBus so subscribers can
 * refresh, then closes; back closes without sending.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.bean.CameraAliasNameBean;

import org.greenrobot.eventbus.EventBus;

import wansview.p2pwificam.client.R;

public class BatteryEditNameActivity extends BaseActivity {
	private ImageButton back_btn;
	private ImageButton done_btn = null;
	public EditText edit_camera_name = null;
	public LinearLayout edit_camera_name_limit_line = null;
	public int nChannel = 0;
	public int m_curIndex = -1;
	public CamObj camObj = null;
	public String aliasName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.battery_camera_edit_name);
		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_camera_name = (EditText) findViewById(R.id.edit_camera_name);
		edit_camera_name.setText("" + aliasName);

		done_btn = (ImageButton) findViewById(R.id.done);
		done_btn.setBackgroundColor(Color.TRANSPARENT);
		done_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				// The text is sent as typed, so an empty name is not rejected.
				String strname = edit_camera_name.getText().toString();
				if (camObj != null) {
					camObj.setBatteryAliasName(nChannel, strname);
					// The event is posted only when a camera object was resolved, but the screen
					// closes either way.
					EventBus.getDefault().post(new CameraAliasNameBean(nChannel,strname));
				}
				finish();
			}
		});
	}

	/**
	 * Uses the same index scheme as the PIR screen: values below 100 select from ms_arrCamObjs,
	 * and values of 100 and above select from ms_batteryCamObjs minus 100.
	 */
	public void getDataFromOther() {
		Intent getDataIntent = this.getIntent();
		nChannel = getDataIntent.getIntExtra("battery_channel", 0);
		m_curIndex = getDataIntent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}
		if (m_curIndex >= 100) {
			if (IpcamClientActivity.ms_batteryCamObjs != null
					&& IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
				camObj = IpcamClientActivity.ms_batteryCamObjs
						.get(m_curIndex - 100);
			}
		}
		// getStringExtra returns null when the caller supplied no alias.
		aliasName = getDataIntent.getStringExtra("alias_name");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
