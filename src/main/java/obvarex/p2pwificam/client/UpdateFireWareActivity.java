/*
 * Shows a camera's id and current firmware versions next to the firmware version offered for it,
 * and on request asks the camera to fetch that firmware over FTP. getDataFromOther reads the
 * camera and upgrade details from the launching Intent before the views are filled. onCreate
 * registers the activity with CallbackService so onMsg receives device messages until onDestroy
 * unregisters it. When the camera answers with message type 449 and a first byte of 0, control
 * passes to FirmwareUpdatingActivity with the same camera index.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_CONNECT_STATUS;

import wansview.p2pwificam.client.R;

/**
 * 固件升级
 * 
 *
 */
public class UpdateFireWareActivity extends Activity implements CallbackService.IMsg{

	public TextView update_1;
	public TextView update_2;

	private ImageButton update_cancel_btn = null;
	public Button update_fireware_btn = null;

	public String fw_version_will = "";
	public String fw_built_time = "";
	public String fw_crc_value = "";
	public String fw_path_on_serv = "";
	public String fw_filename = "";
	public String ftp_ip = "";
	public int ftp_port = 0;
	public String ftp_username = "";
	public String ftp_passwd = "";
	public String device_name = "";
	/**
	 * Taken from the camobj_index extra: values from 100 up address the battery camera list, and
	 * -1 means the extra was absent.
	 */
	public int m_curIndex;
	/**
	 * Used both as Handler message kinds and, for CONNECTED, as the status value compared against
	 * getStatus and the status carried by message 256.
	 */
	public static final int DISCONNECT = 10;
	public static final int CONNECTED = 11;
	public CamObj m_curCamObj = null;
	public String strDID = "";
	public String system_firmware_version= "";
	public String p2p_version= "";
	public TextView didView = null;
	public TextView systemFirmwareView = null;
	public TextView p2pVersionView = null;
	public TextView update_3 = null;
	public TextView new_software_id = null;
	/**
	 * Replaced in getDataFromOther by the fw_size extra, which falls back to 0 when absent.
	 */
	public int nFileSize = 15*1000*1000;
	
	/**
	 * Receives the CONNECTED and DISCONNECT notices posted from onMsg and only passes them to the
	 * base Handler.
	 */
	Handler mHandlerDeviceInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	

	@Override
	protected void onDestroy() {
		// Undoes the regIMsg registration made in onCreate.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the views below are filled, because they show the fields it sets.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fireware_update_info);
		CallbackService.regIMsg(this);
		
		update_1 = (TextView) findViewById(R.id.update_1);
		update_2 = (TextView) findViewById(R.id.update_2);
		update_3 = (TextView) findViewById(R.id.update_3);
		
		new_software_id=(TextView) findViewById(R.id.new_software_id);
		
		didView = (TextView) findViewById(R.id.current_device_id);
		systemFirmwareView = (TextView) findViewById(R.id.current_system_firmware);
		p2pVersionView = (TextView) findViewById(R.id.current_p2p_firmware);
		didView.setText(strDID);
		systemFirmwareView.setText(system_firmware_version);
		p2pVersionView.setText(p2p_version);
		new_software_id.setText(getResources().getString(R.string.updating_system_firm)+":"+fw_version_will);
		
		
		update_cancel_btn = (ImageButton) findViewById(R.id.update_cancel);
		update_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		update_fireware_btn = (Button) findViewById(R.id.update_fireware_btn);
		update_fireware_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a camera whose status equals CONNECTED (11) is asked; otherwise the tap
				// does nothing. The remote path joins directory and file name with a slash, e.g.
				// fw and a.bin give fw/a.bin.
				if (m_curCamObj != null && m_curCamObj.getStatus() == CONNECTED) {// 接通设备才执行
					int sendUpdatenRet = m_curCamObj.updateFirm(ftp_ip,ftp_port, ftp_username, ftp_passwd, fw_version_will,fw_built_time, fw_crc_value,
							fw_path_on_serv + "/" + fw_filename, nFileSize);
					// A negative return shows nothing; the camera's later answer is handled in
					// onMsg under type 449.
					if (sendUpdatenRet >= 0) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_information_toast),Toast.LENGTH_LONG).show();
					System.out.println( "UpdateActivity ftp_ip:"+ ftp_ip+"-ftp_port:"+ ftp_port + "ftp_username:"
									+ ftp_username + "-fw_version_will:"+ fw_version_will +
									"-nFileSize:"+nFileSize +
									"-fw_built_time:" + fw_built_time + "-fw_crc_value:" +fw_crc_value + "-fw_path_on_serv+\"/\"+fw_filename:" + 
									fw_path_on_serv + "/" + fw_filename   + "sendUpdatenRet:" + sendUpdatenRet);	
					}
				}
			}
		});
		
	}

	public void getDataFromOther() {
		Intent intent = this.getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		// Indexes 0 to 99 select from ms_arrCamObjs, and 100 or more select from ms_batteryCamObjs
		// at index minus 100, e.g. 103 picks battery entry 3; a missing extra (-1) leaves
		// m_curCamObj null.
		if (m_curIndex >= 0 && m_curIndex < 100) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}
		if (m_curIndex >= 100) {
			if (IpcamClientActivity.ms_batteryCamObjs.size() > 0) {
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
			}
		}
		
		// getStringExtra returns null for an absent extra, so these fields can become null despite
		// their empty-string defaults.
		fw_version_will = intent.getStringExtra("fw_version_will");
		nFileSize =intent.getIntExtra("fw_size",0) ;
		fw_built_time = intent.getStringExtra("fw_built_time");
		fw_crc_value = intent.getStringExtra("fw_crc_value");
		fw_path_on_serv = intent.getStringExtra("fw_path_on_serv");
		fw_filename = intent.getStringExtra("fw_filename");
		ftp_ip = intent.getStringExtra("fw_ip");
		ftp_username = intent.getStringExtra("ftp_username");
		ftp_passwd = intent.getStringExtra("ftp_passwd");
		ftp_port = intent.getIntExtra("fw_port",0);
		
		// Without a camera, the id, name and version fields keep their empty-string defaults.
		if(m_curCamObj!=null){
			strDID = m_curCamObj.getDid();
			device_name = m_curCamObj.getName();
			system_firmware_version = m_curCamObj.getFWDdnsAppVer();
			p2p_version = m_curCamObj.getP2pAppVer();
		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] param, int len, int extra) {
		
		// Messages for other cameras, or messages that arrive when no camera was resolved, are
		// ignored.
		if (did != null && m_curCamObj != null && m_curCamObj.getDid().equals(did)) {

			// 连接状态消息
			if (msgType == 256) {
				MSG_CONNECT_STATUS msg = new MSG_CONNECT_STATUS(param);
				// Status 11 maps to CONNECTED and 4 maps to DISCONNECT; any other status posts
				// nothing.
				if (msg.getConnectStatus() == CONNECTED) {

					Message hMessage = mHandlerDeviceInfo.obtainMessage();
					hMessage.what = CONNECTED;
					mHandlerDeviceInfo.sendMessage(hMessage);

				} else if (msg.getConnectStatus() == 4) {
					Message hMessage = mHandlerDeviceInfo.obtainMessage();
					hMessage.what = DISCONNECT;
					mHandlerDeviceInfo.sendMessage(hMessage);
				}
			}

			// 升级结果消息
			if (msgType == 449 && param != null) {
				// A first byte of 0 opens the progress screen with the camera's id, name, target
				// version and the same index, so that screen can resolve the same camera; any
				// other value is only logged.
				if(param[0] == 0){
					Intent intent = new Intent(this, FirmwareUpdatingActivity.class);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_name", device_name);
					intent.putExtra("fw_version_will", fw_version_will);
					intent.putExtra("camobj_index", m_curIndex);
					
					startActivity(intent);
				}
				else{
					System.out.println("UpdateActivity 3");

				}
			}
		}
	}

}
