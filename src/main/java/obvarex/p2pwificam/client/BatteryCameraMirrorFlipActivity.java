/*
 * Lets the user choose one of four mirror/flip modes for a camera channel and send it to the
 * device. On creation it resolves the camera and channel from the intent, registers with
 * CallbackService and requests the channel's current parameters. The 483 reply is decoded in
 * onMsg, and handler ticks the matching checkbox. The checkbox listeners keep the four boxes
 * exclusive and store the choice in flipValue. Done sends flipValue through setBatteryParam, and a
 * later 485 reply turns into a success or failure toast.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_SET_PARAM_RESP;

import wansview.p2pwificam.client.R;

public class BatteryCameraMirrorFlipActivity extends BaseActivity implements
		CallbackService.IMsg {
	/**
	 * Handler message codes. The first two report the set result, and the third carries a flip
	 * value in arg1.
	 */
	public static final int SETTING_FLIP_SUCCESS_WHAT = 0;
	public static final int SETTING_FLIP_FAIL_WHAT = 1;
	public static final int GETTING_FLIP_WHAT = 2;
	private ImageButton back_btn, done_btn = null;
	public CheckBox normal_flip_cbx, hor_flip_cbx, ver_flip_cbx,
			hor_and_ver_flip_cbx;
	/**
	 * flipValue holds the selected mode, 0 to 3, and is only written by the checkbox listeners.
	 */
	public int nChannel = 0, flipValue = 0;
	public CamObj m_curCamObj = null;
	public int m_curIndex;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This local shadows the field. The field still changes when setChecked below changes
			// a box, because that fires the box's listener.
			int flipValue=0;
				switch (msg.what) {
				case SETTING_FLIP_SUCCESS_WHAT:
					Toast.makeText(
							BatteryCameraMirrorFlipActivity.this.getApplicationContext(),
							getResources().getString(
									R.string.batter_other_setting_success),
							Toast.LENGTH_LONG).show();

					break;
				case SETTING_FLIP_FAIL_WHAT:
					Toast.makeText(
							BatteryCameraMirrorFlipActivity.this.getApplicationContext(),
							getResources().getString(
									R.string.batter_other_setting_fail),
							Toast.LENGTH_LONG).show();
					break;
				case GETTING_FLIP_WHAT:

					// Values 0 to 3 each select exactly one box. Any other value leaves the boxes
					// as they are.
					flipValue = msg.arg1;
					if (flipValue == 0) {
						normal_flip_cbx.setChecked(true);
						hor_flip_cbx.setChecked(false);
						ver_flip_cbx.setChecked(false);
						hor_and_ver_flip_cbx.setChecked(false);

					}
					if (flipValue == 1) {
						normal_flip_cbx.setChecked(false);
						hor_flip_cbx.setChecked(true);
						ver_flip_cbx.setChecked(false);
						hor_and_ver_flip_cbx.setChecked(false);
					}
					if (flipValue == 2) {
						normal_flip_cbx.setChecked(false);
						hor_flip_cbx.setChecked(false);
						ver_flip_cbx.setChecked(true);
						hor_and_ver_flip_cbx.setChecked(false);
					}
					if (flipValue == 3) {
						normal_flip_cbx.setChecked(false);
						hor_flip_cbx.setChecked(false);
						ver_flip_cbx.setChecked(false);
						hor_and_ver_flip_cbx.setChecked(true);
					}

				default:
					break;
				}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.battery_camera_mirror_flip);
		// Registration happens before the parameter request so the 483 reply can reach onMsg.
		// Handler messages run on the looper of the thread that built the activity, so the
		// checkboxes found later in onCreate exist by the time the reply is handled.
		CallbackService.regIMsg(this);
		if (null != m_curCamObj) {
			System.out.println("Flip="+nChannel);

			m_curCamObj.getBatteryParam((byte) nChannel);
		}
		back_btn = (ImageButton) this.findViewById(R.id.back);
		done_btn = (ImageButton) this.findViewById(R.id.done);
		back_btn.setBackgroundColor(Color.TRANSPARENT);
		done_btn.setBackgroundColor(Color.TRANSPARENT);
		normal_flip_cbx = (CheckBox) findViewById(R.id.normal_flip_cbx);
		hor_flip_cbx = (CheckBox) findViewById(R.id.hor_flip_cbx);
		ver_flip_cbx = (CheckBox) findViewById(R.id.ver_flip_cbx);
		hor_and_ver_flip_cbx = (CheckBox) findViewById(R.id.hor_and_ver_flip_cbx);
		normal_flip_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a checked event acts. Unchecking a box changes neither flipValue nor the
				// other boxes, so clearing every box keeps the last value.
				if (isChecked) {
					flipValue = 0;
					hor_flip_cbx.setChecked(false);
					ver_flip_cbx.setChecked(false);
					hor_and_ver_flip_cbx.setChecked(false);

				}

			}

		});

		hor_flip_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Unchecking the other boxes fires their listeners with isChecked false, which
					// returns without action, so these calls cannot loop.
					flipValue = 1;
					normal_flip_cbx.setChecked(false);
					ver_flip_cbx.setChecked(false);
					hor_and_ver_flip_cbx.setChecked(false);

				}

			}

		});
		ver_flip_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					flipValue = 2;
					normal_flip_cbx.setChecked(false);
					hor_flip_cbx.setChecked(false);
					hor_and_ver_flip_cbx.setChecked(false);
				}
			}

		});

		hor_and_ver_flip_cbx
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							flipValue = 3;
							normal_flip_cbx.setChecked(false);
							hor_flip_cbx.setChecked(false);
							ver_flip_cbx.setChecked(false);
						}
					}

				});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BatteryCameraMirrorFlipActivity.this.finish();
			}
		});
		done_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// flipValue is the third argument, and every other argument is a fixed constant.
				// The screen closes right after sending, without waiting for the 485 reply.
				m_curCamObj.setBatteryParam(nChannel, 0, flipValue, 0, 0, 0,
						0, 0, 0, 0, 0, 2, 0, 0, 1);
				BatteryCameraMirrorFlipActivity.this.finish();

			}
		});

	}

	public void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		// Same encoding as the edit screen. An index from 0 to 99 picks from ms_arrCamObjs, and
		// 100 and above picks from ms_batteryCamObjs at index minus 100.
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			// 有线设备
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
			// 电池设备
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
		nChannel = intent.getIntExtra("battery_channel", 0);
	}

	@Override
	protected void onDestroy() {
		// Matches the regIMsg call in onCreate, so service messages stop reaching this activity
		// once it is destroyed.
		CallbackService. unregIMsg(this);

		super.onDestroy();
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		// CallbackService delivers messages for every device, so only those whose did equals the
		// current camera's DID are handled. This dereferences m_curCamObj, so it assumes the
		// camera was resolved.
		if (did != null && m_curCamObj.getDid().equals(did)) {
			// 485: set param response
			if (msgType == 485) {
				MSG_BATTERY_CAM_SET_PARAM_RESP resp = new MSG_BATTERY_CAM_SET_PARAM_RESP(
						param);
				int result = resp.getByt_nResult();

				// A result of 0 counts as success, and anything else as failure.
				if (result == 0) {
					handler.sendEmptyMessage(SETTING_FLIP_SUCCESS_WHAT);
				} else {
					handler.sendEmptyMessage(SETTING_FLIP_FAIL_WHAT);
				}
			}
			// 483: get param response
			if (msgType == 483) {
				MSG_BATTERY_CAM_GET_PARAM_RESP resp = new MSG_BATTERY_CAM_GET_PARAM_RESP(
						param);
				// The flip value goes in arg1 for the handler. The decoded channel is put in arg2
				// and shadows the nChannel field.
				int nFlip = resp.getByt_Cam_Video_nFlip();
				int nChannel = resp.getByt_nChannelCam();
				Message msg = new Message();
				msg.arg1 = nFlip;
				msg.arg2 = nChannel;
				msg.what = GETTING_FLIP_WHAT;
				handler.sendMessage(msg);

			}

		}
	}
}
