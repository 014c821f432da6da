/*
 * Runs the final wait of camera Wi-Fi setup: a countdown starts as soon as the screen is built,
 * and the camera counts as configured once its expected ID is reported. The ID can arrive from the
 * SEAT_API success callback (toastMsg) or from a repeating LAN search (onLANSearch). Both paths
 * post the ID and device type to toast_handler, so matching runs on the main thread. The first
 * match stops the countdown and search, and done() adds the camera to a shared list adapter and
 * the database, then opens MainActivity. If the countdown reaches zero first, a failure dialog
 * offers a retry or an exit.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.utils.ScreenObserverNew;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

public class CameraScanQRBeginConfigActivity extends BaseActivity implements
		SEAT_API.IConfigSuccess, IAVListener,CallbackService.ILANSearch,ScreenObserverNew.ScreenStateListener{
	
	public static final int REQUEST_FINE_LOCATION_CODE = 104;

	public static final int TOAST_MSG = 1;

	public static final int SNAPSHOT = 5;
	
	/**
	 * Length in milliseconds of one LAN search round before it is stopped and restarted; it is
	 * static and non-final, so a change applies to every instance.
	 */
	public static int SEARCH_USE_TIME = 5 * 1000;

	public ImageButton begin_config_back = null;
	public Handler handler = null;

	private SEAT_API m_objAudio = null;
	/**
	 * Out-parameter array: SEAT_Create writes the new instance handle into slot 0, which the
	 * callback setup and SEAT_Destroy then use.
	 */
	private int[] pAudioHandle = new int[1];
	private int mode = 0;
	public String strSSID = "";
	public String strPWD = "";

	public GifView gifView = null;

	/**
	 * Sentinel for "no option chosen"; done() turns 65535 into 1 before putting it in the result
	 * intent.
	 */
	private int option = 65535;

	private int CameraType = 1;
	public DataBaseHelper add_helper = null;
	public String strType = "";

	public CamObj objTmp = null;

	public TextView progressTxt = null;
	public TextView begin_config_msg = null;
	public AnimationDrawable animationDrawable = null;
	
	/**
	 * Message code used on updateListHandler to start the next search round.
	 */
	public int SEARCHRESULT_UPDATE_MSG = 6;
	public static final int DELAY_TIME = 800;// 0.8 second.
	public static final int TOTAL_TIME = 90;// countdown start value
	/**
	 * Remaining countdown ticks. Each tick is DELAY_TIME (800 ms), so the "S" label counts ticks
	 * rather than seconds: from 90, reaching 0 takes 89 delays, about 71.2 s.
	 */
	public int value = TOTAL_TIME;
	
	public String audioHZ;
	public String wifiConfig;
	public String devType;
	public boolean isStartMenu = false;
	public int deviceType;
	/**
	 * Counts matching ID reports; only the first one completes the setup, so duplicates from the
	 * two report paths cannot add the camera twice.
	 */
	private int confignRet = 0;
	
	public String strDID,strName,strUser,strPwd ;
	private ConfigFailDailog configFailDailog = null;
	
	public String deviceTypeVersion = "";
	
	public ScreenObserverNew screenObserverNew = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read before the views are built.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_scan_code_begin_cofig);
		
		findView();
		// Registers for screen events; onDestroy stops these updates.
		screenObserverNew = new ScreenObserverNew(this);
		screenObserverNew.requestScreenStateUpdate(this);

		// init SEAT_API
		m_objAudio = new SEAT_API();
		m_objAudio.SEAT_Init2(getPackageName(), Build.VERSION.SDK_INT);
		m_objAudio.SEAT_Init(2, 2);
		// 创建实例
		m_objAudio.SEAT_Create(pAudioHandle, 2, 1);
		m_objAudio.SEAT_GetSdkVer(null, 0);
		m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
		// Routes configuration-success callbacks to toastMsg on this activity.
		m_objAudio.setConfigSuccess(this);
		if(m_objAudio!=null) {
			m_objAudio.SEAT_SetCallbackConfigOK(1);
		}
	}
	
	public void getDataFromOther() {
		Intent intent = getIntent();
		strSSID = intent.getStringExtra("wifi_ssid");
		strPWD = intent.getStringExtra("wifi_pwd");
		strName = intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd = intent.getStringExtra("camera_pwd");
		strType = intent.getStringExtra("camera_type");
		mode = intent.getIntExtra("wifi_mode", 0);
		audioHZ = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		deviceTypeVersion = intent.getStringExtra("device_version_type");
		strDID = intent.getStringExtra("cameraid");
	}

	public void findView() {
		// Also registers this activity as the LAN search receiver; onDestroy clears the
		// registration so results stop reaching a destroyed activity.
		add_helper = DataBaseHelper.getInstance(this);
		CallbackService.setLANSearchInterface(this);
		begin_config_back = (ImageButton) findViewById(R.id.begin_config_back);
		begin_config_back.setBackgroundColor(Color.TRANSPARENT);
		// The back button stays disabled until the countdown fails.
		begin_config_back.setEnabled(false);
		begin_config_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gifView = (GifView) findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.wifi_config);
		progressTxt = (TextView) findViewById(R.id.left_second);
		begin_config_msg = (TextView) findViewById(R.id.begin_config_msg);
		
		handler = new Handler();
		// The first tick runs right away, so the label shows 89 first, not 90.
		handler.post(runnable);
	}

	/**
	 * Countdown tick, rescheduled every DELAY_TIME on the main thread until value hits zero or a
	 * match cancels it.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			value--;
			// Timeout: stop the animation and search, reset the counter, show the failure dialog
			// and enable the back button. The dialog is created once and reused.
			if (value == 0) {
				stopConfig();
				stopSearch();
				progressTxt.setVisibility(View.GONE);
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (gifView != null) {
					gifView.setPaused(true);
				}
				
				value = TOTAL_TIME;
				if(null == configFailDailog){
					configFailDailog = new ConfigFailDailog(CameraScanQRBeginConfigActivity.this);
				}

				// Showing a dialog on a finishing activity would fail, so it is skipped in that
				// case.
				if (!isFinishing()) {
					configFailDailog.setCanceledOnTouchOutside(false);
					configFailDailog.show();
					begin_config_back.setEnabled(true);
				}
				begin_config_msg.setVisibility(View.VISIBLE);
				begin_config_msg.setText(getResources().getString(
						R.string.config_fail_tip));
				
				handler.removeCallbacks(runnable);
				updateListHandler.removeCallbacks(updateThread);
			} else {
				gifView.setVisibility(View.VISIBLE);
				gifView.setMovieResource(R.raw.wifi_config);
				progressTxt.setVisibility(View.VISIBLE);
				
				
				// LAN searching begins once the count reaches 75: after 15 ticks, 14 delays of 800
				// ms, about 11.2 s. Until then, only the SEAT_API callback can report success.
				if (value == 75) {
					startSearch();
				}
				
				progressTxt.setText(value + " S");
				handler.postDelayed(runnable, DELAY_TIME);
			}
		}
	};
	

	/**
	 * Ends a search round and asks updateListHandler to start the next one, so searching repeats
	 * every SEARCH_USE_TIME until stopSearch removes the pending callback.
	 */
	Runnable updateThread = new Runnable() { 
	    public void run() { 
	    	CamObj.stopSearchInLAN();
	    	Message message = updateListHandler.obtainMessage();
	    	message.what = SEARCHRESULT_UPDATE_MSG;
	    	updateListHandler.sendMessage(message);
	    } 
	}; 

	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == SEARCHRESULT_UPDATE_MSG)
			{			
				startSearch();
			}
			
		}
	};
	
	/**
	 * Stops the current search and cancels the pending round restart; it is called on timeout, on
	 * success and in onDestroy.
	 */
	public void stopSearch() {
		CamObj.stopSearchInLAN();
		updateListHandler.removeCallbacks(updateThread);
	}
	
	private void startSearch() {
		(new Thread(new SearchThread())).start();
		updateListHandler.postDelayed(updateThread, SEARCH_USE_TIME);
	}

	private class SearchThread implements Runnable {

		@Override
		public void run() {
			CamObj.startSearchInLAN();
		}
	}
	
	public void stopConfig()
	{
		if(gifView != null)
			gifView.setPaused(true);

	}

	@Override
	public void updateFrameInfo(Object camObj, int width, int height) {

	}

	/**
	 * Camera messages: id 297 carries image bytes that are decoded and stored in the main list's
	 * entry for that ID. Id 256 only triggers a refresh.
	 */
	@Override
	public void updateMsg(Object camObj, int msgid, byte[] data, int len,
			int cameraReservedParam) {
		CamObj cam = (CamObj) camObj;
		if (msgid == 297) {
			Bitmap tmp = BitmapFactory.decodeByteArray(data, 0, len);
			// Undecodable data is dropped without a refresh.
			if (tmp == null)
				return;

			// The list is refreshed only when the adapter reports that the image was applied.
			if (IpcamClientActivity.listAdapter.UpdateCameraImage(cam.getDid(), tmp)) {
				MsgHandler.sendEmptyMessage(SNAPSHOT);
			}

		} else if (msgid == 256) {
			MsgHandler.sendEmptyMessage(SNAPSHOT);
		}
	}

	/**
	 * Moves the adapter refresh onto the thread that created this handler, since updateMsg may be
	 * called from elsewhere.
	 */
	private Handler MsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == SNAPSHOT) {
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void updateFrameTimestamp(Object camObj, long timestamp,
			long duration, int displayFrames) {

	}

	@Override
	public void updateBmpFrame(Object camObj, byte[] pFrame, Bitmap frame) {

	}

	@Override
	public void onLANSearch(byte[] data, int i) {

		// Parses the raw search reply, then forwards the reported DID and device type to
		// toast_handler, the same as toastMsg does.
		SEARCH_RESP tmp = new SEARCH_RESP(data);
		Message msg = new Message();
		msg.what = TOAST_MSG;
		msg.obj = tmp.getDID();
		msg.arg1 = tmp.getnDeviceType();
		toast_handler.sendMessage(msg);
	}
	
	/**
	 * Exact, case-sensitive match against the cameraid extra. If that extra was absent, strDID is
	 * null and nothing matches.
	 */
	public boolean CheckCameraInfo(String did)
	{
		if(did.equals(strDID))
			return true;
		return false;
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stopConfig();
		stopSearch();
		handler.removeCallbacks(runnable);
		CallbackService.setLANSearchInterface(null);
		if (m_objAudio != null) {
			m_objAudio.SEAT_Destroy(pAudioHandle);
			m_objAudio.SEAT_DeInit();
		}
		if(screenObserverNew != null){
			screenObserverNew.stopScreenStateUpdate();
		}
		super.onDestroy();
	}

	/**
	 * Completes setup for the first report whose ID matches the expected camera. deviceType is
	 * overwritten by every report, even non-matching ones, but done() runs in the same message, so
	 * it reads the matched value.
	 */
	Handler toast_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TOAST_MSG) {
				String toast_str = (String) msg.obj;
				deviceType = msg.arg1;
				if (toast_str == null)
					return;
				if(CheckCameraInfo(toast_str))
				{
					confignRet ++;
					if(confignRet > 1)
						return;
					// Every timer and search callback is cancelled before the success path runs,
					// so the timeout branch cannot fire later.
					stopSearch();
					handler.removeCallbacks(runnable);
					updateListHandler.removeCallbacks(updateThread);
					progressTxt.setVisibility(View.GONE);
					if (gifView != null) {
						gifView.setPaused(true);
					}
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					showToast(
							toast_str
									+ " "
									+ getResources().getString(
											R.string.config_success));
					begin_config_msg.setText(getResources().getString(
							R.string.config_success_tip));
										
					done();
				}
			}
		}
	};
	
	
	/**
	 * Back is routed through the back button's click handler, which finishes the activity.
	 * Returning true keeps the default back handling from running as well.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			begin_config_back.performClick();
			break;
		default:
			if(isStartMenu && keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void toastMsg(String did, int deviceType) {
		Message msg = new Message();
		msg.what = TOAST_MSG;
		msg.obj = did;
		msg.arg1 = deviceType;
		toast_handler.sendMessage(msg);

	}
	
	
	
	/**
	 * Builds the MainActivity intent first and then reads the camera fields back from it, so the
	 * adapter and the database get the same values.
	 */
	private void done() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("object.ipcam.client.camerainforeceiver");
		// Before this point, option is always still 65535, so the intent carries 1.
		if (option == 65535)
			option = 1;

		intent.putExtra("camera_option", option);
		intent.putExtra("camera_name", strName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_user", strUser);
		intent.putExtra("camera_pwd", strPwd);
		intent.putExtra("camera_type", CameraType);

		// device type 3 is a battery camera
		if(deviceType != 3)
		{
			// AddCamera returns null when it does not add the camera; the double_did_show message
			// is shown for that case and nothing is saved.
			objTmp = IpcamClientActivity.listAdapter
					.AddCamera(-1L,
							intent.getStringExtra("camera_name"),
							intent.getStringExtra("cameraid"),
							intent.getStringExtra("camera_user"),
							intent.getStringExtra("camera_pwd"),
							deviceType,
							intent.getIntExtra("camera_type", 1),
							"0",
							0, 
							1,
							   255, 0,
							 	1 + ""); 
		
			if (objTmp !=null) {	
				showToast(R.string.add_success);
				// Order matters: the listener is registered, the database row is created, its id
				// is stored on the object, and only then does the connection start.
				objTmp.regAVListener(this);
			 //添加进入数据库
				long dbid = addCamera2db(intent.getStringExtra("camera_name"),
						intent.getStringExtra("cameraid"),
						intent.getStringExtra("camera_user"),
						intent.getStringExtra("camera_pwd"),
						deviceType,
						intent.getIntExtra("camera_type", 1),
						"0",
						1,
						255, 0,
					 	1 + ""); 
				objTmp.setDBId(dbid);
				objTmp.connectDev();  
				
	 			IpcamClientActivity.listAdapter.notifyDataSetChanged();
                // The alarm list is refreshed only if its adapter exists.
                if(AlarmActivity.listAdapter!=null) {
                    AlarmActivity.listAdapter.notifyDataSetChanged();
                }

			}else{
				showToast(R.string.double_did_show);
			}
		}
		else
		{
			// Battery cameras go to a separate adapter. Its list view height is recomputed because
			// the list height is set from its children.
			objTmp = IpcamClientActivity.batteryCameraListAdapter
					.AddCamera(-1L,
							intent.getStringExtra("camera_name"),
							intent.getStringExtra("cameraid"),
							intent.getStringExtra("camera_user"),
							intent.getStringExtra("camera_pwd"),
							deviceType,
							intent.getIntExtra("camera_type", 1),
							"0",
							0, 
							1,
							   255, 0,
							 	1 + ""); 
		
			if (objTmp !=null) {	
				showToast(R.string.add_success);
				objTmp.regAVListener(this);
			 //添加进入数据库
				long dbid = addCamera2db(intent.getStringExtra("camera_name"),
						intent.getStringExtra("cameraid"),
						intent.getStringExtra("camera_user"),
						intent.getStringExtra("camera_pwd"),
						deviceType,
						intent.getIntExtra("camera_type", 1),
						"0",
						1,
						255, 0,
					 	1 + ""); 
				objTmp.setDBId(dbid);
				objTmp.connectDev();  
				
				IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter,IpcamClientActivity.batteryCameraListView);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
			}else{
				showToast(R.string.double_did_show);
			}
		}		
		// MainActivity is started even when adding failed.
		startActivity(intent);
	}
	
	
	/**
	 * Thin wrapper over the database helper that returns the new row id, which done() attaches to
	 * the camera object.
	 */
	public long addCamera2db(String name, String camera_id,String user, String pwd,int devicetype, int channel,
			String pushFunc, int brand,int videoReso, int test,String alarmFlag) {
		return add_helper.createCamera(name, camera_id, user, pwd, devicetype, channel,  pushFunc, brand, videoReso, test,alarmFlag);
	}
	
	/**
	 * Failure dialog shown on timeout, with a retry choice and an exit choice.
	 */
	class ConfigFailDailog extends Dialog {

		public ConfigFailDailog(Context context) {
			super(context);
		}
		
		public ConfigFailDailog(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.camera_scan_code_config_fail_dialog);
			Button wireless_config_again_btn = (Button) findViewById(R.id.wireless_config_again_btn);
			Button exit_btn = (Button) findViewById(R.id.exit_btn);

			wireless_config_again_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// A retry needs fine location permission. Without it, the permission is
					// requested with code 104 and the dialog stays open;
					// onRequestPermissionsResult handles the answer.
					if (ContextCompat.checkSelfPermission(CameraScanQRBeginConfigActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						PermissionGen.needPermission(CameraScanQRBeginConfigActivity.this, REQUEST_FINE_LOCATION_CODE,new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
					} else {
						Intent scanIntent = new Intent(getContext(), GuideWiFiInformationActivity.class);
						// Dialog has no getIntent, so this copies the activity's own extras (SSID,
						// password, camera data) into the new setup screen.
						scanIntent.putExtras(getIntent());
						startActivity(scanIntent);
						dismiss();
					}
				}
			});

			exit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					Intent scanIntent = new Intent(getContext(), MainActivity.class);
					startActivity(scanIntent);
				}
			});

		}
	}
	
	/**
	 * While the screen is still locked, only onScreenOn runs. Once unlocked, a visible failure
	 * dialog is dismissed and shown again, then both screen hooks are called. Both hooks are empty
	 * here.
	 */
	@Override
	public void onUserPresent() {
		if(ScreenObserverNew.isScreenLocked(this)){
			onScreenOn();
		}else{
			if(configFailDailog!=null&&configFailDailog.isShowing()){
				configFailDailog.dismiss();
				configFailDailog.show();
			}
			onScreenOff();
			onScreenOn();
		}
	}
	
	@Override
	public void onScreenOff() {
		
	}

	@Override
	public void onScreenOn() {
		
	}
	
	/**
	 * For code 104: if location is still denied and no rationale should be shown, the system will
	 * not prompt again, so a dialog offers to open the app's settings page. The right button then
	 * opens that page and requests the permission again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_FINE_LOCATION_CODE:
				
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					NewOrderDialog.show(this, getResources().getString(R.string.user_dialog_title), getResources().getString(R.string.must_open_location_permission),getResources().getString(R.string.str_cancel),getResources().getString(R.string.str_ok),new OnDialogBtnClickListener() {
						@Override
						public void onLeftClick() {
							NewOrderDialog.dismiss();
						}
						
						@Override
						public void onRightClick() {
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
							PermissionGen.needPermission(CameraScanQRBeginConfigActivity.this, REQUEST_FINE_LOCATION_CODE,new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
							NewOrderDialog.dismiss();
						}
					});
				}
				// The super call runs for code 104 whatever the result is.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			default:
				break;
		}
	}
	
}
