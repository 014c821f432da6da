/*
 * Asks the chosen camera for the Wi-Fi networks it sees and fills a list from the reply. Picking a
 * network copies its name and auth type, and OK sends the SSID, key and auth type to the camera.
 * Replies arrive through onMsg, are filtered by DID and posted to m_handler. m_handler updates the
 * list or reports the result, and on success opens MainActivity.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_WIFI_LIST_RESP;

import java.util.ArrayList;
import java.util.List;

import wansview.p2pwificam.client.R;

// The Wi-Fi networks the wired-connected camera sees: pick one, enter its key, send it to the camera.
public class Wired_Setting_WiFi_Info_Activity extends BaseActivity implements CallbackService.IMsg {
	/**
	 * These values are both the message ids delivered to onMsg and the what codes used with
	 * m_handler.
	 */
	private static final int MSG_WIFI_LIST = 307;
	private static final int MSG_SET_WIFI = 309;
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private EditText m_ssidEdit, m_keyEdit;
	private ArrayAdapter<String> m_adapter = null;
	/**
	 * Auth type of each network, at the same index as its SSID in m_adapter.
	 */
	private List<Integer> m_authTypes = new ArrayList<Integer>();
	/**
	 * Sent with the key; if the SSID is typed by hand it stays 0 or keeps the last picked
	 * network's value.
	 */
	private int m_nAuthType = 0;

	/**
	 * Created on the main thread, so list and toast updates run there whatever thread onMsg was
	 * called on.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WIFI_LIST) {
				MSG_GET_WIFI_LIST_RESP resp = (MSG_GET_WIFI_LIST_RESP) msg.obj;
				m_adapter.clear();
				m_authTypes.clear();
				for (int i = 0; i < resp.getnCount(); i++) {
					m_adapter.add(resp.getSSID(i));
					m_authTypes.add(resp.getnAuthType(i));
				}
			} else if (msg.what == MSG_SET_WIFI) {
				// The first reply byte is the camera's result; 0 means success.
				if (msg.arg1 == 0) {
					showToast(R.string.config_success);
					startActivity(new Intent(Wired_Setting_WiFi_Info_Activity.this, MainActivity.class));
					finish();
				} else {
					showToast(R.string.wired_wifi_set_failed);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		// Indexes below 100 select from the regular camera list, and indexes from 100 up select
		// from the battery list at index minus 100, so 102 picks battery camera 2; an out-of-range
		// index leaves m_curCamObj null.
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
		setContentView(R.layout.wired_setting_wifi_info);
		m_ssidEdit = (EditText) findViewById(R.id.wifi_ssid_edit);
		m_keyEdit = (EditText) findViewById(R.id.wifi_key_edit);
		ListView list = (ListView) findViewById(R.id.wifi_list);
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_ssidEdit.setText(m_adapter.getItem(position));
				m_nAuthType = m_authTypes.get(position);
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button ok = (Button) findViewById(R.id.wifi_ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = m_ssidEdit.getText().toString();
				if (ssid.length() == 0) {
					showToast(R.string.ssid_is_null);
					return;
				}
				// A negative return is shown as a failure at once; otherwise the result is
				// reported when MSG_SET_WIFI arrives.
				if (m_curCamObj == null || m_curCamObj.setWifi(ssid, m_keyEdit.getText().toString(), m_nAuthType) < 0) {
					showToast(R.string.wired_wifi_set_failed);
				}
			}
		});
		// Registered before the list request so this screen is already listening when the reply
		// comes.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getWifiList();
		}
	}

	@Override
	protected void onDestroy() {
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
		// Drops messages whose DID is not this camera's.
		if (m_curCamObj == null || did == null || !did.equals(m_curCamObj.getDid()))
			return;
		if (msgId == MSG_WIFI_LIST) {
			m_handler.obtainMessage(MSG_WIFI_LIST, new MSG_GET_WIFI_LIST_RESP(data)).sendToTarget();
		} else if (msgId == MSG_SET_WIFI && data != null) {
			m_handler.obtainMessage(MSG_SET_WIFI, data[0], 0).sendToTarget();
		}
	}
}
