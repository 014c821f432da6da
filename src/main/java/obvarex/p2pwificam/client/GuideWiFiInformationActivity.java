/*
 * Collects the Wi-Fi name and password a camera should join, and forwards them with the camera
 * details from the launching Intent to the next setup screen. onCreate reads the extras, inflates
 * the layout, and lets findView wire the widgets. findView then fills the SSID from the phone's
 * current connection through setValue and labels the band from the matching scan entry's
 * frequency. When no usable SSID is found, showSetWifiBtn posts runnable on checkWiFiHandler,
 * which re-reads the connection every 2 seconds while the frequency stays at or below 2000; the
 * back button, back key and onDestroy remove that callback. On Next, the cipher mode comes from
 * the scan entry matching the typed SSID, and the audioHZ and wifiConfig extras choose between
 * CameraScanQRActivity and GuideBeginConfigActivity.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gifview.GifView;

import java.util.List;

import wansview.p2pwificam.client.R;

/**
 * 序章
 */
public class GuideWiFiInformationActivity extends BaseActivity {
	public ImageButton guide_wifi_back = null;
	public EditText ssid_edit;
	public EditText wifi_pwd_edit = null;
	/**
	 * SSID shown in ssid_edit, with the double quotes that WifiInfo puts around the name removed;
	 * empty when the phone has no known SSID.
	 */
	public String configureSSID = "";
	public String str_ssid;
	public String str_pwd = null;
	// 标志位，是否显示密码
	public boolean isShowOrHidePwd = false;
	public ImageView cbx_audioconfig = null;
	public boolean isAudioConfig = true;
	public WifiManager wifiManager = null;
	/**
	 * Cipher code from getCipherType, computed on each Next tap and forwarded as "wifi_mode".
	 */
	public int mode;
	public String strDID, strName = null;
	public String strUser, strPwd;
	public String strType;
	public String audioHZ, wifiConfig;
	public String capabilities, wifissid;
	public Button config_btn = null;
	public String strWifiSSID = "";
	/**
	 * Frequency in MHz of the scan entry whose SSID matches the current connection, or 0 when
	 * there is no match; above 5000 is labelled 5 GHz and above 2000 is labelled 2.4 GHz.
	 */
	public int ConnectWiFiValue = 0;
	public WifiInfo wifiInfo = null;
	public TextView connect_wifi_signal = null;

	public Button next_btn = null;
	public GifView phone_near_router_gif = null;
	public String version = "";
	public String devType = "";
	public GifView phone_near_camera_gif = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.guide_wifi_information);
		findView();
	}

	/**
	 * Strips the surrounding quotes from the connected SSID and returns the first scan entry with
	 * that exact name. For example, "\"Home\"" becomes Home, and a matching entry at 2437 MHz
	 * returns 2437. The length > 2 guard skips names too short to hold quotes plus a character.
	 * getScanResults returns the last completed scan, so a scan just started may not be reflected
	 * yet.
	 */
	public int getConnectWiFiValue() {
		ConnectWiFiValue = 0;
		String ssid = wifiInfo.getSSID();
		if (ssid != null && ssid.length() > 2) {
			strWifiSSID = ssid.substring(1, ssid.length() - 1);
			wifiManager.startScan();
			List<ScanResult> list = wifiManager.getScanResults();
			for (ScanResult result : list) {
				if (result.SSID.equals(strWifiSSID)) {
					ConnectWiFiValue = result.frequency;
					break;
				}
			}
		}
		return ConnectWiFiValue;
	}

	public void getDataFromOther() {
		Intent intent = getIntent();
		strName = intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd = intent.getStringExtra("camera_pwd");
		strType = intent.getStringExtra("camera_type");
		version = intent.getStringExtra("device_version_type");
		audioHZ = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");

		// The device ID arrives under "result" when coming from the manual-entry path, otherwise
		// under "cameraid"; both routes store it in strDID, which is forwarded as "cameraid".
		if (strType != null && strType.equals("turn_manual_camera_activity")) {
			strDID = intent.getStringExtra("result");
		} else {
			strDID = intent.getStringExtra("cameraid");
		}
	}

	public void findView() {
		guide_wifi_back = (ImageButton) findViewById(R.id.guide_wifi_back);
		guide_wifi_back.setBackgroundColor(Color.TRANSPARENT);
		ssid_edit = (EditText) findViewById(R.id.wifi_name);
		wifi_pwd_edit = (EditText) findViewById(R.id.wifi_pwd);
		connect_wifi_signal = (TextView) findViewById(R.id.connect_wifi_signal);
		guide_wifi_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stops the polling runnable before finishing so it does not run against a closed
				// screen.
				if (checkWiFiHandler != null) {
					checkWiFiHandler.removeCallbacks(runnable);
				}
				GuideWiFiInformationActivity.this.finish();
			}
		});
		phone_near_router_gif = (GifView) GuideWiFiInformationActivity.this
				.findViewById(R.id.phone_near_router_gif);
		phone_near_router_gif.setMovieResource(R.raw.phone_close_router);
		phone_near_camera_gif = (GifView) GuideWiFiInformationActivity.this
				.findViewById(R.id.phone_near_camera_gif);
		phone_near_camera_gif.setMovieResource(R.raw.phone_near_camera);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				str_ssid = ssid_edit.getText().toString();
				str_pwd = wifi_pwd_edit.getText().toString();

				int len = str_ssid.length();
				if (str_ssid.equals("")) {
					Toast.makeText(getApplicationContext(), getResources()
							.getString(R.string.ssid_is_null), Toast.LENGTH_LONG)
							.show();
					return;
				}
				// A non-ASCII character encodes to more than one byte, so the byte count exceeds
				// the char count; "Café" is 4 chars but 5 UTF-8 bytes and is rejected.
				if (len < str_ssid.getBytes().length) {
					Toast.makeText(getApplicationContext(), getResources()
							.getString(R.string.input_ascii), Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Must run after str_ssid is set, because getCipherType looks up the scan entry by
				// that name.
				mode = getCipherType(GuideWiFiInformationActivity.this);

				// Bit value 4 of wifiConfig together with audioHZ equal to 2 selects QR
				// configuration. For example, audioHZ "2" with wifiConfig "6" gives 6 & 4 = 4 and
				// opens the QR screen, while wifiConfig "3" gives 0 and opens
				// GuideBeginConfigActivity. Both branches send the same extras.
				int flag = Integer.parseInt(wifiConfig.trim());
				// audioHZ为2且wifiConfig第3位置位时，进入扫码配置
				if ((Integer.parseInt(audioHZ.trim()) == 2)
						&& ((flag & 0x00000004) == 4)) {
					Intent intent = new Intent(GuideWiFiInformationActivity.this,
							CameraScanQRActivity.class); // 启动另一个Activity
					intent.putExtra("wifi_ssid", str_ssid);
					intent.putExtra("wifi_pwd", str_pwd);
					intent.putExtra("wifi_mode", mode);
					intent.putExtra("camera_name", strName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", strUser);
					intent.putExtra("camera_pwd", strPwd);
					intent.putExtra("camera_type", strType);
					intent.putExtra("device_version_type", version);
					intent.putExtra("obtain_audiohz", audioHZ);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);
					startActivity(intent); // 启动Activity

				} else {
					Intent intent = new Intent(GuideWiFiInformationActivity.this,
							GuideBeginConfigActivity.class); // 启动另一个Activity
					intent.putExtra("wifi_ssid", str_ssid);
					intent.putExtra("wifi_pwd", str_pwd);
					intent.putExtra("wifi_mode", mode);
					intent.putExtra("camera_name", strName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", strUser);
					intent.putExtra("camera_pwd", strPwd);
					intent.putExtra("camera_type", strType);
					intent.putExtra("device_version_type", version);
					intent.putExtra("obtain_audiohz", audioHZ);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);
					startActivity(intent); // 启动Activity

				}

			}
		});
		cbx_audioconfig = (ImageView) findViewById(R.id.cbx_guide_config_wifi);
		cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
		// Flips isAudioConfig and swaps the checkbox image to match; it starts as checked.
		cbx_audioconfig.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (isAudioConfig) {
					isAudioConfig = false;
					cbx_audioconfig
							.setBackgroundResource(R.drawable.checkbox_normal);
				} else {
					isAudioConfig = true;
					cbx_audioconfig
							.setBackgroundResource(R.drawable.checkbox_pressed);
				}
			}
		});

		ssid_edit.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Drawable[] drawables = ssid_edit.getCompoundDrawables();
				// Index 2 of getCompoundDrawables is the right-hand drawable, the icon this
				// listener treats as a button.
				Drawable drawableRight = ssid_edit.getCompoundDrawables()[2];
				// 如果因为某些原因目前EditText没有图片则return吧。
				if (drawableRight == null)
					return false;

				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				else {
					// 点击的位置x坐标均大于EditText的宽度减去图片的宽度在对应的绘制区域减去EditText的上下左右padding，则能说明点击的是图片
					if (event.getX() > ssid_edit.getWidth()
							- ssid_edit.getPaddingRight()
							- drawableRight.getIntrinsicWidth()) {
						// 打开系统WIFI设置列表
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				}
				// Returning false leaves normal EditText touch handling, such as cursor placement,
				// in effect.
				return false;
			}
		});

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		// 得到WiFiInfo对象
		wifiInfo = wifiManager.getConnectionInfo();
		wifissid = wifiInfo.getSSID();
		// setValue runs first and may start the polling runnable when no SSID is available; the
		// frequency lookup that follows uses the same wifiInfo.
		setValue();
		ConnectWiFiValue = getConnectWiFiValue();
		// 链接到5G无线频率
		if (ConnectWiFiValue > 5000) {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_wifi5));
		} else if (ConnectWiFiValue > 2000) {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_wifi2));
			next_btn.setEnabled(true);
			Drawable drawable = getResources().getDrawable(R.drawable.round_rect);
			next_btn.setBackground(drawable);
		} else {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_no_wifi));
			next_btn.setEnabled(true);
			Drawable drawable = getResources().getDrawable(R.drawable.round_rect);
			next_btn.setBackground(drawable);
		}

		wifi_pwd_edit.setOnTouchListener(new OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				Drawable[] drawables = wifi_pwd_edit.getCompoundDrawables();
				Drawable drawableRight = wifi_pwd_edit.getCompoundDrawables()[2];
				// 如果因为某些原因目前EditText没有图片则return吧。
				if (drawableRight == null)
					return false;

				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				else {
					// 点击的位置x坐标均大于EditText的宽度减去图片的宽度在对应的绘制区域减去EditText的上下左右padding，则能说明点击的是图片
					if (event.getX() > wifi_pwd_edit.getWidth()
							- wifi_pwd_edit.getPaddingRight()
							- drawableRight.getIntrinsicWidth()) {
						// The left slot gets a placeholder drawable, so setting the right icon
						// keeps a left drawable in place.
						Drawable drawable = getResources().getDrawable(
								R.drawable.null_placeholder);
						// setCompoundDrawables draws nothing without bounds, so every drawable is
						// sized explicitly; the eye icons get 20 extra pixels of width.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						// 当前显示密码，切换为隐藏
						if (isShowOrHidePwd == true) {
							Drawable drawablePigHide = getResources().getDrawable(
									R.drawable.passwd_off);
							drawablePigHide.setBounds(0, 0,
									drawablePigHide.getMinimumWidth() + 20,
									drawablePigHide.getMinimumHeight());
							wifi_pwd_edit.setCompoundDrawables(drawable, null,
									drawablePigHide, null);
							wifi_pwd_edit.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
							isShowOrHidePwd = false;
						}
						// 当前隐藏密码，切换为显示
						else {
							Drawable drawableOpen = getResources().getDrawable(
									R.drawable.passwd_on);
							drawableOpen.setBounds(0, 0,
									drawableOpen.getMinimumWidth() + 20,
									drawableOpen.getMinimumHeight());
							wifi_pwd_edit.setCompoundDrawables(drawable, null,
									drawableOpen, null);
							wifi_pwd_edit
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							isShowOrHidePwd = true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 判断是处于wifi连接状态还是处于移动网络的连接状态
	 */
	public static boolean isWifi(Context mContext) {
		// Returns true only when an active network exists and its type is Wi-Fi; no active network
		// returns false.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Variant of setValue used by runnable. It always ends in showSetWifiBtn, which queues another
	 * immediate run; the caller's removeCallbacks afterwards cancels that queued run. "0x" and
	 * "<unknown ssid>" are handled the same as a null SSID.
	 */
	public void setValue1() {
		if (wifissid != null && !wifissid.equals("0x")
				&& !wifissid.equals("<unknown ssid>")) {
			if (wifissid == null || wifissid.equals("0x")
					|| wifissid.equals("<unknown ssid>")) {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
				showSetWifiBtn();
			} else {
				configureSSID = wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				checkWiFiHandler.removeCallbacks(runnable);
				showSetWifiBtn();
			}
		} else {
			configureSSID = "";
			ssid_edit.setText(configureSSID);
			showSetWifiBtn();
		}
	}

	public void setValue() {
		// When the phone is not on Wi-Fi, a non-null, known SSID keeps whatever the user already
		// typed. A null SSID returns without starting polling, and every other case starts polling
		// through showSetWifiBtn.
		if (!isWifi(this)) {
			if (wifissid == null) {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
				return;
			} else if (!wifissid.equals("<unknown ssid>")) {
				configureSSID = ssid_edit.getText().toString();
				ssid_edit.setText(configureSSID);
			} else {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
			}

			showSetWifiBtn();
		} else {
			if (wifissid == null || wifissid.equals("0x")
					|| wifissid.equals("<unknown ssid>")) {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
				showSetWifiBtn();
			} else {
				configureSSID = wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				// A real SSID on Wi-Fi needs no polling, so any pending run is cancelled.
				checkWiFiHandler.removeCallbacks(runnable);
			}
		}
	}

	Handler checkWiFiHandler = new Handler();
	Runnable runnable = new Runnable() {
		// Each run refreshes the connection and SSID, then decides whether to continue. A
		// frequency above 2000 stops polling. Otherwise the label shows no Wi-Fi, and the run
		// schedules itself again after 2 seconds.
		public void run() {
			// 立即去查找当前的wifi信息，然后2秒后执行自己（递归调用）
			wifiManager = (WifiManager) getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			// 得到WiFiInfo对象
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid = wifiInfo.getSSID();
			ConnectWiFiValue = getConnectWiFiValue();
			setValue1();

			// 链接到5G无线频率
			if (ConnectWiFiValue > 5000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi5));
				// Cancels the immediate run queued by setValue1 through showSetWifiBtn; without
				// this, polling would continue with no delay.
				checkWiFiHandler.removeCallbacks(runnable);
				return;
			} else if (ConnectWiFiValue > 2000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi2));
				next_btn.setEnabled(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.round_rect);
				next_btn.setBackground(drawable);
				checkWiFiHandler.removeCallbacks(runnable);
				return;
			} else {
				next_btn.setEnabled(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.round_rect);
				next_btn.setBackground(drawable);
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_no_wifi));

				// Clears the run queued by setValue1 before scheduling a single 2-second retry, so
				// only one pending run exists at a time.
				checkWiFiHandler.removeCallbacks(runnable);
				checkWiFiHandler.postDelayed(runnable, 2000);
			}

		}
	};

	public void showSetWifiBtn() {
		checkWiFiHandler.post(runnable);
	}

	/**
	 * 获取加密类型 0代表无加密、5代表WEP方式、6代表WPA方式
	 * 
	 * @param context
	 */
	public int getCipherType(Context context) {
		// Returns 15 when there are no scan results or when no entry has exactly the typed SSID.
		// The comparison is case-sensitive, and the first matching entry wins.
		wifiManager.startScan();
		List<ScanResult> scanResults = wifiManager.getScanResults();

		if (scanResults == null) { // 当前区域没有無线网络
			return 15;
		}

		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult result = scanResults.get(i); // 扫描到的SSID，依次得到扫描到的信息
			if (!TextUtils.isEmpty(result.SSID)) {
				// 此处，以当前的id来选择配置
				if (result.SSID.equals(str_ssid)) {
					// 加密方式
					capabilities = result.capabilities;
					return getSecurityType(capabilities);
				}
			}
		}
		return 15; // 未找到匹配的网络
	}

	/**
	 * 根据capabilities得到加密方式
	 * 
	 * @param capabilities
	 * @return
	 */
	public int getSecurityType(String capabilities) {
		// Checks WPA2 before WPA, because the string "WPA2" also contains "WPA". For example,
		// "[WPA-PSK-TKIP][WPA2-PSK-TKIP]" gives 8, "[WPA2-PSK-CCMP]" gives 9, and "[WPA-PSK-TKIP]"
		// gives 6. A string without WPA2, WPA or WEP gives 0.
		if (capabilities.contains("WPA2") && capabilities.contains("PSK")
				&& capabilities.contains("TKIP")) {
			return 8;
		} else if (capabilities.contains("WPA2") && capabilities.contains("PSK")) {
			return 9;
		} else if (capabilities.contains("WPA") && capabilities.contains("PSK")
				&& capabilities.contains("TKIP")) {
			return 6;
		} else if (capabilities.contains("WPA") && capabilities.contains("PSK")) {
			return 7;
		} else if (capabilities.contains("WEP")) {
			return 5;
		} else {
			// 无加密
			return 0;
		}
	}

	// 判断str1中是否包含str2
	public static boolean containsString(String str1, String str2) {
		// A null str1 yields false instead of a call on null.
		boolean ret = false;
		if (str1 != null) {
			if (str1.contains(str2)) {
				ret = true;
			}
		}
		return ret;
	}

	protected void onDestroy() {
		// Removes pending runs so the 2-second loop cannot update views after the activity is
		// destroyed.
		if (checkWiFiHandler != null) {
			checkWiFiHandler.removeCallbacks(runnable);
		}
		// stop gif
		if (phone_near_router_gif != null) {
			phone_near_router_gif.setPaused(true);
		}
		if (phone_near_camera_gif != null) {
			phone_near_camera_gif.setPaused(true);
		}
		super.onDestroy();
	};

	@Override
	protected void onRestart() {
		// Refreshes the SSID and band when the user returns, for example from the system Wi-Fi
		// settings opened by the SSID icon. There is no else after the 2000 test, so at 2000 or
		// below the band label keeps its previous text.
		if (!isWifi(this)) {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_no_wifi));
			ssid_edit.setText("");
		} else {
			wifiManager = (WifiManager) getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			// 得到WiFiInfo对象
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid = wifiInfo.getSSID();
			setValue();
			ConnectWiFiValue = getConnectWiFiValue();
			// 链接到5G无线频率
			if (ConnectWiFiValue > 5000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi5));
			} else if (ConnectWiFiValue > 2000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi2));
				next_btn.setEnabled(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.round_rect);
				next_btn.setBackground(drawable);
			}
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops polling, finishes, and consumes the key by returning true; all other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkWiFiHandler != null) {
				checkWiFiHandler.removeCallbacks(runnable);
			}
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
