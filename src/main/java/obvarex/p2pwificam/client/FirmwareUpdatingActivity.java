/*
 * Shows a camera's remote firmware upgrade as it runs and lets the user leave or cancel it.
 * onCreate resolves the camera from a shared list by index, registers for CallbackService messages
 * and asks the camera for version info. onMsg drops messages from other devices, turns
 * connection-status messages into Handler messages, and for upgrade progress stores DID, percent,
 * status code and target version in fields, then posts update_runnable so showStatus redraws the
 * view. Status 6 and every exit from backMethod return to MainActivity; onDestroy unregisters and
 * removes a pending redraw.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_REMOTE_UPGRADE_CANCEL_RESP;
import com.p2p.MSG_REMOTE_UPGRADE_PROGRESS;

import obvarex.p2pipcam.utils.ManageActivity;

import wansview.p2pwificam.client.R;

public class FirmwareUpdatingActivity extends BaseActivity implements CallbackService.IMsg{
	public ImageButton firm_updating_back_btn = null;
	/**
	 * Codes sent through mHandlerDeviceInfo; DISCONNECT shows the connecting text, CONNECTED
	 * changes nothing on screen.
	 */
	public static final int DISCONNECT = 10;
	public static final int CONNECTED = 11;
	public String cameraName,cameraDid;
	public ProgressBar device_progressBar = null;
	public TextView device_progressbar_value;
	public TextView firmware_status_txt;
	public TextView device_name_txt, device_did_txt,device_firm_txt;
	public String fw_will_version = null;
	public CamObj m_curCamObj = null;
	public int m_curIndex;
	public String update_did = "";
	public int    update_value;
	public int    update_status;//更新的状态
	public String update_will_version = "";
	public String[] str_status = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firmware_updating);
		
		// Registering after getDataFromOther means m_curCamObj is already resolved when messages
		// arrive; onMsg drops everything while it is null.
		CallbackService.regIMsg(this);
		if(m_curCamObj != null)
			m_curCamObj.getVersionInfo();
		
		// Indexes 0 to 6 match the update_status codes showStatus handles, so this array and those
		// branches must change together.
		str_status = new String[7];
		str_status[0] = getResources().getString(R.string.is_connecting_device);
		str_status[1] = getResources().getString(R.string.updating);
		str_status[2] = getResources().getString(R.string.download_done);
		str_status[3] = getResources().getString(R.string.download_fail);
		str_status[4] = getResources().getString(R.string.update_erasing);
		str_status[5] = getResources().getString(R.string.erasing_done);
		str_status[6] = getResources().getString(R.string.update_rebooting);
		
		firm_updating_back_btn = (ImageButton)findViewById(R.id.firm_updating_back);
		firm_updating_back_btn.setBackgroundColor(Color.TRANSPARENT);// set transparent
		firm_updating_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backMethod();
			}
		});
		device_progressBar = (ProgressBar)findViewById(R.id.device_progressBar);
		device_progressbar_value = (TextView)findViewById(R.id.device_progressbar_value);
		firmware_status_txt =  (TextView)findViewById(R.id.firmware_status_txt);
		
		device_name_txt = (TextView)findViewById(R.id.device_name_txt);
		device_did_txt = (TextView)findViewById(R.id.device_did_txt);
		device_firm_txt = (TextView)findViewById(R.id.device_firm_txt);
		
		device_name_txt.setText(cameraName);
		device_did_txt.setText(cameraDid);
		device_firm_txt.setText(fw_will_version);
	}
	
	public void getDataFromOther(){
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		cameraName = intent.getStringExtra("camera_name");
		cameraDid = intent.getStringExtra("cameraid");
		fw_will_version = intent.getStringExtra("fw_version_will");
		
		// Indexes 0 to 99 select from ms_arrCamObjs and 100 upward from ms_batteryCamObjs offset
		// by 100, e.g. 103 picks battery entry 3; the default -1 or an index past a list's size
		// leaves m_curCamObj null.
		if(m_curIndex >=0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size()>m_curIndex)
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		if(m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size()>m_curIndex - 100)
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
	}
	
	public void returnMainPage()
	{

		Intent i = new Intent(this, MainActivity.class);
		// Registers this activity with ManageActivity, starts MainActivity, then asks
		// ManageActivity to finish all open activities.
		ManageActivity.setOpenActivity(this);
		startActivity(i);
		ManageActivity.finishAllOpenActivity();
		return ;
	}
	
	/**
	 * Created on the thread that constructs the activity, so its messages are handled there; onMsg
	 * goes through it for connection changes instead of touching views directly.
	 */
	Handler mHandlerDeviceInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DISCONNECT:
				firmware_status_txt.setText(str_status[0]);
				break;
			case CONNECTED:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	public void onMsg(String did, int msgId, byte[] msg, int size, int extra)
	{
		// Ignores messages for any other device, and all messages while no camera was resolved.
		if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid()))
			return;
		// connect status
		if (msgId == 256) {
			MSG_CONNECT_STATUS  cs = new  MSG_CONNECT_STATUS(msg);
			if(cs.getConnectStatus() == 11){
				Message msgx = mHandlerDeviceInfo.obtainMessage();
				msgx.what = CONNECTED;
				mHandlerDeviceInfo.sendMessage(msgx);
			}else if(cs.getConnectStatus() == 4){
				Message msgx = mHandlerDeviceInfo.obtainMessage();
				msgx.what = DISCONNECT;
				mHandlerDeviceInfo.sendMessage(msgx);
			}
		}
		
		// remote upgrade progress / cancel response
		if(msgId == 453) {
			// Each progress message overwrites these fields and the redraw reads them later on the
			// handler's thread, so showStatus shows whatever values were stored last when it runs.
			MSG_REMOTE_UPGRADE_PROGRESS remote_progress = new MSG_REMOTE_UPGRADE_PROGRESS(msg);
			update_did = remote_progress.getByt_chDID();
			update_value = remote_progress.getByt_nProgress();
		    update_status = remote_progress.getnStatus();
		    update_will_version = remote_progress.getByt_chWillUpg_SysFWVersion();
		    update_handler.post(update_runnable);
		} else if (msgId == 451) {
			MSG_REMOTE_UPGRADE_CANCEL_RESP csp = new MSG_REMOTE_UPGRADE_CANCEL_RESP(msg);
			// For cancel response id 451 only the result code is kept, in nResult.
			nResult = csp.getnResult();
		}
	}
	
	public Handler update_handler = new Handler();
	/**
	 * Maps update_status to its str_status text; only status 1 shows the bar and percentage, which
	 * come from the camera object's own update value rather than update_value. Status 6 also
	 * returns to the main page, and a code outside 0 to 6 changes nothing.
	 */
	public void showStatus(){
		if(update_status == 0){
			firmware_status_txt.setText(str_status[0]);
			device_progressBar.setVisibility(View.INVISIBLE);
			device_progressbar_value.setVisibility(View.INVISIBLE);
		}else if(update_status == 1){
			firmware_status_txt.setText(str_status[1]);
			device_progressBar.setVisibility(View.VISIBLE);
			device_progressbar_value.setVisibility(View.VISIBLE);
			device_progressbar_value.setText(m_curCamObj.getUpdate_value()+"%");
			device_progressBar.setProgress(m_curCamObj.getUpdate_value());
		}else if(update_status == 2){
			firmware_status_txt.setText(str_status[2]);
			device_progressBar.setVisibility(View.INVISIBLE);
			device_progressbar_value.setVisibility(View.INVISIBLE);
		}else if(update_status == 3){
			firmware_status_txt.setText(str_status[3]);
			device_progressBar.setVisibility(View.INVISIBLE);
			device_progressbar_value.setVisibility(View.INVISIBLE);
		}else if(update_status == 4){
			firmware_status_txt.setText(str_status[4]);
			device_progressBar.setVisibility(View.INVISIBLE);
			device_progressbar_value.setVisibility(View.INVISIBLE);
		}else if(update_status == 5){
			firmware_status_txt.setText(str_status[5]);
			device_progressBar.setVisibility(View.INVISIBLE);
			device_progressbar_value.setVisibility(View.INVISIBLE);
		}else if(update_status == 6){
			firmware_status_txt.setText(str_status[6]);
			device_progressBar.setVisibility(View.INVISIBLE);
			device_progressbar_value.setVisibility(View.INVISIBLE);
			returnMainPage();
		}
	}
	
	public int nResult = 0;
	public Runnable update_runnable = new Runnable(){
		public void run(){
			showStatus();
		}
	};
	
	protected void onDestroy() {
		CallbackService.unregIMsg(this);
		// Unregistering stops new posts, and removeCallbacks drops a queued redraw so showStatus
		// does not run after destruction.
		update_handler.removeCallbacks(update_runnable);
		super.onDestroy();
	}
	
	public void backMethod()
	{
		// A cancel is offered only while the camera reports update status 1; in any other state
		// the not_cancel toast shows and the main page opens at once.
		if (m_curCamObj != null && m_curCamObj.getUpdate_status() == 1)
		{
			NewOrderDialog.show(this,
					getResources().getString(R.string.exit_show),
					getResources().getString(R.string.uploading_tips),
					getResources().getString(R.string.str_cancel),
					getResources().getString(R.string.str_ok),
					new OnDialogBtnClickListener() {

						@Override
						public void onLeftClick() {
							NewOrderDialog.dismiss();
						}

						@Override
						public void onRightClick() {
							if(m_curCamObj != null)
							{
								// A negative cancelUpdate result only adds the not_cancel toast;
								// the main page opens in both cases.
								if(m_curCamObj.cancelUpdate() >= 0)
								{
									returnMainPage();
								} else {
									returnMainPage();
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_cancel), Toast.LENGTH_LONG).show();
								}
							}
							NewOrderDialog.dismiss();
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_cancel), Toast.LENGTH_LONG).show();
			returnMainPage();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs backMethod; super is never called and false is returned for every key, so
		// Activity's own onKeyDown handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMethod();
		}
		return false;
	}
}
