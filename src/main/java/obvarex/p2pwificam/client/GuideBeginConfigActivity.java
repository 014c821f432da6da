/*
 * Runs the sound-wave and smartlink Wi-Fi setup screen for a new camera, then waits for that
 * camera to appear on the LAN. onCreate reads the Wi-Fi and camera details from the launching
 * intent, sets up a SEAT_API audio handle and starts a ThreadAnim that sends the SSID and
 * password. A countdown runnable on the main handler drives the screen: it starts a repeating LAN
 * search at 75 and declares failure at 0. LAN search replies and SEAT_API success callbacks both
 * become TOAST_MSG messages for toast_handler, which accepts only the expected DID and on the
 * first match stops all work and calls done() to register and store the camera.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.utils.ScreenObserverNew;

import java.io.FileWriter;
import java.io.IOException;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

/**
 * Acts as listener for the audio SDK, the AV callbacks of the camera it adds, LAN search replies
 * and screen state; the discovery callbacks only post messages, and the views are changed in
 * toast_handler.
 */
public class GuideBeginConfigActivity extends BaseActivity implements
		SEAT_API.IConfigSuccess, IAVListener, CallbackService.ILANSearch, ScreenObserverNew.ScreenStateListener {
	
	public ImageButton begin_config_back = null;
	
	public Handler handler = null;
	private ThreadAnim m_threadAnim = null;
	private SEAT_API m_objAudio = null;
	/**
	 * Single-element out parameter: SEAT_Create stores the new audio handle in pAudioHandle[0],
	 * and every later SEAT_* call on that handle reads it from there.
	 */
	private int[] pAudioHandle = new int[1];
	public static final int DELAY_TIME = 800;
	/**
	 * Message code that ThreadAnim sends to disableHandler after its sending rounds to enable the
	 * back button.
	 */
	public static final int UPDATE_ENABLE = 10;
	private AudioManager audioManager = null;
	private int curVolum, maxVolum;
	/**
	 * Wi-Fi mode from the intent (default 0), passed unchanged to both SEAT_WriteSSIDWiFi
	 * variants.
	 */
	private int mode = 0;
	
	public String strSSID = "",strPWD = "";
	public GifView gifView = null;
	/**
	 * 0xffff means no option was chosen; done() replaces it with 1 before putting it in the result
	 * intent.
	 */
	private int option = 0xffff;
	private int CameraType = 1;
	public DataBaseHelper add_helper = null;
	
	public String audioHZ,wifiConfig,devType;
	
	public String strName,strDID,strUser,strPwd,strType;
	public CamObj objTmp = null;
	int deviceType;
	
	public TextView progressTxt = null,begin_config_msg = null;
	public AnimationDrawable animationDrawable = null;
	
	/* *****************update the result of the search we have found**************** */
	public int SEARCHRESULT_UPDATE_MSG = 6;

	/**
	 * Countdown start. The first tick runs at once and every later one after DELAY_TIME (800 ms),
	 * so value goes from 89 to 0 in 89 delays, about 71.2 seconds.
	 */
	public static final int TOTAL_TIME = 90;
	public int value = TOTAL_TIME;
	public boolean isStartMenu = false;
	public static final int TOAST_MSG = 1;
	/**
	 * Counts DID matches in toast_handler so only the first match completes the setup; later
	 * matches from the search or the SDK callback return early.
	 */
	private int confignRet = 0;
	
	public MyWaveView myWaveView = null,myWaveView2 = null;
	public MyWaveView2 myWaveView1 = null;
	public static final String SHARE_ADMIN_NAME = "share_admin";
	public AnimatorSet doutProgressAnimatorSet = null;
	private ConfigFailDailog configFailDailog = null;
	public FrameLayout guide_begin_framelayout = null;
	private DonutProgress donutProgress;
	/**
	 * Length in ms of each LAN search window before updateThread stops the search and restarts it.
	 */
	public static int SEARCH_USE_TIME = 5000;

	public String deviceTypeVersion = "";
	
	public static final int REQUEST_FINE_LOCATION_CODE = 104;
	private ScreenObserverNew screenObserverNew = null;
	
	public boolean isscreenoff = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before startAnim, because ThreadAnim reads strSSID, strPWD, strDID and audioHZ.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_begin_config);
		findView();
		screenObserverNew = new ScreenObserverNew(this);
		screenObserverNew.requestScreenStateUpdate(GuideBeginConfigActivity.this);
		/* ******************Adjust the volume occupation amount*************** */
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Lowers the music stream one step and records the result as curVolum; startAnim and
		// stopAnim both reset the stream to that level.
		maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		curVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		/* ****************************************************** */

		m_objAudio = new SEAT_API();
		// SDK setup order: global init with the package name and API level, then instance init,
		// then SEAT_Create fills pAudioHandle[0], which the callback registration and all sending
		// calls use.
		SEAT_API.SEAT_Init2(this.getPackageName(), Build.VERSION.SDK_INT);
		m_objAudio.SEAT_Init(1, 2);
		m_objAudio.SEAT_Create(pAudioHandle, 2, 1);
		SEAT_API.SEAT_GetSdkVer(null, 0);
		m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
		m_objAudio.setConfigSuccess(this);
		if(m_objAudio != null)
			m_objAudio.SEAT_SetCallbackConfigOK(1);
		// stopAnim clears any earlier ThreadAnim first, because startAnim creates a thread only
		// while m_threadAnim is null.
		stopAnim();
		startAnim();// Sound playing thread triggers
	}
	/**
	 * Copies the setup values from the launching intent; absent string extras stay null, and
	 * ThreadAnim calls getBytes on wifi_ssid and wifi_pwd, and CheckCameraInfo calls trim on
	 * cameraid.
	 */
	public void getDataFromOther(){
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
	/**
	 * Besides binding views, this opens the database helper, registers the activity for LAN search
	 * replies and posts the first countdown tick, so the countdown is already running before the
	 * audio thread starts.
	 */
	public void findView(){
		add_helper =  DataBaseHelper.getInstance(GuideBeginConfigActivity.this);
		CallbackService.setLANSearchInterface(GuideBeginConfigActivity.this);
		guide_begin_framelayout = (FrameLayout)findViewById(R.id.guide_begin_framelayout);
		
		donutProgress = (DonutProgress)findViewById(R.id.donut_progress);
		doutProgressAnimatorSet = (AnimatorSet)AnimatorInflater.loadAnimator(GuideBeginConfigActivity.this, R.animator.progress_anim);
		doutProgressAnimatorSet.setInterpolator(new DecelerateInterpolator());
		doutProgressAnimatorSet.setTarget(donutProgress);
		doutProgressAnimatorSet.start();

		myWaveView = (MyWaveView)findViewById(R.id.wave);
		myWaveView.setWaveHeight(170);
		myWaveView.setWaveSpeed(5);

        myWaveView2 = (MyWaveView)findViewById(R.id.wave2);
        myWaveView2.setWaveHeight(80);
        myWaveView2.setWaveSpeed(10);
        
        myWaveView1 = (MyWaveView2)findViewById(R.id.wave1);
        myWaveView1.startAnimation();
		
		begin_config_back = (ImageButton)findViewById(R.id.begin_config_back);
		begin_config_back.setBackgroundColor(Color.TRANSPARENT);
		// Back stays disabled until ThreadAnim's UPDATE_ENABLE message reaches disableHandler.
		begin_config_back.setEnabled(false);
		begin_config_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		gifView = (GifView)findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.wifi_config);
	
		progressTxt = (TextView)findViewById(R.id.left_second);
		begin_config_msg = (TextView)findViewById(R.id.begin_config_msg);
		
		handler = new Handler();
		// The first tick runs without delay; each tick then reposts itself.
		handler.post(runnable);
	}
	/**
	 * Stops the SDK search and drops any pending restart, which ends the repeating search cycle.
	 */
	public void stopSearch(){
		CamObj.stopSearchInLAN();
		updateListHandler.removeCallbacks(updateThread);
	}
	/**
	 * Searches on a worker thread and schedules updateThread after SEARCH_USE_TIME; updateThread's
	 * message calls startSearch again, so searching repeats in 5 s windows until stopSearch runs.
	 */
	private void startSearch(){

		new Thread(new SearchThread()).start();
		updateListHandler.postDelayed(updateThread, SEARCH_USE_TIME);
	}
	private class SearchThread implements Runnable{

		public void run() {
			
			CamObj.startSearchInLAN();
		}
	}
	Runnable runnable = new Runnable(){
		public void run(){
			// value is decremented before any check, so the immediate first run shows 89.
			value--;
			// Timeout: stop both transmissions and the search, show the failure dialog and reset
			// value to 90; returning without reposting ends the countdown.
			if(value == 0){
				if(m_objAudio != null)
					m_objAudio.SEAT_SmartlinkStop();
				stopConfig();
				stopSearch();
				progressTxt.setVisibility(View.GONE);
				if(animationDrawable != null){
					animationDrawable.stop();
				}
				if (gifView != null) 
					gifView.setPaused(true);
				doutProgressAnimatorSet.cancel();
				value = TOTAL_TIME;
				if(configFailDailog == null){
					configFailDailog = new ConfigFailDailog(GuideBeginConfigActivity.this);
				}
				// The dialog is skipped while the activity is finishing, since it has no live
				// window to attach to then.
				if(!GuideBeginConfigActivity.this.isFinishing()){
					configFailDailog.setCanceledOnTouchOutside(false);
					configFailDailog.show();
				}
				
				begin_config_msg.setVisibility(View.VISIBLE);
				begin_config_msg.setText(getResources().getString(R.string.config_fail_tip));
				handler.removeCallbacks(runnable);
				updateListHandler.removeCallbacks(updateThread);
				return;
			}
		
			// Value 75 is reached at tick 14, about 11.2 s after start, and the LAN search begins
			// there.
			if(value == 75){
				startSearch();
			}
		
			// At 52 (tick 37, about 29.6 s) the wave and donut animation gives way to the gif and
			// the seconds counter.
			if(value == 52){
				guide_begin_framelayout.setVisibility(View.GONE);
				myWaveView.setVisibility(View.GONE);
				myWaveView1.setVisibility(View.GONE);
				myWaveView2.setVisibility(View.GONE);
				donutProgress.setVisibility(View.GONE);
				doutProgressAnimatorSet.cancel();
				gifView.setVisibility(View.VISIBLE);
				gifView.setMovieResource(R.raw.wifi_config);
				progressTxt.setVisibility(View.VISIBLE);
			}
			
			progressTxt.setText(value + " S");
				handler.postDelayed(GuideBeginConfigActivity.this.runnable, DELAY_TIME);
		}
	};
	/**
	 * Created on the main thread, so ThreadAnim enables the back button through this handler
	 * instead of touching the view from its own thread.
	 */
	public Handler disableHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what == UPDATE_ENABLE){
				isStartMenu = true;
				begin_config_back.setEnabled(true);
			}
		}
	};
	/**
	 * Ends the current search window and asks updateListHandler to open the next one.
	 */
	Runnable updateThread = new Runnable()
	{  
		public void run(){
			CamObj.stopSearchInLAN();
			Message m = updateListHandler.obtainMessage();
			m.what = SEARCHRESULT_UPDATE_MSG;
			updateListHandler.sendMessage(m);
			
		}
	};
	
	Handler updateListHandler = new Handler(){ @Override
		public void handleMessage(Message msg) { 
			if(msg.what == SEARCHRESULT_UPDATE_MSG){
				startSearch();
			}
		}
	};
	
	/**
	 * stopAnim joins the sound thread, so this returns only after ThreadAnim has left its current
	 * round.
	 */
	public void stopConfig(){
		if (gifView != null) 
			gifView.setPaused(true);
		stopAnim();
	}
	
	/**
	 * Sends the credentials once by smartlink and then as sound. For audioHZ "2" or "3" it runs
	 * four WriteSSIDWiFi rounds; otherwise two WriteSSIDWiFi2 rounds that also carry the DID, then
	 * two WriteSSIDWiFi rounds. Each round ends with a 2 s pause.
	 */
	class ThreadAnim extends Thread {
		@Override
		public void run() {
			m_objAudio.SEAT_SmartlinkStart(0);
			// Custom smartlink payload; with strDID "ABC" it is "did=ABC;".
			String strCustom = "did=" + strDID + ";";
			m_objAudio.SEAT_SmartlinkSend(strSSID.getBytes(), strSSID.getBytes().length, strPWD.getBytes(), strPWD.getBytes().length, strCustom.getBytes(), strCustom.length());
			// With audioHZ null no sound rounds run and this thread never enables the back button.
			if(audioHZ != null){
				if(audioHZ.equals("2") || audioHZ.equals("3")){
					// The interrupt flag is checked before each round, so stopAnim ends the
					// sending at the next round boundary.
					for(int i = 0; i < 4 && !isInterrupted(); i++)
					{
						m_objAudio.SEAT_Start(pAudioHandle[0]);
						m_objAudio.SEAT_WriteSSIDWiFi(pAudioHandle[0],0,strSSID.getBytes(), strSSID.getBytes().length, strPWD.getBytes(), strPWD.getBytes().length,mode, null);
						m_objAudio.SEAT_Stop(pAudioHandle[0]);
						// Catching InterruptedException clears the flag; setting it again is what
						// lets the loop condition see the stop request.
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							interrupt(); // stopAnim: ends the sending
						}
					}
				}else{
					for(int i = 0; i < 2 && !isInterrupted(); i++){
						m_objAudio.SEAT_Start(pAudioHandle[0]);
						m_objAudio.SEAT_WriteSSIDWiFi2(pAudioHandle[0],1, strSSID.getBytes(), strSSID.getBytes().length, strPWD.getBytes(), strPWD.getBytes().length,mode, null, strDID.getBytes(), strDID.length());
						m_objAudio.SEAT_Stop(pAudioHandle[0]);
						
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							interrupt(); // stopAnim: ends the sending
						}
					}
					
					for(int i = 0; i < 2 && !isInterrupted(); i++){
						m_objAudio.SEAT_Start(pAudioHandle[0]);
						m_objAudio.SEAT_WriteSSIDWiFi(pAudioHandle[0],0,strSSID.getBytes(), strSSID.getBytes().length, strPWD.getBytes(), strPWD.getBytes().length,mode, null);
						m_objAudio.SEAT_Stop(pAudioHandle[0]);
						
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							interrupt(); // stopAnim: ends the sending
						}
					}
					
				}

			
				// Sent even when an interrupt cut the rounds short, so the back button is enabled
				// in both cases.
				Message message = new Message();
				message.what = UPDATE_ENABLE;
				disableHandler.sendMessage(message);

				
				super.run();
			}
		}
	}

	void startAnim() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);
		if (m_threadAnim == null) {
			m_threadAnim = new ThreadAnim();
			m_threadAnim.start();
		}
	}

	/**
	 * Restores the recorded volume, then interrupts and joins the thread so no sending is in
	 * progress when callers go on to stop or destroy the audio handle; with no thread only the
	 * volume is reset.
	 */
	void stopAnim() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);
		if (m_threadAnim == null)
			return;
		if (m_threadAnim.isAlive()) {
			m_threadAnim.interrupt();
			try {
				m_threadAnim.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		m_threadAnim = null;
	}
	/**
	 * Refreshes the main camera list when a SNAPSHOT message arrives.
	 */
	private Handler MsgHandler = new Handler() {// Define MSGHandler
		public void handleMessage(Message msg) {
			if(msg.what == SNAPSHOT)
				IpcamClientActivity.listAdapter.notifyDataSetChanged(); //Refresh the interface
		}
	};
	@Override
	public void updateMsg(Object camObj, int msgType, byte[] data,
			int len, int extra) {
		
		CamObj cam = (CamObj)camObj;
		if(msgType == 256){
			MsgHandler.sendEmptyMessage(SNAPSHOT);
		}
		else if(msgType == 297){
			Bitmap newBmp = BitmapFactory.decodeByteArray(
					data, 0, len);
			// Bytes that BitmapFactory cannot decode are ignored.
			if(newBmp == null )
				return;
			
			if(IpcamClientActivity.listAdapter.UpdateCameraImage(cam.getDid(), newBmp)){
				MsgHandler.sendEmptyMessage(SNAPSHOT);
			}
		}
	}
	/**
	 * Compares after trimming, so "ABC " matches "ABC"; a null did would throw here, which is why
	 * toast_handler returns on null first.
	 */
	public boolean CheckCameraInfo(String did) {
		if(!did.trim().equals(strDID.trim()))
			return false;
		else
			return true;
	}
	@Override
	protected void onStop(){
		System.out.println("GuideBeginActivity onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		System.out.println("GuideBeginActivity onDestroy");
		// Teardown order: the sound thread is joined through stopConfig before the SEAT handle is
		// force-stopped, destroyed and the SDK deinitialised, and the LAN callback is cleared so
		// later search replies don't reach this activity.
		if(m_objAudio != null ){
			stopConfig();
			stopSearch();
			handler.removeCallbacks(runnable);
			CallbackService.setLANSearchInterface(null);
			doutProgressAnimatorSet.cancel();
			if(m_objAudio != null){
				m_objAudio.SEAT_SmartlinkStop();
				m_objAudio.SEAT_ForceStop(pAudioHandle[0]);
				m_objAudio.SEAT_Destroy(pAudioHandle);
				m_objAudio.SEAT_DeInit();
			}
		}
		if(screenObserverNew != null){
			screenObserverNew.stopScreenStateUpdate();
		}
		super.onDestroy();
	}

	/* ***********************Get key keys , adjust the volume accordingly******************************** */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys are consumed and applied to the music stream whose level startAnim and
		// stopAnim manage; Back is routed through the back button's click handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
			
		case KeyEvent.KEYCODE_BACK:
			begin_config_back.performClick();
			return true;
		}
		if(isStartMenu && keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void updateFrameInfo(Object camObj, int width, int height) {
	}

	@Override
	public void updateFrameTimestamp(Object camObj, long timestamp, long timeDuration,
			int displayFrames) {
		
	}
	/**
	 * Shared entry point for both discovery paths. arg1 is stored in deviceType before the DID
	 * check, so done() uses the type from the matching message.
	 */
	Handler toast_handler = new Handler(){
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			if(msg.what == TOAST_MSG ){
				String returnDID = (String)msg.obj;
				deviceType = msg.arg1;
				System.out.println("GuideBeginConfig returnDID:" + returnDID + ",deviceType=" + deviceType);
				if(returnDID == null) return;
				if(CheckCameraInfo(returnDID)){
					confignRet++;
					System.out.println("GuideBeginConfig confignRet=" + confignRet);
					if(confignRet > 1)
						return;
					// Every timer and transmission is stopped before done(), so the countdown
					// can't later show the failure dialog.
					stopSearch();
					stopConfig();
					handler.removeCallbacks(runnable);
					updateListHandler.removeCallbacks(updateThread);
					doutProgressAnimatorSet.cancel();
					progressTxt.setVisibility(View.GONE);
					if (gifView != null) 
						gifView.setPaused(true);
					if(animationDrawable != null){
						animationDrawable.stop();
					}
					begin_config_msg.setText(getResources().getString(R.string.config_success_tip));
					done();
				}
			}
		}
	};
	@Override
	public void toastMsg(String did, int devicetype) {
		System.out.println("GuideBeginConfig toastMsg did=" + did + ",type=" + devicetype);
		Message message = new Message();
   		message.what = TOAST_MSG;
   		message.obj = did;
   		message.arg1 = devicetype;
		toast_handler.sendMessage(message);
	}
	
	@Override
	public void onLANSearch(byte[] data, int len) {
		SEARCH_RESP respnod = new SEARCH_RESP(data);
		System.out.println("GuideBeginConfig searchDID:" + respnod.getDID() + ",productType=" + respnod.getnDeviceType());
		Message message = new Message();
   		message.what = TOAST_MSG;
   		message.obj = respnod.getDID();
   		message.arg1 = respnod.getnDeviceType();
		toast_handler.sendMessage(message);
	}
	/**
	 * Registers the configured camera. Type 3 goes into the battery list and, if AddCamera returns
	 * a camera, on to AddBSAfterPairActivity. Every other type goes into the main list, and
	 * MainActivity opens with the camera details whether or not AddCamera returned one. A null
	 * from AddCamera shows the double_did_show toast and stores nothing.
	 */
	private void done() {
		Intent intent = new Intent(GuideBeginConfigActivity.this,
				MainActivity.class);
		intent.setAction("object.ipcam.client.camerainforeceiver");
		if (0xffff == option) {
			option = 1;
		}
		intent.putExtra("camera_option", option);
		intent.putExtra("camera_name", strName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_user", strUser);
		intent.putExtra("camera_pwd", strPwd);
		intent.putExtra("camera_type", CameraType);
		// device type 3 is added to the battery camera list
		if(deviceType != 3){
			// When AddCamera returns a camera, it is saved to the database, its row id attached,
			// this activity registered for its AV messages and a connection started.
			objTmp = IpcamClientActivity.listAdapter.AddCamera(-1L,strName, strDID, strUser, strPwd, deviceType, 1, "0",0,1,255,0, ""+1);
			if(objTmp != null){
				showToast(R.string.add_success);
				objTmp.regAVListener(GuideBeginConfigActivity.this);
				long lID = addCamera2db(strName, strDID, strUser, strPwd, deviceType, 1, "0", 1, 255, 0, ""+1);
				objTmp.setDBId(lID);
				objTmp.connectDev();
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
				if(AlarmActivity.listAdapter != null)
					AlarmActivity.listAdapter.notifyDataSetChanged();
			}else{
				showToast(R.string.double_did_show);
			}
			startActivity(intent);
		}else{
			objTmp = IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1L,strName, strDID, strUser, strPwd, deviceType, 1, "0",0,1,255,0, ""+1);
			if(objTmp != null){
				showToast(R.string.add_success);
				objTmp.regAVListener(GuideBeginConfigActivity.this);
				long lID = addCamera2db(strName, strDID, strUser, strPwd, deviceType, 1, "0", 1, 255, 0, ""+1);
				objTmp.setDBId(lID);
				objTmp.connectDev();
				IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter,IpcamClientActivity.batteryCameraListView);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
				Intent newAddBSIntent = new Intent(this, AddBSAfterPairActivity.class);
				startActivity(newAddBSIntent);
			}else{
				showToast(R.string.double_did_show);
				startActivity(intent);
			}
		}
		// The user name is saved under strDID + "adminName", e.g. "ABCadminName", whichever branch
		// ran above.
		SharedPreferences preferences = GuideBeginConfigActivity.this.getSharedPreferences(SHARE_ADMIN_NAME, MODE_APPEND);
		SharedPreferences.Editor editor  = preferences.edit();
		editor.putString(strDID + "adminName", strUser);
		editor.commit();
		
	}
	
	public static final int SNAPSHOT = 5;
	public static String filecontent = "";
	public static String filename="";
	
	/**
	 * Appends cont to fileName in the external storage root when storage is mounted; otherwise it
	 * still calls saveToSDCard, with a fixed text. Exceptions are printed, not thrown.
	 */
	public static void  createSDCardXML(String fileName,String cont) {
		  if(Environment.getExternalStorageState().equals(
				  Environment.MEDIA_MOUNTED)){
			  try{
				  saveToSDCard(fileName,cont);
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
		  else{ //Sdcard card does not exist
			  try{
				  saveToSDCard(fileName,"sdcard is not exist!"); 
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
	 }
	 /**
	  * FileWriter opens in append mode, so repeated calls add to the file; IOExceptions are caught
	  * and printed.
	  */
	 public static void saveToSDCard(String filename, String content)
			throws  Exception
	    {
	        try
	        {	
	        	FileWriter fileWriter = new FileWriter(Environment.getExternalStorageDirectory()+"/"+filename,true);
	        	fileWriter.write(content);
	        	fileWriter.close();	      

	        }
	        catch (IOException e)
	        {
	        	e.printStackTrace();
	        }
	    } 
	/**
	 * Returns the id from DataBaseHelper.createCamera, which done() attaches to the CamObj with
	 * setDBId.
	 */
	public long addCamera2db(String strName, String strDID, String strUser,
			String strPwd, int deviceType, int channel,String strPushFunc,int brand,int videoReso, int test,String strAlarmFlag) {
		return add_helper.createCamera(strName, strDID, strUser, strPwd, deviceType, channel, strPushFunc, brand,videoReso, test,strAlarmFlag);
	}
	@Override
	public void onScreenOn() {
		System.out.println("GuideBeginConfigActivity onScreenOn");
	}
	@Override
	public void onScreenOff() {
		System.out.println("GuideBeginConfigActivity onScreenOff");
	}
	
	@Override
	public void onUserPresent() {
		// When the screen is unlocked and the failure dialog is showing, it is dismissed and shown
		// again; the screen callbacks themselves only log.
		if(ScreenObserverNew.isScreenLocked(this)){
			onScreenOn();
		}else{
			if(configFailDailog != null ){
				if(configFailDailog.isShowing()){
					configFailDailog.dismiss();
					configFailDailog.show();
				}
			}
			onScreenOff();
			onScreenOn();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// When location is still denied and no rationale may be shown, a dialog offers the app's
		// settings page and asks again through PermissionGen; requestCode is not checked.
		if(ContextCompat.checkSelfPermission(GuideBeginConfigActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(GuideBeginConfigActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.must_open_location_permission));
			builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri packageURI = Uri.parse("package:"+ getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
					PermissionGen.needPermission(GuideBeginConfigActivity.this, REQUEST_FINE_LOCATION_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
				}
			});
			builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void updateBmpFrame(Object camObj, byte[] byteData, Bitmap bmFrame) {
		
	}
	/**
	 * Failure dialog shown at timeout: retry needs location permission and then reopens
	 * GuideWiFiInformationActivity, while exit returns to MainActivity.
	 */
	class ConfigFailDailog extends Dialog {
		public ConfigFailDailog(Context context) {
			super(context);
		}
		public ConfigFailDailog(Context context, int theme){
			super(context, theme);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.config_fail_dialog);
			Button wireless_config_again_btn = (Button) findViewById(R.id.wireless_config_again_btn);
			Button exit_btn = (Button) findViewById(R.id.exit_btn);
			TextView scan_code_add_camera_txt = (TextView) findViewById(R.id.scan_code_add_camera_txt);
			wireless_config_again_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					/** Needs the location permission before configuring again **/
					if(ContextCompat.checkSelfPermission(GuideBeginConfigActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
						PermissionGen.needPermission(GuideBeginConfigActivity.this, REQUEST_FINE_LOCATION_CODE, Manifest.permission.ACCESS_FINE_LOCATION);
					}else{
						Intent intent = new Intent(getContext(),
								GuideWiFiInformationActivity.class);
						// Dialog has no getIntent, so this is the activity's intent, and the
						// original Wi-Fi and camera extras are passed on.
						intent.putExtras(getIntent());
						startActivity(intent);
						dismiss();
					}
				}
			});
			
			exit_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					dismiss();
					Intent intent = new Intent(getContext(),
							MainActivity.class);
					startActivity(intent);
				}
			});
		}
	}
}
