/*
 * Shows, for one device, the SD card's total and free space and whether a card is inserted, and
 * can format the card. onCreate resolves the device from camobj_index, registers for device
 * messages and asks for the card info. onMsg keeps only 0x191 replies from that device and hands
 * them to the handler, which updates the views on the main thread. A confirmed format is followed
 * by a new info request, whose reply refreshes the display. Registration is removed in onDestroy.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;

import wansview.p2pwificam.client.R;

// The base station's SD (TF) card: size, free space, format.
public class BaseStationTFRecordActivity extends BaseActivity implements CallbackService.IMsg {
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	private TextView tvSdTotal, tvSdRemain, tvSdStatus;

	/**
	 * Receives only the messages that onMsg posts, so every obj is an SD-card reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MSG_GET_SDCARD_REC_PARAM_RESP resp = (MSG_GET_SDCARD_REC_PARAM_RESP) msg.obj;
			tvSdTotal.setText(resp.getnSDTotalSpace() + "MB");
			tvSdRemain.setText(resp.getnSDFreeSpace() + "MB");
			// a total of 1 means the card needs formatting
			if (resp.getnSDTotalSpace() == 1) {
				tvSdTotal.setText(getResources().getString(R.string.sdcard_format));
				tvSdRemain.setText("");
			}
			// Status 1 is shown as inserted, and any other value as not inserted.
			if (resp.getnSDCardStatus() == 1) {
				tvSdStatus.setText(getResources().getString(R.string.sdcard_inserted));
			} else {
				tvSdStatus.setText(getResources().getString(R.string.sdcard_no_inserted));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		// Example: index 3 picks ms_arrCamObjs.get(3), and 103 picks ms_batteryCamObjs.get(3). An
		// index of -1, or one past either list, leaves m_curCamObj null and the screen empty.
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100) {
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}
		setContentView(R.layout.base_station_tf_record);
		tvSdTotal = (TextView) findViewById(R.id.tv_sd_total);
		tvSdRemain = (TextView) findViewById(R.id.tv_sd_remain);
		tvSdStatus = (TextView) findViewById(R.id.tv_state);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button format = (Button) findViewById(R.id.btnFormatSDCard);
		format.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewOrderDialog.show(BaseStationTFRecordActivity.this,
						getResources().getString(R.string.user_dialog_title),
						getResources().getString(R.string.stringformat_sd_card_alert),
						getResources().getString(R.string.str_cancel),
						getResources().getString(R.string.str_ok),
						new OnDialogBtnClickListener() {
							@Override
							public void onLeftClick() {
								NewOrderDialog.dismiss();
							}

							@Override
							public void onRightClick() {
								NewOrderDialog.dismiss();
								if (m_curCamObj != null) {
									// The display changes only when the reply to the follow-up
									// info request arrives.
									m_curCamObj.formatSDcard();
									showToast(R.string.stringformat_sd_card_tip);
									m_curCamObj.getSDCardInfo();
								}
							}
						});
			}
		});
		// Registers before the first request, so its reply reaches onMsg.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getSDCardInfo();
		}
	}

	@Override
	protected void onDestroy() {
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
		// Ignores messages for other devices, and all messages when no device was resolved.
		if (m_curCamObj == null || did == null || !did.equals(m_curCamObj.getDid()))
			return;
		if (msgId == 0x191) {
			handler.obtainMessage(msgId, new MSG_GET_SDCARD_REC_PARAM_RESP(data)).sendToTarget();
		}
	}
}
