/*
 * Lets the user turn alarm pushes on or off for one camera, picked by its index in
 * IpcamClientActivity's lists. The check box starts from a flag stored per DID in the shared
 * preferences, and a camera with no saved flag shows as checked. Each click saves the flag and
 * sets the camera's alarm-receive value. Only when the camera's published token and the app's
 * token are both present does it also subscribe or unsubscribe the phone with Firebase topic
 * messaging and the camera's notification API.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.firebase.messaging.FirebaseMessaging;

import wansview.p2pwificam.client.R;

/**
 * 报警推送开关: 开 → 订阅, 关 → 退订; 选择保存在IpcamClientActivity读取的地方
 */
public class PushSettingActivity extends BaseActivity {
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private CheckBox push_check = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first so m_curCamObj is known when the check box is filled from its DID
		// below.
		getDataFromOther();
		// Android requires requestWindowFeature before setContentView and throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_setting);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.push_setting);
		push_check = (CheckBox) findViewById(R.id.push_check);
		if (m_curCamObj != null) {
			SharedPreferences state = getSharedPreferences(IpcamClientActivity.SHARE, MODE_PRIVATE);
			push_check.setChecked(state.getBoolean(m_curCamObj.getDid() + "ischecked", true));
		}
		push_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPush(push_check.isChecked());
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		// Indexes 0 to 99 are positions in ms_arrCamObjs, and 100 and up are base stations at
		// index minus 100, so 102 picks the third base station; any index that doesn't fit leaves
		// m_curCamObj null.
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
	}

	private void setPush(boolean isPush) {
		// With no camera, clicks change only the check box, since nothing is saved or sent.
		if (m_curCamObj == null) {
			return;
		}
		String did = m_curCamObj.getDid();
		// The flag is saved with commit before the token check, so the choice sticks even when no
		// push request can be sent.
		getSharedPreferences(IpcamClientActivity.SHARE, MODE_PRIVATE).edit().putBoolean(did + "ischecked", isPush).commit();
		m_curCamObj.setnReceiveAlarm(isPush ? 1 : 0);
		String token = m_curCamObj.getpTokenPublished();
		// The subscribe and unsubscribe calls both need the two tokens, so without them only the
		// local flag and alarm value change.
		if ((null == token) || (null == CamObj.GCMTOKEN) || ("".equals(CamObj.GCMTOKEN))) {
			System.out.println("PushSettingActivity no token, did=" + did + ",isPush=" + isPush);
			return;
		}
		if (isPush) {
			FirebaseMessaging.getInstance().subscribeToTopic("wansview");
			CamObj.imn_api.IMN_Subscribe(did, CamObj.GCMTOKEN, token, CamObj.PBUNDELID, "en", 65535, CamObj.ENSERVICETYPE, CamObj.ESUBOSTYPE);
		} else {
			FirebaseMessaging.getInstance().unsubscribeFromTopic("wansview");
			CamObj.imn_api.IMN_UnSubscribe(did, CamObj.GCMTOKEN, token, 65535);
		}
	}
}
