/*
 * Runs a sound-based Wi-Fi setup for one camera and waits for that camera to appear on the LAN.
 * onCreate sets up a SEAT_API audio handle and starts ThreadAnim, which plays the SSID and
 * password as sound. A main-thread countdown runnable ticks from 120 and, part way through, starts
 * a LAN search that repeats every SEARCH_USE_TIME ms. Search hits from onLANSearch or toastMsg all
 * go through toast_handler. The first hit whose DID equals strDID stops the sound, countdown and
 * search, then calls done to save the camera. If the countdown reaches zero first,
 * ConfigFailDailog offers a retry or an exit.
 */
package obvarex.p2pwificam.client;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import java.io.FileWriter;
import java.io.IOException;

import wansview.p2pwificam.client.R;

public class BatteryGuideBeginConfigActivity extends BaseActivity implements
		SEAT_API.IConfigSuccess, IAVListener,
		CallbackService.ILANSearch {

	/**
	 * Milliseconds between countdown ticks, so the 120 displayed steps take about 96 s in total
	 * rather than 120 s.
	 */
	public static final int DELAY_TIME = 800;
	/**
	 * Starting value of the countdown; value is reset to this when the timeout path runs.
	 */
	public static final int TOTAL_TIME = 120;
	/**
	 * Milliseconds a LAN search runs before updateThread stops it and starts it again; static, so
	 * shared by every instance.
	 */
	public static int SEARCH_USE_TIME = 5000;
	public ImageButton begin_config_back = null;
	public Handler handler = null;

	private ThreadAnim m_threadAnim = null;
	private SEAT_API m_objAudio = null;
	/**
	 * One-element array that SEAT_Create fills; element 0 is the handle passed to every later SEAT
	 * call on it.
	 */
	private int[] pAudioHandle = new int[1];

	private AudioManager audioManager = null;
	private int maxVolum;
	/**
	 * Stream volume read after onCreate lowers it one step; startAnim and stopAnim set the stream
	 * back to this level.
	 */
	private int curVolum;
	/**
	 * Value of the "wifi_mode" extra (default 0), passed on to SEAT_WriteSSIDWiFi.
	 */
	private int mode = 0;

	public String strSSID = "";
	public String strPWD = "";

	public GifView gifView = null;

	/**
	 * 0xFFFF marks "not chosen"; done replaces it with 1 before sending it as "camera_option".
	 */
	private int option = 0xFFFF;
	private int CameraType = 1;
	public DataBaseHelper add_helper = null;

	public String strDID = "";
	public String strName = "";
	public String strUser = "";
	public String strPwd = "";
	public String strType = "";

	public CamObj objTmp = null;

	public String audioHZ = "";
	public String wifiConfig = "";
	public String devType = "";

	public TextView progressTxt = null;
	public TextView begin_config_msg = null;
	public AnimationDrawable animationDrawable = null;
	public int SEARCHRESULT_UPDATE_MSG = 6;
	/**
	 * Remaining countdown steps, decremented once per run of runnable.
	 */
	public int value = BatteryGuideBeginConfigActivity.TOTAL_TIME;
	/**
	 * Set once the sound thread has finished.
	 */
	public boolean isStartMenu = false;
	/**
	 * Counts matching search hits; only the first one reaches done.
	 */
	private int confignRet = 0;
	public static final int TOAST_MSG = 0x01;
	public static final int UPDATE_ENABLE = 0x0A;
	public static final int SNAPSHOT = 0x05;
	public static String filename = "";
	public static String filecontent = "";
	public static final String SHARE_ADMIN_NAME = "share_admin";
	/**
	 * Device type from arg1 of the latest search message, matching or not; done picks the target
	 * list adapter from it.
	 */
	public  int deviceType;


	public MyWaveView myWaveView = null;
	public MyWaveView myWaveView2 = null;
	public MyWaveView2 myWaveView1 = null;
	private DonutProgress donutProgress;
	public AnimatorSet doutProgressAnimatorSet = null;
	private ConfigFailDailog configFailDailog = null;
	public FrameLayout guide_begin_framelayout = null;
	public  TextView app_add_battery_txt = null;

	/**
	 * Runs on the main thread and receives UPDATE_ENABLE from ThreadAnim when it stops. The back
	 * button is disabled in findView and only becomes usable from this point.
	 */
	public Handler disableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_ENABLE) {
				isStartMenu = true;
				begin_config_back.setEnabled(true);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.battery_guide_begin_config);
		findView();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Lowering by one step before reading curVolum means the level later restored is one below
		// the entry level, unless the stream was already at its minimum.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		System.out.println("Test maxVolum=" + maxVolum);
		curVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("Test curVolum=" + curVolum);


		m_objAudio = new SEAT_API();
		// Setup order matters: Init2 and Init come first, then SEAT_Create fills pAudioHandle, and
		// only then can SetCallback use pAudioHandle[0].
		m_objAudio.SEAT_Init2(getPackageName(), Build.VERSION.SDK_INT);

		m_objAudio.SEAT_Init(1, 2);
		m_objAudio.SEAT_Create(pAudioHandle, 2, 1);
		int version = m_objAudio.SEAT_GetSdkVer(null, 0);
		System.out.println(":version:" + version);
		m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
		m_objAudio.setConfigSuccess(this);

		if (m_objAudio != null)
			m_objAudio.SEAT_SetCallbackConfigOK(1);
		// No thread exists yet, so stopAnim only resets the volume here; startAnim then launches
		// the sending thread.
		stopAnim();
		startAnim();
	}

	/**
	 * Missing extras come back as null. strSSID and strPWD must be present because ThreadAnim
	 * calls getBytes on them, and strDID must be present because CheckCameraInfo trims it.
	 */
	public void getDataFromOther() {
		Intent intent = this.getIntent();
		strSSID = intent.getStringExtra("wifi_ssid");
		strPWD = intent.getStringExtra("wifi_pwd");
		strDID = intent.getStringExtra("cameraid");
		strName = intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd = intent.getStringExtra("camera_pwd");
		strType = intent.getStringExtra("camera_type");
		mode = intent.getIntExtra("wifi_mode", 0);
		audioHZ = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		strDID = intent.getStringExtra("cameraid");
		System.out.println("BatteryGuideBeginConfigActivity strSSID=" + strSSID
				+ ",strDID=" + strDID + ",strUser=" + strUser
				+ ",strType=" + strType + ",mode=" + mode);
	}

	/**
	 * Besides binding views, this registers the activity for LAN search callbacks. It also starts
	 * the countdown with post, so the first tick runs at once and makes value 119.
	 */
	public void findView() {
		add_helper = DataBaseHelper.getInstance(this);
		CallbackService.setLANSearchInterface(this);
		guide_begin_framelayout = (FrameLayout) findViewById(R.id.guide_begin_framelayout);

		donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
		doutProgressAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.progress_anim_2);
		doutProgressAnimatorSet.setInterpolator(new DecelerateInterpolator());
		doutProgressAnimatorSet.setTarget(donutProgress);
		doutProgressAnimatorSet.start();

		myWaveView = (MyWaveView) findViewById(R.id.wave);
		myWaveView.setWaveHeight(170);
		myWaveView.setWaveSpeed(5);

		myWaveView2 = (MyWaveView) findViewById(R.id.wave2);
		myWaveView2.setWaveHeight(80);
		myWaveView2.setWaveSpeed(10);

		myWaveView1 = (MyWaveView2) findViewById(R.id.wave1);
		myWaveView1.startAnimation();

		begin_config_back = (ImageButton) findViewById(R.id.begin_config_back);
		begin_config_back.setBackgroundColor(Color.TRANSPARENT);
		// Stays disabled until ThreadAnim ends; see disableHandler.
		begin_config_back.setEnabled(false);
		begin_config_back.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		gifView = (GifView) findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.battery_config_wifi);

		progressTxt = (TextView) findViewById(R.id.left_second);
		begin_config_msg = (TextView) findViewById(R.id.begin_config_msg);

		handler = new Handler();
		handler.post(runnable);
	}

	/**
	 * Stops the native search and cancels any pending restart, which breaks the cycle started by
	 * startSearch.
	 */
	public void stopSearch() {
		CamObj.stopSearchInLAN();
		updateListHandler.removeCallbacks(updateThread);
	}

	/**
	 * Runs startSearchInLAN on a new thread and schedules updateThread after SEARCH_USE_TIME.
	 * updateThread stops the search and, through updateListHandler, calls startSearch again, so
	 * the search restarts every 5 s until stopSearch is called.
	 */
	private void startSearch() {
		new Thread(new SearchThread()).start();
		updateListHandler.postDelayed(updateThread, SEARCH_USE_TIME);
	}

	/**
	 * stopAnim interrupts and joins the sending thread, so the main thread waits until any SEAT
	 * call in progress returns.
	 */
	public void stopConfig() {
		if (gifView != null)
			gifView.setPaused(true);
		stopAnim();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// m_objAudio is set in onCreate, so teardown runs only after a full creation. Removing the
		// runnable and clearing the LAN interface keeps later ticks and search callbacks from
		// reaching this destroyed activity.
		if (m_objAudio != null) {
			stopConfig();
			stopSearch();
			handler.removeCallbacks(runnable);
			CallbackService.setLANSearchInterface(null);
			doutProgressAnimatorSet.cancel();
			if (m_objAudio != null) {
				// Release runs in reverse of setup: force-stop the handle, destroy it, then
				// de-initialise the library.
				m_objAudio.SEAT_ForceStop(pAudioHandle[0]);
				m_objAudio.SEAT_Destroy(pAudioHandle);
				m_objAudio.SEAT_DeInit();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are applied to the music stream and consumed. Back is consumed too, and it
		// only acts, through the button's click, once the button has been enabled; all other keys
		// get the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:

				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			case KeyEvent.KEYCODE_BACK:
				if (begin_config_back.isEnabled())
					begin_config_back.performClick();
				break;
			default:
				if (isStartMenu && keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	// Counts down the configuration time; starts the LAN search and switches to the gif part way through
	Runnable runnable = new Runnable() {
		public void run() {
			value--;
			// Timing: tick n runs at (n-1)*0.8 s with value 120-n. The search starts at value 70
			// (about 39 s), the view swap happens at 68 (about 41 s), and the timeout at 0 (about
			// 95 s).
			if (value == 0) {

				if (m_objAudio != null) {
					m_objAudio.SEAT_SmartlinkStop();
				}
				stopConfig();
				stopSearch();
				progressTxt.setVisibility(View.GONE);

				if (animationDrawable != null)
					animationDrawable.stop();
				if (gifView != null)
					gifView.setPaused(true);
				doutProgressAnimatorSet.cancel();
				// Reset so a later restart of runnable would count the full time again.
				value = TOTAL_TIME;


				if (configFailDailog == null)
					configFailDailog = new ConfigFailDailog(BatteryGuideBeginConfigActivity.this);

				System.out.println("GuideBeginConfigActivity isFinishing()=" + isFinishing());

				// Shows the dialog only while the activity is not finishing.
				if (!isFinishing()) {
					configFailDailog.setCanceledOnTouchOutside(false);
					configFailDailog.show();
				}


				begin_config_msg.setVisibility(View.VISIBLE);
				begin_config_msg.setText(
						getResources().getString(R.string.config_fail_tip));

				// This branch does not repost, so the countdown ends here.
				handler.removeCallbacks(runnable);
				updateListHandler.removeCallbacks(updateThread);

			} else {

				if (value == TOTAL_TIME - 50)
				{
					startSearch();
				}

				if (value == TOTAL_TIME - 52)
				{
					guide_begin_framelayout.setVisibility(View.GONE);
					myWaveView.setVisibility(View.GONE);
					myWaveView1.setVisibility(View.GONE);
					myWaveView2.setVisibility(View.GONE);
					donutProgress.setVisibility(View.GONE);
					doutProgressAnimatorSet.cancel();
					gifView.setVisibility(View.VISIBLE);
					// Reloads the gif resource now that the gif view is shown.
					gifView.setMovieResource(R.raw.battery_config_wifi);

					progressTxt.setVisibility(View.VISIBLE);
				}


				progressTxt.setText(String.valueOf(value) + " S");

				// Reposting happens only in the else branch, which keeps the countdown running
				// until value reaches 0.
				handler.postDelayed(runnable, DELAY_TIME);
			}
		}
	};

	/**
	 * Runs on the main thread through updateListHandler: it stops the current search, then sends a
	 * message that starts a new one.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			CamObj.stopSearchInLAN();
			Message msg = updateListHandler.obtainMessage();
			msg.what = SEARCHRESULT_UPDATE_MSG;
			updateListHandler.sendMessage(msg);
		}
	};

	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SEARCHRESULT_UPDATE_MSG) {
				startSearch();

			}
		}
	};

	/**
	 * Refreshes the main camera list on the main thread when updateMsg reports a SNAPSHOT.
	 */
	private Handler MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SNAPSHOT) {
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Handles search hits on the main thread. confignRet blocks a second match, so done runs only
	 * once. The countdown and search restarts are cancelled before done, so the timeout path can
	 * no longer fire.
	 */
	Handler toast_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TOAST_MSG) {
				String did = (String) msg.obj;
				deviceType=msg.arg1;
				if (did != null) {
					if (CheckCameraInfo(did)) {
						confignRet++;
						if (confignRet > 1) {
							return;
						}
						stopConfig();
						stopSearch();
						handler.removeCallbacks(runnable);
						updateListHandler.removeCallbacks(updateThread);
						doutProgressAnimatorSet.cancel();
						progressTxt.setVisibility(View.GONE);
						if (gifView != null)
							gifView.setPaused(true);

						if (animationDrawable != null)
							animationDrawable.stop();

						begin_config_msg
							.setText(
									getResources().getString(R.string.config_success_tip));
						done();
					}
				}
			}
		}
	};

	// Sends the Wi-Fi credentials as sound four times (fewer if stopped), then enables the back button
	class ThreadAnim extends Thread {
		public void run() {
			int i;
			// Each round starts the audio, writes the SSID, password and mode, stops the audio,
			// then waits 2 s.
			for (i = 0; i < 4; i++) {
				m_objAudio.SEAT_Start(pAudioHandle[0]);
				m_objAudio.SEAT_WriteSSIDWiFi(pAudioHandle[0], 0,
						strSSID.getBytes(), strSSID.getBytes().length, strPWD.getBytes(),
						strPWD.getBytes().length, mode, null);
				m_objAudio.SEAT_Stop(pAudioHandle[0]);
				// If the interrupt arrives during a SEAT call, the flag stays set and this sleep
				// throws at once, so the loop still ends after the current round.
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					break; // stopAnim: ends the sending
				}
			}

			// Sent both when the loop completes and when it breaks, so the back button is always
			// enabled in the end.
			Message msg = new Message();
			msg.what = UPDATE_ENABLE;
			disableHandler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * Only starts a thread when none is stored, so repeated calls never run two senders at once.
	 */
	void startAnim() {

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);
		if (m_threadAnim == null) {
			m_threadAnim = new ThreadAnim();
			m_threadAnim.start();
		}
	}

	/**
	 * Interrupts and waits for the sender, then clears the field so that startAnim can create a
	 * new thread.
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
	 * The video frame callbacks are empty; only updateMsg acts after done registers this activity
	 * on the new camera.
	 */
	public void updateBmpFrame(Object obj, byte[] imgBuf, Bitmap imgBitmap) {

	}

	public void updateFrameInfo(Object obj, int width, int height) {

	}

	@Override
	public void updateFrameTimestamp(Object obj, long timestamp, long duration, int displayFrames) {

	}

	/**
	 * Type 297 data is decoded as an image and given to the list adapter. A SNAPSHOT message is
	 * posted only if the adapter accepts the image, while type 256 posts one directly; the refresh
	 * itself always runs on the main thread through MsgHandler.
	 */
	@Override
	public void updateMsg(Object obj, int msgType, byte[] msgData,
						  int msgLength, int msgExtra) {

		CamObj cmObj = (CamObj) obj;
		if (msgType == 297) {

			Bitmap imgBmp = BitmapFactory.decodeByteArray(msgData, 0,
					msgLength);
			// Data that does not decode to a bitmap is dropped.
			if (imgBmp == null) {
				return;
			}
			if (IpcamClientActivity.listAdapter.UpdateCameraImage(cmObj.getDid(),
					imgBmp)) {
				Message msg = MsgHandler.obtainMessage();
				msg.what = SNAPSHOT;
				MsgHandler.sendMessage(msg);
			}

		} else if (msgType == 256) {
			Message msg = MsgHandler.obtainMessage();
			msg.what = SNAPSHOT;
			MsgHandler.sendMessage(msg);
		}
	}

	/**
	 * Parses the raw response and passes the DID and device type to toast_handler, so matching and
	 * UI work happen on the main thread.
	 */
	@Override
	public void onLANSearch(byte[] data, int len) {
		SEARCH_RESP sr = new SEARCH_RESP(data);
		Message msg = new Message();
		msg.what = TOAST_MSG;
		msg.obj = sr.getDID();
		msg.arg1 = sr.getnDeviceType();
		toast_handler.sendMessage(msg);
	}

	/**
	 * Trims both sides and compares exactly, case included; for example " AB12 " matches "AB12".
	 */
	public boolean CheckCameraInfo(String deviceID) {
		if (deviceID.trim().equals(strDID.trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Feeds the same handler as onLANSearch, so a hit from either source can complete setup.
	 */
	@Override
	public void toastMsg(String did, int deviceType) {
		Message msg = new Message();
		msg.what = TOAST_MSG;
		msg.obj = did;
		msg.arg1=deviceType;
		toast_handler.sendMessage(msg);
	}

	/**
	 * Adds the camera to a list adapter, the database and preferences. The prepared intent is
	 * started only in the deviceType 3 branch when the add succeeds. The other branch always opens
	 * MainActivity.
	 */
	private void done() {
		Intent intent = new Intent(BatteryGuideBeginConfigActivity.this, AddBSAfterPairActivity.class);
		intent.setAction("object.ipcam.client.camerainforeceiver");

		if (option == 0xFFFF) {

			option = 1;
		}

		intent.putExtra("camera_option", option);
		intent.putExtra("camera_name", strName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_user", strUser);
		intent.putExtra("camera_pwd", strPwd);
		intent.putExtra("camera_type", CameraType);

		if (deviceType==3)
		{

			// A null return shows the double_did_show message instead of adding the camera.
			objTmp = IpcamClientActivity.batteryCameraListAdapter.AddCamera(-1, strName, strDID, strUser,
				strPwd, deviceType, 1, "0", 0, 1, 0xFF, 0, 1 + "");

			if (objTmp != null) {
				showToast(R.string.add_success);
				objTmp.regAVListener(this);

				// The database row id is set on the camera object before connectDev.
				long camera_id = addCamera2db(strName, strDID, strUser, strPwd,
					deviceType, 1, "0", 1, 0xFF, 0, 1 + "");
				objTmp.setDBId(camera_id);
				objTmp.connectDev();

				IpcamClientActivity.setListViewHeightBasedOnChildren(IpcamClientActivity.batteryCameraListAdapter,IpcamClientActivity.batteryCameraListView);
				IpcamClientActivity.batteryCameraListAdapter.notifyDataSetChanged();
				startActivity(intent);
			}
			else {
				showToast(R.string.double_did_show);
				Intent intent_ip = new Intent(this, MainActivity.class);
				startActivity(intent_ip);
			}
		}
		else {
			objTmp = IpcamClientActivity.listAdapter.AddCamera(-1,
				strName, strDID, strUser, strPwd,
				deviceType, 1, "0", 0, 1, 0xFF, 0,
				1 + "");

			if (objTmp != null) {
				showToast(R.string.add_success);
				objTmp.regAVListener(this);

				long camera_id = addCamera2db(strName, strDID, strUser, strPwd,
					deviceType, 1, "0", 1, 0xFF, 0,
					1 + "");
				objTmp.setDBId(camera_id);
				objTmp.connectDev();
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
				if (AlarmActivity.listAdapter != null)
					AlarmActivity.listAdapter.notifyDataSetChanged();
			} else {
				showToast(R.string.double_did_show);
			}

			Intent intent_ip = new Intent(this, MainActivity.class);
			startActivity(intent_ip);
		}



		// Stores strUser under the key strDID + "adminName"; for example DID "AB12" gives the key
		// "AB12adminName". commit writes synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences(
			SHARE_ADMIN_NAME, Context.MODE_APPEND);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(strDID + "adminName", strUser);

		editor.commit();
	}

	/**
	 * Writes content when external storage is mounted; otherwise it writes the fixed message to
	 * the same file name.
	 */
	public static void createSDCardXML(String fileName, String content) {
		if (Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)) {
			try {
				saveToSDCard(fileName, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				saveToSDCard(fileName, "sdcard is not exist!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the file in append mode under the external storage root, so repeated calls add to it.
	 * IOException is printed and not passed on.
	 */
	public static void saveToSDCard(String filename, String content)
		throws Exception {
		try {

			FileWriter out = new FileWriter(Environment
				.getExternalStorageDirectory()
				+ "/" + filename, true);
			out.write(content);
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the row id that createCamera produces; done stores it with setDBId.
	 */
	public long addCamera2db(String camera_name, String strDID, String strUser,
							 String strPwd, int deviceType, int nChannel, String strPushFunc,
							 int nBrand, int nVideoReso, int nTest, String strAlarmFlag) {
		return add_helper.createCamera(camera_name, strDID, strUser, strPwd,
			deviceType, nChannel, strPushFunc, nBrand, nVideoReso,
			nTest, strAlarmFlag);
	}

	private class SearchThread implements Runnable {
		public void run() {
			CamObj.startSearchInLAN();
		}
	}

	/**
	 * Created once on the first timeout and reused. Its onCreate runs when it is first shown and
	 * wires the retry, exit and AP-add actions.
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
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.battery_config_fail_dialog);
			Button wireless_config_again_btn = (Button) this.findViewById(R.id.wireless_config_again_btn);
			Button exit_btn = (Button) this.findViewById(R.id.exit_btn);
			// Assigns the outer activity's field, not a dialog field.
			app_add_battery_txt = (TextView) this.findViewById(R.id.app_add_battery_txt);
			app_add_battery_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			app_add_battery_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(BatteryGuideBeginConfigActivity.this, APAddBatteryCameraActivity.class);
					startActivity(intent);

				}
			});

			wireless_config_again_btn.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(), BatteryGuideWiFiInformationActivity.class);
					// getIntent is the activity's, so the retry screen receives the same extras
					// this screen started with.
					intent.putExtras(getIntent());
					startActivity(intent);
					ConfigFailDailog.this.dismiss();
				}
			});

			exit_btn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View arg0) {
					ConfigFailDailog.this.dismiss();
					Intent intent = new Intent(getContext(), MainActivity.class);
					startActivity(intent);
				}
			});
		}
	}
}
