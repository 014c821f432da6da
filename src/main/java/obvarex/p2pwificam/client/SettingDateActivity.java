/*
 * Shows and sets one camera's clock: time zone, NTP on or off with its server, and optionally the
 * phone's own time. onCreate registers for camera messages and asks the camera for its date and
 * time. onMsg keeps only this camera's answers and passes them to mHandler, which was created with
 * the activity and so changes the views on the main thread. The OK button sends the screen's
 * values, and a success answer closes the screen. Between the camera's answer and the OK tap, the
 * camera time is kept running by adding the phone's elapsed seconds.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_DATETIME_RESP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import wansview.p2pwificam.client.R;

/**
 * 摄像机的日期时间: 时区, NTP校时, 与手机时间同步
 */
public class SettingDateActivity extends BaseActivity implements CallbackService.IMsg {
	private static final int WHAT_GET_DATETIME = 1;
	private static final int WHAT_SET_RESULT = 2;
	// 时区列表: GMT-12:00 .. GMT+14:00, 每半小时一项
	private static final int TZ_MIN = -12 * 3600;
	/**
	 * Offsets are in seconds, and item i is -43200 + 1800·i: item 24 is GMT+00:00 and the last
	 * item, 52, is +50400, which is GMT+14:00.
	 */
	private static final int TZ_STEP = 1800;
	private static final int TZ_COUNT = 53;

	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private TextView date_camera_time = null;
	private Spinner date_timezone = null;
	private CheckBox date_ntp = null;
	private EditText date_ntp_server = null;
	private CheckBox date_sync_phone = null;
	private long m_nCamSecToNow = 0;	// 摄像机时间(收到时)
	private long m_nRecvTime = 0;		// 收到摄像机时间时的手机时间(秒)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_setting);
		findView();
		// Registering before the request is sent means its answer can't come before a listener
		// exists.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getDateTime();
		}
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
	}

	private void findView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_time);
		date_camera_time = (TextView) findViewById(R.id.date_camera_time);
		date_timezone = (Spinner) findViewById(R.id.date_timezone);
		date_ntp = (CheckBox) findViewById(R.id.date_ntp);
		date_ntp_server = (EditText) findViewById(R.id.date_ntp_server);
		date_sync_phone = (CheckBox) findViewById(R.id.date_sync_phone);

		ArrayList<String> zones = new ArrayList<String>();
		for (int i = 0; i < TZ_COUNT; i++) {
			// Example: i = 3 gives -37800, printed as GMT-10:30, because 37800 / 3600 = 10 and
			// 37800 % 3600 / 60 = 30; the sign is printed on its own because abs is used for the
			// digits.
			int nTimeZone = TZ_MIN + i * TZ_STEP;
			zones.add(String.format("GMT%s%02d:%02d", nTimeZone < 0 ? "-" : "+",
					Math.abs(nTimeZone) / 3600, Math.abs(nTimeZone) % 3600 / 60));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zones);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		date_timezone.setAdapter(adapter);

		date_sync_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (date_sync_phone.isChecked()) {
					// Only checking the box moves the spinner, to the phone's offset right now,
					// daylight saving included and converted from ms to s; unchecking leaves the
					// spinner where it is.
					setTimeZoneSelection(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
				}
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.date_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDateTime();
			}
		});
	}

	private void setTimeZoneSelection(int nTimeZone) {
		// Rounds to the nearest list item and clamps to the list: +19800 (5:30) gives (19800 +
		// 43200) / 1800 = 35, while +20700 (5:45) gives 35.5, which rounds to 36 (GMT+06:00).
		int n = Math.round((float) (nTimeZone - TZ_MIN) / TZ_STEP);
		date_timezone.setSelection(Math.max(0, Math.min(TZ_COUNT - 1, n)));
	}

	private void setDateTime() {
		long now = System.currentTimeMillis() / 1000;
		// Advances the camera time by the phone seconds since it arrived. An answer of 1000
		// received at phone second 5000, with OK at 5030, gives 1030. Before any answer both
		// fields are 0, which yields the phone's current time.
		int nSecToNow = (int) (m_nCamSecToNow + now - m_nRecvTime);
		if (date_sync_phone.isChecked()) {
			// Syncing with the phone sends the phone's UTC seconds, and the zone still comes from
			// the spinner.
			nSecToNow = (int) now;
		}
		int nTimeZone = TZ_MIN + date_timezone.getSelectedItemPosition() * TZ_STEP;
		int bEnableNTP = date_ntp.isChecked() ? 1 : 0;
		String ntpServer = date_ntp_server.getText().toString().trim();
		// A negative return means the request was not sent; a sent request's result arrives later
		// as message 313.
		if (m_curCamObj == null || m_curCamObj.setDateTime(nSecToNow, nTimeZone, bEnableNTP, ntpServer) < 0) {
			showToast(R.string.date_set_fail);
		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid())) {
			return;
		}
		if (msgType == 311) {
			// The bytes are parsed here, before the hand-off, so the handler only reads the parsed
			// answer.
			mHandler.obtainMessage(WHAT_GET_DATETIME, new MSG_GET_DATETIME_RESP(param)).sendToTarget();
		} else if (msgType == 313) {
			// The first byte of the answer is the result code, and the handler treats 0 as
			// success.
			mHandler.obtainMessage(WHAT_SET_RESULT, param[0], 0).sendToTarget();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_DATETIME:
				MSG_GET_DATETIME_RESP resp = (MSG_GET_DATETIME_RESP) msg.obj;
				m_nCamSecToNow = resp.getnSecToNow();
				m_nRecvTime = System.currentTimeMillis() / 1000;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Formatting in a zone built from the camera's own offset shows the camera's local
				// time, not the phone's.
				sdf.setTimeZone(new SimpleTimeZone(resp.getnTimeZone() * 1000, "camera"));
				// Seconds are widened to milliseconds in long arithmetic, so large values don't
				// overflow.
				date_camera_time.setText(sdf.format(new Date(m_nCamSecToNow * 1000)));
				setTimeZoneSelection(resp.getnTimeZone());
				date_ntp.setChecked(resp.getbEnableNTP() == 1);
				date_ntp_server.setText(resp.getChNTPServer());
				break;
			case WHAT_SET_RESULT:
				if (msg.arg1 == 0) {
					showToast(R.string.date_set_success);
					finish();
				} else {
					showToast(R.string.date_set_fail);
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
