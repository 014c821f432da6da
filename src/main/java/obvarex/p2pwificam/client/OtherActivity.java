/*
 * Shows a settings screen for one camera's microphone volume, speaker volume and AC frequency, and
 * writes these values back to the camera. onCreate finds the camera from the launching intent's
 * index, registers for callbacks and asks the camera for its current parameters. onMsg drops
 * messages for other devices, stores parsed values in fields and posts a code to mHandler, which
 * copies them into the edit fields and seek bars. Pressing OK runs done(), which reads the edit
 * fields and sends three setCameraParam calls; a set response then shows a success or failure
 * toast.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

import wansview.p2pwificam.client.R;

public class OtherActivity extends BaseActivity implements View.OnTouchListener,
		CallbackService.IMsg {
	/**
	 * Codes posted to mHandler by onMsg: SUCCESS and FAIL come from a set response, GET_PARAM from
	 * a parameter response.
	 */
	public static final int SUCCESS = 7;
	public static final int FAIL = 8;
	public static final int GET_PARAM = 9;
	ImageButton otherBtn;
	ImageButton okBtn;
	ImageButton ac_frequency_imgbtn = null;
	RelativeLayout relay_ac_frequency = null;
	public PopMenu popMenu = null;
	/**
	 * Index 0 matches nMode 0 in mHandler, and done() maps any text other than "50HZ" to frequency
	 * value 1.
	 */
	public String[] items = { "50HZ", "60HZ" };
	public EditText ac_frequency_edit = null;
	public SeekBar mic_volume_bar;
	public SeekBar speaker_volume_bar;
	public EditText speaker_volume_value = null;
	public int m_curIndex;
	public RelativeLayout osd_linearlayout = null;
	public CamObj m_curCamObj = null;
	public int bHasMICVolume;
	public int nMICVolume;
	public int nSpeakerVolume;
	public int nMode;
	public String curValue;
	public EditText mic_volume_value;
	public String str_mic_volume;
	public String str_speaker_volume;
	public String str_ac_frequency = "";

	/**
	 * Updates the views here, while onMsg only stores fields and posts a what code.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				showToast("成功");
				break;
			case FAIL:
				showToast("失败");
				break;
			case GET_PARAM:
				// Any nMode other than 0 shows items[1], so nMode 2 also displays "60HZ".
				if (nMode == 0) {
					ac_frequency_edit.setText(items[0]);
				} else
					ac_frequency_edit.setText(items[1]);
				speaker_volume_value.setText(nSpeakerVolume + "");
				mic_volume_value.setText(nMICVolume + "");
				// setProgress fires the bar listeners, which rewrite the same edit fields with the
				// same number.
				mic_volume_bar.setProgress(nMICVolume);
				speaker_volume_bar.setProgress(nSpeakerVolume);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before getCameraParam below, which needs m_curCamObj.
		getDataFromOther();
		setContentView(R.layout.other);
		// Registration comes before the parameter request so that its response can reach onMsg.
		CallbackService.regIMsg(this);
		// With no camera resolved, nothing is requested and the fields keep their layout defaults.
		if (m_curCamObj != null)
			m_curCamObj.getCameraParam();
		mic_volume_value = (EditText) findViewById(R.id.mic_volume_value);
		speaker_volume_value = (EditText) findViewById(R.id.speaker_volume_value);
		otherBtn = (ImageButton) findViewById(R.id.other_cancel);
		otherBtn.setBackgroundColor(Color.TRANSPARENT);
		okBtn = (ImageButton) findViewById(R.id.other_ok);
		okBtn.setBackgroundColor(Color.TRANSPARENT);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// done() sends the parameters before finish() closes the screen.
				done();
				finish();
			}
		});
		osd_linearlayout = (RelativeLayout) findViewById(R.id.osd_linearlayout);

		osd_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherActivity.this,
						SettingOSDActivity.class);
				// Passes the same index on so the OSD screen resolves the same camera.
				intent.putExtra("camobj_index", m_curIndex);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		ac_frequency_edit = (EditText) findViewById(R.id.ac_frequency_edit);

		str_ac_frequency = ac_frequency_edit.getText().toString();

		popMenu = new PopMenu(this);
		popMenu.addItems(items);

		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// curValue records the choice, but done() reads the edit text instead.
				curValue = items[index];
				ac_frequency_edit.setText(items[index] + "");
				popMenu.dismiss();
			}
		});

		mic_volume_bar = (SeekBar) findViewById(R.id.mic_volume_bar);

		speaker_volume_bar = (SeekBar) findViewById(R.id.speaker_volume_bar);

		mic_volume_bar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Keeps the edit field in step with the bar, whether the user or
						// mHandler's setProgress moved it.
						mic_volume_value.setText(progress + "");
					}
				});

		speaker_volume_bar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						speaker_volume_value.setText(progress + "");
					}
				});

		ac_frequency_imgbtn = (ImageButton) findViewById(R.id.ac_frequency_imgbtn);
		relay_ac_frequency = (RelativeLayout) findViewById(R.id.relay_ac_frequency);

		ac_frequency_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(relay_ac_frequency);
			}
		});

		otherBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});

	}

	/**
	 * For example, index 3 picks ms_arrCamObjs entry 3, index 102 picks ms_batteryCamObjs entry 2,
	 * and a missing extra (-1) leaves m_curCamObj null.
	 */
	public void getDataFromOther() {
		m_curIndex = this.getIntent().getIntExtra("camobj_index", -1);

		// indices from 100 upward refer to battery cameras
		if (m_curIndex >= 0 && m_curIndex < 100
				&& ((IpcamClientActivity.ms_arrCamObjs.size() > 0))) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}

		if (m_curIndex >= 100
				&& (IpcamClientActivity.ms_batteryCamObjs.size() > 0)) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex
					- 100);
		}
	}

	/**
	 * Setting popMenu to null makes onTouch skip it afterwards.
	 */
	public void dismissPopupMenu() {
		if (popMenu != null) {
			popMenu.dismiss();
			popMenu = null;
		}
	}

	/**
	 * 设置参数
	 */
	public void done() {
		str_mic_volume = mic_volume_value.getText().toString();
		str_speaker_volume = speaker_volume_value.getText().toString();
		str_ac_frequency = ac_frequency_edit.getText().toString();

		// a field cleared or not a number keeps its bar's volume
		int inter_mic_volume = mic_volume_bar.getProgress();
		try {
			inter_mic_volume = Integer.parseInt(str_mic_volume.trim());
		} catch (NumberFormatException e) {
		}
		int inter_speaker_volume = speaker_volume_bar.getProgress();
		try {
			inter_speaker_volume = Integer.parseInt(str_speaker_volume.trim());
		} catch (NumberFormatException e) {
		}
		int inter_ac_frequency = 0;
		System.out.println("OtherActivity str_ac_frequency:"
				+ str_ac_frequency);
		// Only text that is exactly "50HZ" after trimming gives 0, so "60HZ" or empty text gives
		// 1.
		if (!str_ac_frequency.trim().equals("50HZ")) {
			inter_ac_frequency = 1;
		}

		System.out.println("OtherActivity:inter_mic_volume" + inter_mic_volume
				+ "-inter_speaker_volume:" + inter_speaker_volume
				+ "-inter_ac_frequency:" + inter_ac_frequency);
		// Without a camera the values are parsed and logged, but nothing is sent.
		if (m_curCamObj == null)
			return;
		// Each call puts one value in its own argument slot with a different final argument, so
		// the camera receives three separate requests.
		m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, inter_mic_volume, 0,
				1024);
		m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 0,
				inter_speaker_volume, 2048);
		m_curCamObj.setCameraParam(0, 0, 0, 0, 0, inter_ac_frequency, 0, 0, 0,
				0, 64);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch go on to the view's normal handling after the popup
		// closes.
		if (popMenu != null) {
			popMenu.dismiss();
		}
		return false;
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		// Messages for any other device id are ignored, so only this camera's replies update the
		// screen.
		if (did == null || m_curCamObj == null)
			return;
		if (!m_curCamObj.getDid().equals(did))
			return;
		if (msgType == 291) {
			System.out.println("OtherActivity setcameraresp pMsg:"
					+ (int) param[0]);
			// A first byte of 0 counts as success, and any other value as failure.
			if (param[0] == 0) {
				Message msg = new Message();
				msg.what = SUCCESS;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = FAIL;
				mHandler.sendMessage(msg);
			}
		} else if (msgType == 289) {
			System.out.println("OtherActivity getcameraresp");
			MSG_GET_CAMERA_PARAM_RESP getCamRes = new MSG_GET_CAMERA_PARAM_RESP(
					param);
			// mHandler reads these fields after GET_PARAM arrives; bHasMICVolume is stored but the
			// handler does not read it.
			bHasMICVolume = getCamRes.getByt_HasMIC_SPKVolume();
			nMICVolume = getCamRes.getByt_nMICVolume();
			nSpeakerVolume = getCamRes.getByt_nSPKVolume();
			nMode = getCamRes.getnMode();
			System.out.println("OtherActivity bHasMICVolume:" + bHasMICVolume
					+ "-nMICVolume:" + nMICVolume + "-nSpeakerVolume:"
					+ nSpeakerVolume + "-nMode:" + nMode);
			Message msg = new Message();
			msg.what = GET_PARAM;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallbackService.unregIMsg(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("OtherActivity onStop");
		// Unregistering here stops onMsg deliveries once the screen is no longer visible.
		CallbackService.unregIMsg(this);
	}
}
