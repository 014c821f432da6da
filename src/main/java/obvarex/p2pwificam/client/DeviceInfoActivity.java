/*
 * Shows details of one camera picked by an index from the calling screen, and runs a
 * firmware-upgrade check against an upgrade service. When the camera is connected and marked as
 * upgradable by the app, UpdateAsyncTask logs in on a background thread and stores the upgrade
 * server address in fields. A click on the check button then runs checkFirmRunnable on a
 * "checkFirm" HandlerThread, which sends to that stored address. On a positive reply it opens
 * UpdateFireWareActivity with the package details, and on failure it retries. Connection-status
 * callbacks arrive through onMsg and enable or disable the button via a main-thread handler.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CallbackService.IMsg;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_CONNECT_STATUS;
import com.utility.SE_UpgApi;

import org.json.JSONObject;

import wansview.p2pwificam.client.R;

/**
 * Show device information.
 * 
 */
public class DeviceInfoActivity extends Activity implements IMsg
{
	/**
	 * Message codes that onMsg posts to mHandlerDeviceInfo; 11 is also the connect-status value
	 * that onMsg and onCreate treat as connected.
	 */
	public static final int CONNECTED = 11;
	public static final int DISCONNECT = 10;
	/**
	 * Milliseconds between retries of the upgrade-package query.
	 */
	public static final int DELAY_TIME = 1000;
	private ImageButton device_cancel = null;
	public String cameraName = "";

	private TextView p2pverText;
	private TextView p2pverTimeText = null;
	private TextView apiverText;
	/**
	 * Index from the intent: 0 to 99 selects ms_arrCamObjs, 100 and up selects ms_batteryCamObjs
	 * at index minus 100, and -1 means none was given.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
    private TextView lanipaddress;
    private TextView wanipaddress;
    private TextView httpport;
    private TextView mac;

	private Button update_fireware_btn = null;
	public String strLoginRequest = "";
	public String vendor = "";
	public String tool_version = "1.0.0";
	public String strUser = "";
	public String strPassword = "";
	public String strDID = "";
	public String fwSysVer = "";
	public String webVersion = "";
	/**
	 * Reply buffers for the login request and the package query; each length is passed as the
	 * limit to upg_sendReq.
	 */
	public byte[] responseByte = new byte[4096];
	public byte[] responsePackageByte = new byte[4096];
	public int upg_status = 0;
	/**
	 * Set by UpdateAsyncTask from the login reply; they stay "" and 0 until that reply is parsed.
	 */
	public String upg_serv_ip = "";
	public int upg_serv_port = 0;
	private TextView firmText;

	public String fw_version_will = "";
	public int fw_size;
	public String fw_built_time = "";
	public String fw_crc_value = "";
	public String fw_path_on_serv = "";
	public String fw_filename = "";
	public String ftp_ip = "";
	public int ftp_port = 0;
	public String ftp_username = "";
	public String ftp_passwd = "";
	public int status;
	public AsyncTask updateAsyncTask = null;
	/**
	 * Query tries left for one click: decremented on each run, and reset to 10 on success or when
	 * it reaches 0.
	 */
	public int check_time = 10;
	public ProgressDialog checkFirmProgressDialog = null;
    public String chSn = "";
	public static String sFWDProductType = "";
	public static String sP2pAPIVer = "";

	public LinearLayout linearLayout3 = null;
	/**
	 * Created on the first button click and bound to its own HandlerThread; its looper is quit in
	 * onDestroy.
	 */
	public Handler checkFirmHandler = null;
	/**
	 * Each run sends one q_upg_pack request carrying the camera's vendor, serial, DID and
	 * versions, and blocks up to 3000 ms. With ten failures in a row, check_time goes 9, 8, … 0,
	 * so the tenth failure shows obtain_message_fail after nine one-second delays.
	 */
	public Runnable checkFirmRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			String deviceRequestString = String.format("{\"request\":\"q_upg_pack\", \"user\":\"%s\", \"password\":\"%s\","
			        + "\"manu_id\":\"%s\",\"dev_sn\":\"%s\",\"did\":\"%s\", \"fw_version_now\":\"%s\", \"web_version_now\":\"%s\"}", "app", "app",
			        vendor, chSn, strDID, fwSysVer, webVersion);
			String strJSONDate = "";
			check_time--;
			int nRet = SE_UpgApi.upg_sendReq(upg_serv_ip, upg_serv_port, deviceRequestString, responsePackageByte, responsePackageByte.length, 3000);
			// The activity may have closed during the blocking call, so the reply is dropped and
			// nothing is reposted.
			if (isFinishing())
			{
				return;
			}

			if (nRet >= 0)
			{
				// Drops any pending retry and resets the counter, so the next click gets all ten
				// tries.
				checkFirmHandler.removeCallbacks(checkFirmRunnable);
				checkFirmProgressDialog.dismiss();
				check_time = 10;
				strJSONDate = SE_UpgApi.bytesToString(responsePackageByte);
				try
				{
					JSONObject jsonObject = null;
					// Any missing key makes getInt or getString throw; the catch then skips both
					// the toast and the launch, and the dialog is already dismissed.
					jsonObject = new JSONObject(strJSONDate);
					status = jsonObject.getInt("status");
					fw_version_will = jsonObject.getString("fw_version_will");
					fw_size = jsonObject.getInt("fw_size");
					fw_built_time = jsonObject.getString("fw_built_time");
					fw_crc_value = jsonObject.getString("fw_crc_value");
					fw_path_on_serv = jsonObject.getString("fw_path_on_serv");
					ftp_ip = jsonObject.getString("ftp_ip");
					fw_path_on_serv = jsonObject.getString("fw_path_on_serv");
					fw_filename = jsonObject.getString("fw_filename");
					ftp_port = jsonObject.getInt("ftp_port");
					ftp_username = jsonObject.getString("ftp_username");
					ftp_passwd = jsonObject.getString("ftp_passwd");
					// A negative status is an error: -4 shows lasted_version, and any other value
					// shows query_error with the code, e.g. "(-2)". Zero or more opens the update
					// screen.
					if (status < 0)
					{
						if (status == -4)
						{
							Toast.makeText(getApplicationContext(),
							        DeviceInfoActivity.this.getResources().getString(R.string.lasted_version), Toast.LENGTH_LONG).show();

						}
						else
						{
							Toast.makeText(getApplicationContext(),
							        DeviceInfoActivity.this.getResources().getString(R.string.query_error) + "(" + status + ")", Toast.LENGTH_LONG).show();
						}

					}
					else
					{
						Intent intent = new Intent(DeviceInfoActivity.this, UpdateFireWareActivity.class);

						intent.putExtra("camobj_index", m_curIndex);
						intent.putExtra("fw_version_will", fw_version_will);
						intent.putExtra("fw_size", fw_size);
						intent.putExtra("fw_built_time", fw_built_time);
						intent.putExtra("fw_crc_value", fw_crc_value);
						intent.putExtra("fw_filename", fw_filename);
						intent.putExtra("fw_path_on_serv", fw_path_on_serv);
						// The FTP port and IP go under the keys "fw_port" and "fw_ip", which the
						// receiving activity must read by those names.
						intent.putExtra("fw_port", ftp_port);
						intent.putExtra("fw_ip", ftp_ip);
						intent.putExtra("ftp_username", ftp_username);
						intent.putExtra("ftp_passwd", ftp_passwd);

						DeviceInfoActivity.this.startActivity(intent);
					}

				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}

			}
			else
			{
				// Reaches 0 only on the tenth failure in a row since the last reset.
				if (check_time == 0)
				{
					checkFirmProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), DeviceInfoActivity.this.getResources().getString(R.string.obtain_message_fail), Toast.LENGTH_LONG).show();
					checkFirmHandler.removeCallbacks(checkFirmRunnable);
					check_time = 10;
				}
				else
				{
					checkFirmHandler.postDelayed(checkFirmRunnable, DELAY_TIME);
				}
			}

		}

	};

	/**
	 * Built on the thread that constructs the activity, which is the main thread, so button
	 * changes requested from onMsg run on the UI thread.
	 */
	Handler mHandlerDeviceInfo = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CONNECTED:

					update_fireware_btn.setEnabled(true);

					break;

				case DISCONNECT:
					update_fireware_btn.setEnabled(false);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Called through CallbackService after regIMsg. Id 256 carries a connection status: 11 enables
	 * the check button, 4 disables it, and other values are ignored.
	 */
	@Override
	public void onMsg(String did, int nMsgId, byte[] msgByte, int nLen, int nExtra)
	{

		if (nMsgId == 256)
		{
			MSG_CONNECT_STATUS statusMsg = new MSG_CONNECT_STATUS(msgByte);

			if (statusMsg.getConnectStatus() == 11)
			{

				Message msg = mHandlerDeviceInfo.obtainMessage();
				msg.what = CONNECTED;
				mHandlerDeviceInfo.sendMessage(msg);

			}
			else if (statusMsg.getConnectStatus() == 4)
			{
				Message msg = mHandlerDeviceInfo.obtainMessage();
				msg.what = DISCONNECT;
				mHandlerDeviceInfo.sendMessage(msg);

			}

		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		getDataFromOther();
		// With no camera for the index there is nothing to show, so the screen closes before any
		// view or callback is set up.
		if (m_curCamObj == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.deviceinfo);
		// From here onMsg gets connection updates until onDestroy unregisters.
		CallbackService.regIMsg(this);
		update_fireware_btn = (Button) findViewById(R.id.check_fireware_btn);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		// Device type 3 hides the linearLayout3 section.
		if (m_curCamObj.getM_nDeviceType() == 3)
		{
			linearLayout3.setVisibility(View.GONE);
		}
		else
		{
			linearLayout3.setVisibility(View.VISIBLE);
		}

		// Only a connected camera (status 11) with bUpgradeByApp 1 shows the button and starts the
		// login task. A camera that is not connected keeps the button disabled until onMsg reports
		// 11.
		if (m_curCamObj != null && m_curCamObj.getStatus() == 11)
		{
			if (m_curCamObj.getbUpgradeByApp() == 1)
			{
				update_fireware_btn.setVisibility(View.VISIBLE);

				updateAsyncTask = new UpdateAsyncTask();
				updateAsyncTask.execute();
			}
			else
			{
				update_fireware_btn.setVisibility(View.GONE);
			}
		}
		else
		{
			update_fireware_btn.setEnabled(false);
		}

		update_fireware_btn.setOnClickListener(new Button.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{

				// A fresh dialog is made on each click; the runnable dismisses it on success or
				// after the last failed try.
				checkFirmProgressDialog = new ProgressDialog(DeviceInfoActivity.this);
				checkFirmProgressDialog.setMessage(DeviceInfoActivity.this.getResources().getString(R.string.wait_time));
				checkFirmProgressDialog.show();
				if (checkFirmHandler == null)
				{
					// the query blocks up to 3 s a try: it runs on its own thread, not the UI's
					HandlerThread checkFirmThread = new HandlerThread("checkFirm");
					checkFirmThread.start();
					checkFirmHandler = new Handler(checkFirmThread.getLooper());
				}
				checkFirmHandler.post(checkFirmRunnable);
			}

		});

		device_cancel = (ImageButton) findViewById(R.id.device_cancel);
		device_cancel.setBackgroundColor(Color.TRANSPARENT);
		device_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Stops the login task and any pending retry before leaving. A query already
				// blocked in upg_sendReq still returns, and its isFinishing check then ends it.
				if (updateAsyncTask != null)
				{
					updateAsyncTask.cancel(true);
				}
				if (checkFirmHandler != null && checkFirmProgressDialog != null)
				{
					checkFirmHandler.removeCallbacks(checkFirmRunnable);
					checkFirmProgressDialog.dismiss();
				}
				DeviceInfoActivity.this.finish();

				// Sets the exit animation for the finish just requested.
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});

		firmText = (TextView) findViewById(R.id.firmTextVer);
		p2pverText = (TextView) findViewById(R.id.p2pTextVer);
		apiverText = (TextView) findViewById(R.id.apiTextVer);
		p2pverTimeText = (TextView) findViewById(R.id.p2pvertime);
		lanipaddress = (TextView) findViewById(R.id.lanipaddress);
		wanipaddress = (TextView) findViewById(R.id.wanipaddress);
		httpport = (TextView) findViewById(R.id.httpport);
		mac = (TextView) findViewById(R.id.mac);
		firmText.setText(m_curCamObj.getFWDdnsAppVer());
		p2pverText.setText(m_curCamObj.getP2pAppVer());
		apiverText.setText(m_curCamObj.getP2pAPIVer());
		p2pverTimeText.setText(m_curCamObj.getP2pAppBuildTime());
		lanipaddress.setText(m_curCamObj.getsLanIpAddress());
		wanipaddress.setText(m_curCamObj.getsWanIpAddress());
		// The port is appended to "" to make text, since setText with an int would be read as a
		// resource id.
		httpport.setText(m_curCamObj.getsHttpPort()+"");
        mac.setText(m_curCamObj.getsMacAddress());
		
		   

	}

	/**
	 * Logs in to the upgrade service, passing null and 0 as the address. It stores upg_serv_ip,
	 * upg_serv_port and status from the JSON reply, written on the background thread for
	 * checkFirmRunnable to read later.
	 */
	class UpdateAsyncTask extends AsyncTask
	{

		@Override
		protected Object doInBackground(Object... params)
		{
			strLoginRequest = String.format("{\"request\":\"login\", \"user\":\"app\", \"password\":\"app\",\"manu_id\":\"%s\", \"tool_version\":\"%s\"}",
			        vendor, tool_version);
			int nRet = SE_UpgApi.upg_sendReq(null, 0, strLoginRequest, responseByte, responseByte.length, 3000);
			String strJSONDate = "";
			if (nRet >= 0)
			{
				strJSONDate = SE_UpgApi.bytesToString(responseByte);
				try
				{
					JSONObject jsonObject = null;

					jsonObject = new JSONObject(strJSONDate);
					upg_serv_ip = jsonObject.getString("upg_serv_ip");
					upg_serv_port = jsonObject.getInt("upg_serv_port");
					upg_status = jsonObject.getInt("status");
					// The server fields are already stored when a negative status is reported with
					// its code, e.g. login_error "(-1)".
					if (upg_status < 0)
					{
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(getApplicationContext(), DeviceInfoActivity.this.getResources().getString(R.string.login_error) + "("
								        + upg_status + ")", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	/**
	 * Get the information who other page. e.g. currently camera index, camera
	 * name, did and so on...
	 */
	private void getDataFromOther()
	{
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		// Indexes of 100 and up fail the first test and fall to the battery list below; an index
		// past either list's size leaves m_curCamObj null.
		if (m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size() > m_curIndex)
		{
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}

		if (m_curIndex >= 100 && IpcamClientActivity.ms_batteryCamObjs.size() > m_curIndex - 100)
		{
			m_curCamObj = IpcamClientActivity.ms_batteryCamObjs.get(m_curIndex - 100);
		}

		// Copies the camera identity used later in the request strings.
		if (m_curCamObj != null)
		{
			cameraName = m_curCamObj.getName();
			strDID = m_curCamObj.getDid();
			vendor = m_curCamObj.getM_strVendor();
		    chSn = m_curCamObj.getChSn();
			fwSysVer = m_curCamObj.getFWDdnsAppVer();
			strUser = m_curCamObj.getUser();
			strPassword = m_curCamObj.getPwd();
			webVersion = m_curCamObj.getChFwddns_web_ver();	
			
		}

	}

	@Override
	protected void onDestroy()
	{
		// Stops callbacks first, then cancels the background work.
		CallbackService.unregIMsg(this);
		if (updateAsyncTask != null)
		{
			updateAsyncTask.cancel(true);
		}
		if (checkFirmHandler != null && checkFirmProgressDialog != null)
		{
			checkFirmHandler.removeCallbacks(checkFirmRunnable);
			checkFirmProgressDialog.dismiss();
			// Ends the checkFirm thread; this happens only when a click created it, since the
			// dialog and handler are set in the same click.
			checkFirmHandler.getLooper().quit();
		}
		super.onDestroy();
	}

}
