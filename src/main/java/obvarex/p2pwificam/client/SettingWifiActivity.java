/*
 * Shows one camera's current Wi-Fi network and the networks the camera can see, and sends it a new
 * SSID, key and security type. onCreate registers for camera messages and asks for both the
 * current network and the list. onMsg keeps this camera's answers and hands them to mHandler. The
 * list is held in three parallel lists that are always filled together: names, security types and
 * display rows, so one row position indexes all three. Tapping a row copies its name into the SSID
 * field, and OK works out the security type before sending.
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.MSG_GET_WIFI_LIST_RESP;

import java.util.ArrayList;

import wansview.p2pwificam.client.R;

/**
 * 摄像机的Wi-Fi: 当前网络, 摄像机搜到的网络, 选择一个并输入密码后设置
 */
public class SettingWifiActivity extends BaseActivity implements CallbackService.IMsg {
	private static final int WHAT_CURRENT_WIFI = 1;
	private static final int WHAT_WIFI_LIST = 2;
	private static final int WHAT_SET_RESULT = 3;
	/**
	 * Indexed by the camera's security type from 0 to 3; type 0 shows as an empty name in a row.
	 */
	private static final String[] AUTH_NAMES = {"", "WEP", "WPA", "WPA2"};

	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private TextView wifi_current = null;
	private ListView wifi_list = null;
	private EditText wifi_ssid = null;
	private EditText wifi_key = null;
	/**
	 * m_arrSSID, m_arrAuthType and m_arrRows share positions, and the handler clears and refills
	 * them together.
	 */
	private ArrayList<String> m_arrSSID = new ArrayList<String>();
	private ArrayList<Integer> m_arrAuthType = new ArrayList<Integer>();
	private ArrayList<String> m_arrRows = new ArrayList<String>();
	private ArrayAdapter<String> m_adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_setting);
		findView();
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getCurrentwifi();
			m_curCamObj.getWifiList();
		}
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_wifi);
		wifi_current = (TextView) findViewById(R.id.wifi_current);
		wifi_list = (ListView) findViewById(R.id.wifi_list);
		wifi_ssid = (EditText) findViewById(R.id.wifi_ssid);
		wifi_key = (EditText) findViewById(R.id.wifi_key);
		// The adapter wraps m_arrRows itself, so refilling that list and calling
		// notifyDataSetChanged is enough to redraw the view.
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_arrRows);
		wifi_list.setAdapter(m_adapter);
		wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				wifi_ssid.setText(m_arrSSID.get(position));
				// The key is cleared so an earlier network's key is not sent with the newly picked
				// SSID.
				wifi_key.setText("");
				wifi_key.requestFocus();
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.wifi_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWifi();
			}
		});
	}

	private void setWifi() {
		String ssid = wifi_ssid.getText().toString().trim();
		String key = wifi_key.getText().toString();
		if (ssid.equals("")) {
			showToast(R.string.ssid_is_null);
			return;
		}
		// 列表中的网络用其加密方式, 手动输入的网络: 有密码按WPA2, 否则为开放网络
		int nAuthType = key.equals("") ? 0 : 3;
		// A typed name that matches a listed SSID exactly takes that network's type, overriding
		// the guess above; for example, a listed WEP network gets 1 even with no key, and the
		// check below then refuses it.
		int n = m_arrSSID.indexOf(ssid);
		if (n >= 0) {
			nAuthType = m_arrAuthType.get(n);
		}
		// Every secured type needs a key; only type 0 may go with an empty one.
		if (nAuthType != 0 && key.equals("")) {
			showToast(R.string.wifi_key_empty);
			return;
		}
		// A negative return means the request was not sent; a sent request's result comes later as
		// message 309.
		if (m_curCamObj == null || m_curCamObj.setWifi(ssid, key, nAuthType) < 0) {
			showToast(R.string.wifi_set_fail);
		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid())) {
			return;
		}
		if (msgType == 305) {
			MSG_GET_CURRENT_WIFI_RESP resp = new MSG_GET_CURRENT_WIFI_RESP(param);
			// For message 305 only the SSID string is handed on.
			mHandler.obtainMessage(WHAT_CURRENT_WIFI, resp.getChSSID()).sendToTarget();
		} else if (msgType == 307) {
			mHandler.obtainMessage(WHAT_WIFI_LIST, new MSG_GET_WIFI_LIST_RESP(param)).sendToTarget();
		} else if (msgType == 309) {
			// The first byte is the result code, and the handler treats 0 as success.
			mHandler.obtainMessage(WHAT_SET_RESULT, param[0], 0).sendToTarget();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CURRENT_WIFI:
				wifi_current.setText((String) msg.obj);
				break;
			case WHAT_WIFI_LIST:
				MSG_GET_WIFI_LIST_RESP resp = (MSG_GET_WIFI_LIST_RESP) msg.obj;
				// All three lists are cleared together, so a shorter new list leaves no stale rows
				// behind.
				m_arrSSID.clear();
				m_arrAuthType.clear();
				m_arrRows.clear();
				for (int i = 0; i < resp.getnCount(); i++) {
					int nAuthType = resp.getnAuthType(i);
					m_arrSSID.add(resp.getSSID(i));
					m_arrAuthType.add(nAuthType);
					// A row reads, for example, "Home  WPA2  80%": name, security type name, then
					// signal.
					m_arrRows.add(resp.getSSID(i) + "  " + AUTH_NAMES[nAuthType] + "  " + resp.getnSignal(i) + "%");
				}
				m_adapter.notifyDataSetChanged();
				break;
			case WHAT_SET_RESULT:
				if (msg.arg1 == 0) {
					showToast(R.string.wifi_set_success);
					finish();
				} else {
					showToast(R.string.wifi_set_fail);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering before super stops later camera answers from reaching a finished screen.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
}
