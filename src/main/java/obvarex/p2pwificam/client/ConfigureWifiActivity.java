/*
 * Collects a Wi-Fi SSID and password on screen and hands them to a device through the SEAT_API
 * library, with an animated icon while sending. Setup reads the connected network, shows its band
 * from the scan frequency and prefills the SSID field. A click on config_wifi_btn validates the
 * input and picks a cipher mode from scan results. It then starts a 500 ms timer for the icon and
 * a ThreadAnim worker that sends twice; the worker restores the UI when done. The worker reads the
 * ssid, pwd, mode, m_objAudio and pAudioHandle fields set on the UI thread, so mode must be set
 * before startAnim runs.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarteye.SEAT_API;

import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import wansview.p2pwificam.client.R;

/**
 * Implements TimerRefresh.IUpdate so the timer can drive onTimerUpdate, and
 * SEAT_API.IConfigSuccess, whose toastMsg is registered with each new SEAT_API through
 * setConfigSuccess(this).
 */
public class ConfigureWifiActivity extends BaseActivity implements TimerRefresh.IUpdate,
		SEAT_API.IConfigSuccess {

	/**
	 * Used both for the first location request in findViewAndSetListener and for the re-request
	 * from the settings dialog; onRequestPermissionsResult ignores every other code.
	 */
	public static final int REQUEST_FINE_LOCATION_CODE = 104;
	private EditText config_wifi_ssid = null;
	private EditText config_wifi_pwd = null;
	private Button config_wifi_btn = null;
	private ImageView img_wifi = null;
	private ImageButton wifi_back = null;
	public ImageView img_info;
	private SEAT_API m_objAudio = null;
	/**
	 * One-element out parameter: SEAT_Create writes the handle into index 0, later SEAT calls take
	 * pAudioHandle[0], and startAnim treats a value of 0 as no handle yet.
	 */
	private int[] pAudioHandle = new int[1];
	public WifiManager wifiManager = null;

	private AudioManager audioManager = null;
	/**
	 * Read from STREAM_SYSTEM in onCreate and later applied to STREAM_ALARM each time a sending
	 * sequence is set up.
	 */
	private int curVolum;
	private int maxVolum;

	private ThreadAnim m_threadAnim = null;
	private TimerRefresh timer = new TimerRefresh(this);
	/**
	 * Counts timer ticks; onTimerUpdate takes it modulo 3 to pick a frame. It is reset to 0 on
	 * each click, so every run begins on icon_wifi_1.
	 */
	private int m_nCountChgImg = 0;

	public String capabilities;
	public String ssid, pwd;
	/**
	 * Cipher mode from getCipherType, passed to SEAT_WriteSSIDWiFi2 by both worker threads.
	 */
	private int mode;

	public String configureSSID = "";
	/**
	 * True while the password is shown as plain text; the touch listener flips it on each tap of
	 * the right-hand icon.
	 */
	public boolean isShowOrHidePwd = true;
	public String strDid = "";
	public WifiInfo wifiInfo = null;
	public String wifissid, strWifiSSID = null;
	/**
	 * Frequency in MHz of the scan result matching the connected SSID; it stays 0 when nothing
	 * matches.
	 */
	public int ConnectWiFiValue;

	public TextView wifi_connect_status_show = null;
	public BatteryThreadAnim batteryThreadAnim = null;
	public MediaPlayer mediaPlayer01 = null;
	public static final int TOAST_MSG = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configurewifi);
		findViewAndSetListener();

		audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		maxVolum = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		curVolum = audioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM);

	}

	/**
	 * Starts a scan but reads whatever results the WifiManager currently holds, then returns the
	 * type of the first result whose SSID equals the entered ssid. Example: entered "Home" with
	 * capabilities "[WPA2-PSK-CCMP]" gives 9; no match or null results gives 0x0F.
	 */
	public int getCipherType(Context context) {
		List<ScanResult> scanResults;
		int type = 0x0F;
		this.wifiManager.startScan();
		scanResults = this.wifiManager.getScanResults();
		if (scanResults != null) {
			for (ScanResult scanResult : scanResults) {
				if (!TextUtils.isEmpty(scanResult.SSID)
						&& scanResult.SSID.equals(ssid)) {
					capabilities = scanResult.capabilities;
					type = getSecurityType(capabilities);
					return type;

				}
			}
		}
		return type;
	}

	@Override
	protected void onStop() {
		// Broadcasts an action named "back" with touch_main_more_tab set to 1 every time the
		// screen stops, before the superclass call.
		Intent it = new Intent("back");
		it.putExtra("touch_main_more_tab", 1);
		sendBroadcast(it);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// stopAnim joins the sending thread first, so SEAT_API is no longer in use by it when the
		// handle is stopped, destroyed and deinitialised.
		stopAnim();
		timer.stopTimer();
		if (m_objAudio != null) {
			m_objAudio.SEAT_SmartlinkStop();
			m_objAudio.SEAT_ForceStop(pAudioHandle[0]);
			m_objAudio.SEAT_Destroy(pAudioHandle);
			m_objAudio.SEAT_DeInit();
		}

		super.onDestroy();
	}

	/**
	 * Checks run from most specific to least, and WPA2 goes before WPA because "WPA2" also
	 * contains "WPA". Examples: "[WPA2-PSK-TKIP]" gives 8, "[WPA-PSK-CCMP]" gives 7, "[WEP]" gives
	 * 5, "[ESS]" gives 0.
	 */
	public int getSecurityType(String capabilities) {
		if (capabilities.contains("WPA2") && capabilities.contains("PSK")
				&& capabilities.contains("TKIP")) {
			return 8;
		}
		if (capabilities.contains("WPA2") && capabilities.contains("PSK")) {
			return 9;
		}
		if (capabilities.contains("WPA") && capabilities.contains("PSK")
				&& capabilities.contains("TKIP")) {
			return 6;
		}
		if (capabilities.contains("WPA") && capabilities.contains("PSK")) {
			return 7;
		}
		if (capabilities.contains("WEP")) {
			return 5;
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the thread and timer, then clicks wifi_back so the wifi_cancel branch finishes the
		// activity; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopAnim();
			timer.stopTimer();
			wifi_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True only when an active network exists and its type is TYPE_WIFI; no active network gives
	 * false.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Prefills the SSID field. Off Wi-Fi, the current field text is kept unless wifissid is null
	 * or Android's "<unknown ssid>" placeholder, which give an empty field. On Wi-Fi, the quotes
	 * are stripped, so "\"Home\"" becomes Home, while "0x" counts as no SSID.
	 */
	public void setValue() {
		// 判断是否是wifi连接
		if (isWifi(this) == false) {
			if (wifissid == null) {
				configureSSID = "";
				config_wifi_ssid.setText(configureSSID);
			} else {
				if (!wifissid.equals("<unknown ssid>")) {
					configureSSID = config_wifi_ssid.getText().toString();
					config_wifi_ssid.setText(configureSSID);
				} else {
					configureSSID = "";
					config_wifi_ssid.setText(configureSSID);
				}
			}
		} else {
			if (wifissid != null && !wifissid.equals("0x")) {
				configureSSID = wifissid.replace("\"", "");
				config_wifi_ssid.setText(configureSSID);
			} else {
				configureSSID = "";
				config_wifi_ssid.setText(configureSSID);
			}
		}
	}

	/**
	 * Drops the first and last characters of getSSID, the surrounding quotes, so "\"Home\""
	 * (length 6) becomes Home. It stores the frequency of the first scan result with that exact
	 * SSID. An SSID of two characters or fewer skips the scan and returns the previous value.
	 */
	public int getConnectWiFiValue() {

		String tempSsidString = wifiInfo.getSSID();
		System.out.println("ConfigureWiFiActivity tempSsidString="
				+ tempSsidString + "length=" + tempSsidString.length());

		if (tempSsidString != null && tempSsidString.length() > 2) {
			strWifiSSID = tempSsidString.substring(1,
					tempSsidString.length() - 1);
			System.out.println("ConfigureWiFiActivity strWifiSSID="
					+ strWifiSSID);

			this.wifiManager.startScan();
			List<ScanResult> tempScanResults = this.wifiManager
					.getScanResults();
			for (ScanResult scanResult : tempScanResults) {

				System.out.println("ConfigureWiFiActivity scanResult.SSID="
						+ scanResult.SSID);
				if (scanResult.SSID.equals(strWifiSSID)) {
					ConnectWiFiValue = scanResult.frequency;
					System.out
							.println("ConfigureWiFiActivity ConnectWiFiValue:"
									+ ConnectWiFiValue);
					break;
				}
			}
		}
		return ConnectWiFiValue;
	}

	protected void findViewAndSetListener() {
		config_wifi_ssid = (EditText) findViewById(R.id.config_wifi_ssid);
		config_wifi_pwd = (EditText) findViewById(R.id.config_wifi_pwd);
		config_wifi_btn = (Button) findViewById(R.id.config_wifi_btn);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		wifissid = wifiInfo.getSSID();

		wifi_connect_status_show = (TextView) this
				.findViewById(R.id.wifi_connect_status_show);
		// Without fine location the permission is requested and the band label is left unset. With
		// it, the frequency decides the label: 5180 gives connect_wifi5, 2437 gives connect_wifi2,
		// and 0 gives connect_no_wifi.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			PermissionGen
					.needPermission(
							this,
							REQUEST_FINE_LOCATION_CODE,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION });

		} else {
			getConnectWiFiValue();
			if (ConnectWiFiValue > 5000) {
				wifi_connect_status_show.setText(this.getResources().getString(
						R.string.connect_wifi5));
			} else if (ConnectWiFiValue > 2000) {
				wifi_connect_status_show.setText(this.getResources().getString(
						R.string.connect_wifi2));
			} else {
				wifi_connect_status_show.setText(this.getResources().getString(
						R.string.connect_no_wifi));
			}
		}

		// Runs after wifissid was read from the connection info above, which setValue depends on.
		setValue();

		config_wifi_pwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the
				// show/hide icon.
				Drawable drawableRight = config_wifi_pwd
						.getCompoundDrawables()[2];
				// 如果右边没有图片，不再处理
				if (drawableRight == null)
					return false;
				// 如果不是抬起事件，不再处理
				if (event.getAction() != MotionEvent.ACTION_UP)

					return false;
				// Counts as a tap on the icon only past the icon's left edge. Example: width 600,
				// right padding 20 and icon 40 mean x must exceed 540.
				if (event.getX() > config_wifi_pwd.getWidth()
						- config_wifi_pwd.getPaddingRight()
						- drawableRight.getIntrinsicWidth()) {
					// 更新交互界面
					Drawable dLeft = getResources().getDrawable(
							R.drawable.null_placeholder);
					// setCompoundDrawables draws only drawables whose bounds are set, so both
					// sides get explicit bounds; the right one is 20 px wider.
					dLeft.setBounds(0, 0, dLeft.getMinimumWidth(),
							dLeft.getMinimumHeight());
					if (isShowOrHidePwd == true) {// 已经显示密码，准备切换到隐藏密码状态
						Drawable dRight = getResources().getDrawable(
								R.drawable.passwd_off);
						dRight.setBounds(0, 0, dRight.getMinimumWidth() + 20,
								dRight.getMinimumHeight());
						config_wifi_pwd.setCompoundDrawables(dLeft, null,
								dRight, null);
						// 隐藏密码状态下
						config_wifi_pwd
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						isShowOrHidePwd = false;
					} else {// 已经隐藏密码，准备切换到显示密码状态
						Drawable dRight = getResources().getDrawable(
								R.drawable.passwd_on);
						dRight.setBounds(0, 0, dRight.getMinimumWidth() + 20,
								dRight.getMinimumHeight());
						config_wifi_pwd.setCompoundDrawables(dLeft, null,
								dRight, null);
						// 显示
						config_wifi_pwd
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());// 显示密码状态下
						isShowOrHidePwd = true;
					}
				}
				// Always returns false so the EditText still handles the touch itself (focus,
				// cursor).
				return false;
			}
		});

		wifi_back = (ImageButton) findViewById(R.id.wifi_cancel);
		wifi_back.setBackgroundColor(Color.TRANSPARENT);
		wifi_back.setOnClickListener(btnOnClickListener);
		img_wifi = (ImageView) findViewById(R.id.img_wifi);
		config_wifi_btn.setOnClickListener(btnOnClickListener);
		img_info = (ImageView) findViewById(R.id.img_info);
		img_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigureWifiActivity.this);
				builder.setTitle(getResources().getString(R.string.help_intro));
				// Joins the six help strings with blank lines into one dialog message.
				builder.setMessage(getResources().getString(R.string.wifi_one_show)+"\n\n"+
						getResources().getString(R.string.wifi_two_show)+"\n\n"+
						getResources().getString(R.string.wifi_three_show)+"\n\n"+
						getResources().getString(R.string.wifi_four_show)+"\n\n"+						
						getResources().getString(R.string.wifi_five_show)+"\n\n"+
						getResources().getString(R.string.wifi_six_show)+"\n");
				builder.setNegativeButton(
						getResources().getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

				// Skips the dialog once the activity is finishing, since it would have no live
				// window to attach to.
				if (!ConfigureWifiActivity.this.isFinishing()) {
					builder.show();
				}
			}

		});
	}

	public static boolean containsString(String src, String desr) {
		return (src != null && src.contains(desr));
	}

	/**
	 * One listener serves both buttons and dispatches on the view id.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.config_wifi_btn: {
				ssid = config_wifi_ssid.getText().toString();
				pwd = config_wifi_pwd.getText().toString();
				int length = ssid.length();
				if (ssid.equals("")) {
					Toast.makeText(
							getApplicationContext(),
							ConfigureWifiActivity.this.getResources()
									.getString(R.string.ssid_is_null),
							Toast.LENGTH_LONG).show();
					return;
				}
				// length() counts UTF-16 chars while getBytes uses the platform charset, UTF-8 on
				// Android, so any non-ASCII char makes the byte count larger. Example: "Café" is 4
				// chars but 5 bytes and is rejected.
				if (length < ssid.getBytes().length) {
					Toast.makeText(
							getApplicationContext(),
							ConfigureWifiActivity.this.getResources()
									.getString(R.string.input_ascii),
							Toast.LENGTH_LONG).show();
					return;
				}
				// 获取当前WIFI的加密方式
				mode = getCipherType(ConfigureWifiActivity.this);
				// Stays disabled until ThreadAnim's final UI runnable enables it again.
				config_wifi_btn.setEnabled(false);
				m_nCountChgImg = 0;
				// Stop-then-start restarts the timer cleanly. stopAnim joins any earlier worker,
				// so startAnim finds m_threadAnim null and starts a fresh one.
				timer.stopTimer();
				timer.startTimer(500);
				stopAnim();
				startAnim();
				break;
			}
			case R.id.wifi_cancel: {
				stopAnim();
				timer.stopTimer();
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Built when the activity is constructed on the UI thread, so messages from toastMsg are
	 * handled and toasted there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Within this class only toastMsg sends messages, and it always puts a String device
			// id in obj.
			String did = (String) msg.obj;
			switch (msg.what) {
			case TOAST_MSG:
				Toast.makeText(
						ConfigureWifiActivity.this,
						did + " "
								+ ConfigureWifiActivity.this.getResources()
										.getString(R.string.config_success),
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	@Override
	public void toastMsg(String did, int deviceType) {
		// Kept in strDid, which BatteryThreadAnim also sends to the device.
		this.strDid = did;
		Message msg = new Message();
		msg.obj = strDid;
		msg.what = TOAST_MSG;
		handler.sendMessage(msg);
	}

	/**
	 * Releases a handle left from an earlier press, then builds a new SEAT_API, initialises it,
	 * creates the handle and registers this activity for callbacks. The worker starts only when
	 * none is referenced, which callers ensure by calling stopAnim first.
	 */
	void startAnim() {

		
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, curVolum, 0);
		if (m_objAudio != null && pAudioHandle[0] != 0) { // the one of an earlier press
			m_objAudio.SEAT_Destroy(pAudioHandle);
			m_objAudio.SEAT_DeInit();
		}
		m_objAudio = new SEAT_API();
		m_objAudio.SEAT_Init2(this.getPackageName(),Build.VERSION.SDK_INT);
		// Sets the shared sampleRate field before it goes to SEAT_Init; startBatteryAnim uses 2
		// instead.
		sampleRate = 1;
		m_objAudio.SEAT_Init(sampleRate, 2);
		m_objAudio.SEAT_Create(pAudioHandle, 2, 1);
		m_objAudio.setConfigSuccess(this);// 将callback接口设置成this
		 m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
		 if(m_objAudio!=null){
			 m_objAudio.SEAT_SetCallbackConfigOK(1);
		 }
		 
		if (null == m_threadAnim) {
			m_threadAnim = new ThreadAnim();
			m_threadAnim.start();
		}

	}
	/**
	 * Same setup as startAnim but with sampleRate 2, and it starts BatteryThreadAnim instead of
	 * ThreadAnim.
	 */
	void startBatteryAnim() {

		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, curVolum, 0);
		 m_objAudio = new SEAT_API();
	
		m_objAudio.SEAT_Init2(this.getPackageName(),Build.VERSION.SDK_INT);
		sampleRate = 2;
		
		m_objAudio.SEAT_Init(sampleRate, 2);
		
		m_objAudio.SEAT_Create(pAudioHandle, 2, 1);
		m_objAudio.setConfigSuccess(this);// 将callback接口设置成this
		 m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
		 if(m_objAudio!=null){
			 m_objAudio.SEAT_SetCallbackConfigOK(1);
		 }
		 
		if (null == batteryThreadAnim) {
			batteryThreadAnim = new BatteryThreadAnim();
			batteryThreadAnim.start();
		}

	}
	/**
	 * The interrupt cuts ThreadAnim's two-second sleep short so join returns soon. A SEAT call
	 * already running still completes first. Nulling the field lets startAnim create a new thread.
	 */
	void stopAnim() {
		if (null == m_threadAnim) {
			return;
		}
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
	 * Joins without interrupting, so it waits for BatteryThreadAnim to end on its own before
	 * clearing the field.
	 */
	void stopBatteryAnim() {
		if (null == batteryThreadAnim) {
			return;
		}
		if (batteryThreadAnim.isAlive()) {
			try {
				batteryThreadAnim.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		batteryThreadAnim = null;
	}

	/**
	 * Starts smartlink and sends ssid and pwd once, then runs two rounds of start, write with
	 * mode, and stop, pausing two seconds after each.
	 */
	class ThreadAnim extends Thread {

		public void run() {
			m_objAudio.SEAT_SmartlinkStart(0);
			m_objAudio.SEAT_SmartlinkSend(ssid.getBytes(), ssid.getBytes().length,
					pwd.getBytes(), pwd.getBytes().length, null, 0);
			for (int i = 0; i < 2; i++) {
				m_objAudio.SEAT_Start(pAudioHandle[0]);
				m_objAudio.SEAT_WriteSSIDWiFi2(pAudioHandle[0], 0,
							ssid.getBytes(), ssid.getBytes().length, pwd.getBytes(),
							pwd.getBytes().length, mode, null, null, 0);
				m_objAudio.SEAT_Stop(pAudioHandle[0]);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt from stopAnim leaves the loop early, but the UI restore below
					// is still posted.
					break; // stopAnim: ends the sending
				}
			}
			// Restores the idle UI on the main thread: timer off, button enabled, icon back to
			// icon_wifi_0.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					timer.stopTimer();
					config_wifi_btn.setEnabled(true);
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_wifi_0);
					img_wifi.setImageDrawable(drawable);

				}
			});
			super.run();
		}

	}

	@Override
	public void onTimerUpdate() {
		// Cycles one frame per 500 ms tick: count 0 shows icon_wifi_1, 1 shows icon_wifi_2, 2
		// shows icon_wifi_3, and 3 wraps to icon_wifi_1 again.
		if (m_nCountChgImg % 3 == 0) {
			Drawable drawable = getResources()
					.getDrawable(R.drawable.icon_wifi_1);
			img_wifi.setImageDrawable(drawable);
		}
		if (m_nCountChgImg % 3 == 1) {
			Drawable drawable = getResources()
					.getDrawable(R.drawable.icon_wifi_2);
			img_wifi.setImageDrawable(drawable);
		}
		if (m_nCountChgImg % 3 == 2) {
			Drawable drawable = getResources()
					.getDrawable(R.drawable.icon_wifi_3);
			img_wifi.setImageDrawable(drawable);
		}
		m_nCountChgImg++;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		if (requestCode == REQUEST_FINE_LOCATION_CODE) {

			// Still denied with no rationale to show (the user chose not to be asked again) leads
			// to a dialog pointing to the app's system settings.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat
							.shouldShowRequestPermissionRationale(this,
									Manifest.permission.ACCESS_FINE_LOCATION)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(
						R.string.must_open_location_permission));
				builder.setPositiveButton(
						getResources().getText(R.string.str_ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// A package: URI opens the details page of this app in Settings.
								Uri packageURI = Uri
										.parse("package:" + getPackageName());
								Intent intent = new Intent(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										packageURI);
								startActivity(intent);

								// Asks again right after opening Settings, under the same request
								// code.
								PermissionGen
										.needPermission(
												ConfigureWifiActivity.this,
												REQUEST_FINE_LOCATION_CODE,
												new String[] { Manifest.permission.ACCESS_FINE_LOCATION });

							}
						});
				builder.setNegativeButton(
						getResources().getText(R.string.str_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				builder.show();
			}

			// The superclass receives the result only for this request code.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
	
	/**
	 * Runs two rounds, each starting the handle, playing R.raw.config_audio through a new
	 * MediaPlayer, and writing with type 1 plus strDid. It then switches to the ThreadAnim
	 * sequence on the UI thread.
	 */
	class BatteryThreadAnim extends Thread {
		public void run() {
			for (int i = 0; i < 2; i++) {
				
				// Sets the shared type field, the second SEAT_WriteSSIDWiFi2 argument; ThreadAnim
				// passes 0 there directly.
				type = 1;
			
				m_objAudio.SEAT_Start(pAudioHandle[0]);
				
				mediaPlayer01 = MediaPlayer
						.create(ConfigureWifiActivity.this,
								R.raw.config_audio);
				mediaPlayer01.start();
				
				m_objAudio.SEAT_WriteSSIDWiFi2(pAudioHandle[0], type,
						ssid.getBytes(), ssid.getBytes().length, pwd.getBytes(),
						pwd.getBytes().length, mode, null, strDid.getBytes(), strDid.length());
				m_objAudio.SEAT_Stop(pAudioHandle[0]);
			
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					// Releases this sequence's handle and clears the battery thread before
					// startAnim sets up a new SEAT_API and starts ThreadAnim.
					if (m_objAudio != null) {

						m_objAudio.SEAT_Destroy(pAudioHandle);
						m_objAudio.SEAT_DeInit();
						stopBatteryAnim();
					}
					stopAnim();
					startAnim();
					

				}
			});
			
		}
	}
	/**
	 * type is written by BatteryThreadAnim; sampleRate starts at 1 and is overwritten by each
	 * setup method.
	 */
	int type = 0;
	int sampleRate = 1;
}
