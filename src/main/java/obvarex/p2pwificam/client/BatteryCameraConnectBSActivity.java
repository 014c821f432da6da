/*
 * Chooses the base station to pair with. With none, a message is shown; with one, it is used
 * directly; with several, a dialog offers them. startPair records the station's pair count,
 * registers for device messages, starts pairing and arms a 120-second timeout. onMsg accepts only
 * 481 reports from that station whose count is above the recorded one, and the handler then
 * cancels the timeout and shows success. If the timeout fires first, the activity unregisters and
 * shows failure.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import java.util.ArrayList;

import wansview.p2pwificam.client.R;

// Pairs a battery camera with a base station of the list: starts pairing and waits for the 481 report
// that shows one more paired camera.
public class BatteryCameraConnectBSActivity extends BaseActivity implements CallbackService.IMsg {
	public static final int PAIR_TIMEOUT = 120 * 1000;
	private CamObj m_curCamObj = null;
	/**
	 * Baseline read when pairing starts, and raised with each accepted report. Example: with a
	 * baseline of 2, a report of 2 is ignored and a report of 3 counts as success.
	 */
	private int m_nPairNum = 0;
	private TextView m_statusTxt = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 481) {
				removeCallbacks(timeout);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
				// arg1 carries the new pair count shown in the success text.
				m_statusTxt.setText(String.format(getResources().getString(R.string.connect_bs_success), msg.arg1));
			}
		}
	};

	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// Unregisters so a late report cannot show success after the failure message.
			CallbackService.unregIMsg(BatteryCameraConnectBSActivity.this);
			m_statusTxt.setText(getResources().getString(R.string.connect_bs_failed));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_camera_connect_bs);
		m_statusTxt = (TextView) findViewById(R.id.pair_status_txt);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ArrayList<CamObj> stations = IpcamClientActivity.ms_batteryCamObjs;
		if (stations == null || stations.size() == 0) {
			m_statusTxt.setText(getResources().getString(R.string.connect_bs_no_bs));
		} else if (stations.size() == 1) {
			startPair(stations.get(0));
		} else {
			String[] names = new String[stations.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = stations.get(i).getName() + " (" + stations.get(i).getDid() + ")";
			}
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.connect_bs_choose))
					.setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing the dialog without a choice starts nothing and leaves the
							// status text unchanged.
							startPair(stations.get(which));
						}
					}).show();
		}
	}

	private void startPair(CamObj station) {
		m_curCamObj = station;
		m_nPairNum = station.getnBatteryCameraPairNum();
		// Registers before the pairing request. A negative return undoes the registration and
		// shows device_not_on_line.
		CallbackService.regIMsg(this);
		if (station.startPairBatteryCamera() < 0) {
			CallbackService.unregIMsg(this);
			m_statusTxt.setText(getResources().getString(R.string.device_not_on_line));
			return;
		}
		System.out.println("BatteryCameraConnectBSActivity pairing with " + station.getDid() + ", pairs " + m_nPairNum);
		m_statusTxt.setText(getResources().getString(R.string.connect_bs_waiting));
		// The timeout is armed only once pairing has started.
		handler.postDelayed(timeout, PAIR_TIMEOUT);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timeout and unregisters, so neither reaches the finished activity.
		handler.removeCallbacks(timeout);
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
		if (msgId != 481 || m_curCamObj == null || did == null || !did.equals(m_curCamObj.getDid()))
			return;
		int num = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(data).getnPairNum();
		if (num > m_nPairNum) {
			m_nPairNum = num;
			handler.obtainMessage(481, num, 0).sendToTarget();
		}
	}
}
