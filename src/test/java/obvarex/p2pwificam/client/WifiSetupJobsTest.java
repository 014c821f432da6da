/*
 * Tests Wi-Fi setup of a new camera under Robolectric. It reuses launch, follow and click from
 * StartAppTest and the add-camera helpers from AddCameraJobsTest. phoneOnWifi sets permissions,
 * the connected SSID HomeNet and a scan list through Robolectric shadows, and wifiScreen walks
 * from the label scan through the naming form to the Wi-Fi screen. The label's wifiCfg decides the
 * path: WAVE_LABEL goes straight to setup by sound, and wifiCfg=4 first shows a QR code that
 * decode reads back. Failure tests run the countdown by idling the main looper for many simulated
 * seconds. leave checks that the back key closes a setup screen fast and that its value field
 * stops changing.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.AddCameraJobsTest.app;
import static obvarex.p2pwificam.client.AddCameraJobsTest.assertAddedOnline;
import static obvarex.p2pwificam.client.AddCameraJobsTest.categorize;
import static obvarex.p2pwificam.client.AddCameraJobsTest.scan;
import static obvarex.p2pwificam.client.StartAppTest.click;
import static obvarex.p2pwificam.client.StartAppTest.follow;
import static obvarex.p2pwificam.client.StartAppTest.launch;
import static obvarex.p2pwificam.client.StartAppTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.p2p.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import obvarex.p2pipcam.db.DataBaseHelper;
import wansview.p2pwificam.client.R;

// A camera in setup joins the phone's Wi-Fi by sound wave, by QR, or by the one-key setup.
@RunWith(RobolectricTestRunner.class)
public class WifiSetupJobsTest {
	/**
	 * SETUP_IPC is the wireless camera in setup and SETUP_BS the base station, each as the tests
	 * use it.
	 */
	static final String SETUP_IPC = "WVCD-001004-GGGGG", SETUP_BS = "WVBS-003002-FFFFF";

	@After
	public void close() throws Exception {
		StartAppTest.closeAll();
	}

	/**
	 * getPixels copies the bitmap row by row with a stride of its width into the ARGB array ZXing
	 * reads; decode throws if no QR code is found.
	 */
	static String decode(ImageView image) throws Exception {
		Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
	}

	/** The phone is on Wi-Fi HomeNet, with the camera and location permissions. */
	static void phoneOnWifi() {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		ShadowWifiManager wifiManager = shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE));
		wifiManager.setConnectionInfo(wifi);
		// One scan entry for HomeNet: WPA2, -50 dBm, 2437 MHz.
		wifiManager.setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:1a:00:00:00:01",
				"[WPA2-PSK-CCMP][ESS]", -50, 2437)));
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	/** A wireless camera's label scanned, the camera named: the Wi-Fi screen, with the key typed. */
	static GuideWiFiInformationActivity wifiScreen(String label, String key) throws Exception {
		phoneOnWifi();
		Activity connect = scan(categorize((MainActivity) launch(), R.id.categorize_wireless_btn), label);
		GuideAddCameraActivity add = (GuideAddCameraActivity) click(connect, connect.findViewById(R.id.scan_code_btn));
		add.guide_add_name.setText("Porch");
		add.guide_add_user.setText("admin");
		add.guide_add_pwd.setText("123456");
		GuideWiFiInformationActivity info = (GuideWiFiInformationActivity) click(add, add.next_btn);
		// The SSID field must be prefilled from the phone's current connection info.
		assertEquals("HomeNet", info.ssid_edit.getText().toString());
		info.wifi_pwd_edit.setText(key);
		return info;
	}

	/**
	 * wifiCfg=1 sends this label down the sound-wave path.
	 */
	static final String WAVE_LABEL = "did=" + SETUP_IPC + "\nwifiCfg=1\naudioHZ=1\ndevType=0";

	@Test
	public void wirelessSetupBySoundWave() throws Exception {
		GuideWiFiInformationActivity info = wifiScreen(WAVE_LABEL, "homepass1");
		// With the right key the camera joins and the app returns to MainActivity.
		assertTrue(click(info, info.next_btn) instanceof MainActivity);
		assertAddedOnline("Porch", SETUP_IPC);
	}

	@Test
	public void soundWaveWithAWrongKeyFailsWhenTheCountdownEnds() throws Exception {
		GuideWiFiInformationActivity info = wifiScreen(WAVE_LABEL, "wrongkey");
		click(info, info.next_btn);
		ShadowChoreographer.setPaused(true); // the screen is not redrawn while the countdown runs
		// 75 seconds of looper time run the countdown with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		ShadowChoreographer.setPaused(false);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		// A failed setup must save no camera.
		assertEquals(0, DataBaseHelper.getInstance(app()).fetchAllCameras().getCount());
		failed.findViewById(R.id.wireless_config_again_btn).performClick();
		GuideWiFiInformationActivity again = (GuideWiFiInformationActivity) follow(shadowOf(app()).getNextStartedActivity());
		// Trying again reopens the Wi-Fi screen with the DID and name kept.
		assertEquals(SETUP_IPC + " Porch", again.strDID + " " + again.strName);
	}

	@Test
	public void baseStationSoundWaveFailedTriedAgainKeepsItsData() throws Exception {
		phoneOnWifi();
		launch();
		// The extras are those that BatteryGuideAddCameraActivity would pass.
		BatteryGuideWiFiInformationActivity info = (BatteryGuideWiFiInformationActivity) follow(new Intent(app(),
				BatteryGuideWiFiInformationActivity.class).putExtra("camera_name", "Porch").putExtra("cameraid", SETUP_BS)
				.putExtra("camera_user", "admin").putExtra("camera_pwd", "123456")); // as BatteryGuideAddCameraActivity
		info.wifi_pwd_edit.setText("wrongkey");
		click(info, info.next_btn);
		ShadowChoreographer.setPaused(true);
		// The base-station path gets 100 seconds of looper time before its failure dialog is
		// expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		ShadowChoreographer.setPaused(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.wireless_config_again_btn).performClick();
		BatteryGuideWiFiInformationActivity again = (BatteryGuideWiFiInformationActivity) follow(shadowOf(app()).getNextStartedActivity());
		assertEquals(SETUP_BS + " Porch", again.strDID + " " + again.strName);
	}

	@Test
	public void wirelessSetupByQR() throws Exception {
		GuideWiFiInformationActivity info = wifiScreen("did=" + SETUP_IPC + "\nwifiCfg=4\naudioHZ=2\ndevType=0", "homepass1");
		Activity qr = click(info, info.next_btn);
		assertEquals(SETUP_IPC, StandInCamera.readWifiQR(decode((ImageView) qr.findViewById(R.id.wifi_qr_img))));
		assertTrue(click(qr, qr.findViewById(R.id.next_btn)) instanceof MainActivity);
		assertAddedOnline("Porch", SETUP_IPC);
	}

	@Test
	public void oneKeyWifiSetupToastsTheCameraThatJoined() throws Exception {
		phoneOnWifi();
		MainActivity main = (MainActivity) launch();
		// Only the down event at (0,0) is needed to switch MainActivity to the More tab.
		main.findViewById(R.id.main_layout_more).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		settle();
		NineGridActivity more = (NineGridActivity) main.getLocalActivityManager().getCurrentActivity();
		more.nineGridView.performItemClick(null, NineGridActivity.ITEM_ONE_KEY_WIFI_CONFIG, 0);
		Activity config = follow(shadowOf(app()).getNextStartedActivity());
		((EditText) config.findViewById(R.id.config_wifi_pwd)).setText("homepass1");
		config.findViewById(R.id.config_wifi_btn).performClick();
		// Gives the config work time to run before settle handles its answer.
		Thread.sleep(300);
		settle();
		// The toast text is the DID of the device that joined, a space, then config_success.
		assertTrue(ShadowToast.showedToast(SETUP_BS + " " + config.getString(R.string.config_success)));
	}

	/** Network Maison (WEP, its key has an accent) is near the phone too. */
	static void maisonNearby() {
		// This replaces the earlier scan list, so HomeNet is listed again beside Maison.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:1a:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("Maison", "00:1a:00:00:00:02", "[WEP][ESS]", -60, 2412)));
	}

	/** The security mode that the Wi-Fi screen gave the setup screen of this class. */
	static int modeSent(Class<?> setup) {
		// follow puts newer controllers first, so this gives the wifi_mode extra of the newest
		// screen of the class. It returns -1 when no such screen was started or the extra is
		// absent.
		for (ActivityController<? extends Activity> c : StartAppTest.started)
			if (c.get().getClass() == setup)
				return c.get().getIntent().getIntExtra("wifi_mode", -1);
		return -1;
	}

	@Test
	public void soundWaveOnATypedNetworkWithAnAccentedKey() throws Exception {
		GuideWiFiInformationActivity info = wifiScreen(WAVE_LABEL, "clé-maison");
		maisonNearby();
		// A typed network other than the connected one; its mode must come from Maison's WEP scan
		// entry, and the screen must send 5.
		info.ssid_edit.setText("Maison");
		long t = System.currentTimeMillis();
		assertTrue(click(info, info.next_btn) instanceof MainActivity);
		// Under 6000 ms of real time, since setup ends once the camera is found.
		assertTrue(System.currentTimeMillis() - t < 6000); // no wait for the rest of the sound once the camera is found
		assertAddedOnline("Porch", SETUP_IPC);
		assertEquals(5, modeSent(GuideBeginConfigActivity.class));
	}

	/** The user leaves the setup screen by the back key: it closes at once and its countdown stops. */
	static void leave(Activity setup) throws Exception {
		setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key alone must mark the screen finishing; destroying it must then take under 2
		// seconds.
		assertTrue(setup.isFinishing());
		long t = System.currentTimeMillis();
		StartAppTest.started.get(0).pause().stop().destroy();
		assertTrue(System.currentTimeMillis() - t < 2000);
		// Read before 10 seconds of looper time and compared after, so a countdown still running
		// would show as a changed value.
		Object left = LiveViewTest.field(setup, "value");
		ShadowChoreographer.setPaused(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ShadowChoreographer.setPaused(false);
		assertEquals(left, LiveViewTest.field(setup, "value"));
	}

	@Test
	public void leavingTheSetupScreensStopsTheirWork() throws Exception {
		GuideWiFiInformationActivity info = wifiScreen(WAVE_LABEL, "wrongkey");
		leave(click(info, info.next_btn)); // while it still sends the sound
		info = wifiScreen("did=" + SETUP_IPC + "\nwifiCfg=4\naudioHZ=2\ndevType=0", "wrongkey");
		Activity qr = click(info, info.next_btn);
		leave(click(qr, qr.findViewById(R.id.next_btn)));
		BatteryGuideWiFiInformationActivity bs = (BatteryGuideWiFiInformationActivity) follow(new Intent(app(),
				BatteryGuideWiFiInformationActivity.class).putExtra("camera_name", "Porch").putExtra("cameraid", SETUP_BS)
				.putExtra("camera_user", "admin").putExtra("camera_pwd", "123456")); // as BatteryGuideAddCameraActivity
		bs.wifi_pwd_edit.setText("wrongkey");
		BatteryGuideBeginConfigActivity begin = (BatteryGuideBeginConfigActivity) click(bs, bs.next_btn);
		// Polls up to 100 × 100 ms for back to be enabled, so leave runs only once the sound has
		// been sent.
		for (int t = 0; t < 100 && !begin.begin_config_back.isEnabled(); t++) { // back is enabled once the sound is sent
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		leave(begin);
		// Started directly with no extras, then its button is pressed with the key field left as
		// it is.
		Activity config = follow(new Intent(app(), ConfigureWifiActivity.class)); // as the More tab
		config.findViewById(R.id.config_wifi_btn).performClick();
		long t = System.currentTimeMillis();
		config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back during one-key setup must return in under 2 seconds and finish the screen.
		assertTrue(System.currentTimeMillis() - t < 2000);
		assertTrue(config.isFinishing());
	}

	@Test
	public void backFromTheCameraFormShowsTheConnectGuide() throws Exception {
		phoneOnWifi();
		Activity connect = scan(categorize((MainActivity) launch(), R.id.categorize_wireless_btn), WAVE_LABEL);
		GuideAddCameraActivity add = (GuideAddCameraActivity) click(connect, connect.findViewById(R.id.scan_code_btn));
		// Back from the naming form must open GuideConnectCameraActivity.
		assertTrue(click(add, add.guide_back_btn) instanceof GuideConnectCameraActivity);
	}
}
