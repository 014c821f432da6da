/*
 * Shows the selected base station's firmware, API and P2P version strings and the name of its
 * current WiFi. onCreate registers with CallbackService, resolves the camera from the intent index
 * and finishes at once if none is found. Otherwise it fills the version fields straight from the
 * camera object. For indices of 100 and up, getDataFromOther also asks the device for its current
 * WiFi. onMsg keeps only type 305 replies from this camera's DID, parses the SSID and posts it to
 * mHandler, which sets the WiFi text on the main thread.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;

import wansview.p2pwificam.client.R;

public class BaseStationAboutActivity extends BaseActivity implements CallbackService.IMsg{
	public TextView bs_current_wifi ; 						// 显示WiFi名称	
	public TextView bs_firmTextVer ; 						// 显示软件版本
	public TextView bs_apiTextVer ; 						// 显示API版本号
	public TextView bs_p2pTextVer;   						// 显示P2P版本号
	public TextView bs_p2pvertime = null;
	public int m_curIndex ; 								// 选中摄像机的索引
	public CamObj m_curCamObj = null;
	public String ssid = "";
	public ImageButton bs_back = null ;
	public static final int WHAT_WIFI_PARAMS = 1; // 处理 GET_WIFI消息数据分析
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered before getDataFromOther, which may send the WiFi request, so the reply finds
		// a listener.
		CallbackService.regIMsg(this);
		this.getDataFromOther();
		// Without a camera the activity closes before any view is created or touched.
		if (m_curCamObj == null) {
			finish();
			return;
		}
		setContentView(R.layout.basestation_about);
		bs_current_wifi = (TextView)this.findViewById(R.id.bs_currentwifi);
		bs_firmTextVer = (TextView)this.findViewById(R.id.bs_firmTextVer);
		bs_apiTextVer = (TextView)this.findViewById(R.id.bs_apiTextVer);
		bs_p2pTextVer = (TextView)this.findViewById(R.id.bs_p2pTextVer);
		bs_p2pvertime = (TextView)this.findViewById(R.id.bs_p2pvertime);
		bs_back = (ImageButton)this.findViewById(R.id.bs_about_cancel);
		bs_back.setBackgroundColor(Color.TRANSPARENT);
		bs_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the WiFi name arrives asynchronously; the version strings are read from the camera
		// object right away.
		bs_firmTextVer.setText(m_curCamObj.getFWDdnsAppVer());
		bs_apiTextVer.setText(m_curCamObj.getP2pAPIVer());
		bs_p2pTextVer.setText(m_curCamObj.getP2pAppVer());
		bs_p2pvertime.setText(m_curCamObj.getP2pAppBuildTime());
	}

	@Override
	public void onMsg(String strDID, int nMsgType, byte[] pMsg, int nLen, int nExtra) {
		// CallbackService passes messages for all devices, so the DID check keeps only replies
		// from this camera.
		if (nMsgType == 305 && m_curCamObj != null && m_curCamObj.getDid().equals(strDID)) { // 获取当前WiFi结果
			MSG_GET_CURRENT_WIFI_RESP msgGetCurrentWifiResp = new MSG_GET_CURRENT_WIFI_RESP(pMsg);
			ssid = msgGetCurrentWifiResp.getChSSID();
			Message msg = new Message();
			msg.what = WHAT_WIFI_PARAMS;
			msg.obj = ssid;
			// onMsg may run off the main thread, so the text view is updated through the handler.
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 处理 GET_WIFI消息数据分析
	 */
	Handler mHandler = new	Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case WHAT_WIFI_PARAMS:
				String obj = (String) msg.obj;
				bs_current_wifi.setText(obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
				
	/**
	 * 获取所选中的摄像机对象信息
	 */
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);	
		// Indices 0 to 99 select ms_arrCamObjs and 100 and up select ms_batteryCamObjs minus 100;
		// each size check keeps the index inside its list.
		if (m_curIndex >= 0) {
			if (m_curIndex < 100) {
				if (IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex) {
					m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
				}
			}
		}
		if ((m_curIndex >= 100) ) {
			if (IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100) {
				m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
				// Only battery list cameras are asked for their WiFi; for the others the WiFi
				// field keeps its layout text.
				m_curCamObj.getCurrentwifi();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops CallbackService from delivering messages to this activity after it is gone.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键画面退出
			bs_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
