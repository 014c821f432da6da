/*
 * Drives the app under Robolectric as a user would, from MainActivity's camera list, to add a base
 * station (by LAN search, QR label, sound-wave Wi-Fi guide or its hotspot), pair battery cameras
 * with it, edit it and delete it. Each test starts the app with launch or launchWithBS and moves
 * between screens with click, item and next. It then checks the text that screen returns and the
 * rows DataBaseHelper has stored. Helpers come from StartAppTest, AddCameraJobsTest,
 * CameraSettingsTest and WifiSetupJobsTest, and BatteryCameraTest reuses BS, list, launchWithBS,
 * item and ok from here.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.AddCameraJobsTest.frame;
import static obvarex.p2pwificam.client.CameraSettingsTest.text;
import static obvarex.p2pwificam.client.StartAppTest.click;
import static obvarex.p2pwificam.client.StartAppTest.follow;
import static obvarex.p2pwificam.client.StartAppTest.launch;
import static obvarex.p2pwificam.client.StartAppTest.screen;
import static obvarex.p2pwificam.client.StartAppTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;


import com.p2p.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;
import wansview.p2pwificam.client.R;

// Jobs on the base station itself: adding it, pairing battery cameras with it, the battery Wi-Fi
// guide, and its settings, each as a user runs it from the camera list.
@RunWith(RobolectricTestRunner.class)
public class BaseStationTest {
	/**
	 * BS is the DID that launchWithBS saves and that the LAN search offers. BS_SETUP is the label
	 * scanned in the Wi-Fi guide and the hotspot name joined after the guide fails.
	 */
	static final String BS = "WVBS-003001-EEEEE", BS_SETUP = "WVBS-003002-FFFFF";

	/**
	 * After every test, clean-up is handed to StartAppTest.closeAll.
	 */
	@After
	public void close() throws Exception {
		StartAppTest.closeAll();
	}

	/** The camera list shown in MainActivity's tab. */
	static Activity list(Activity main) {
		// MainActivity hosts its tabs through a LocalActivityManager, so row views such as
		// add_battery_line, imgSnapshot or imgBtnPPPPSetting must be looked up in this current
		// activity and not in main itself.
		return ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
	}

	/** The app started with the base station saved (with this password). */
	static Activity launchWithBS(String pwd) throws Exception {
		// The row is written before launch so the app reads it at start-up. The 3 after the
		// password is the value the add tests later expect in column 5 of a base station row,
		// where a plain camera row holds 0.
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Hall", BS, "admin", pwd, 3, 1,
				"0", 1, 0xFF, 0, "1");
		return launch();
	}

	/**
	 * Settles first so the tap's start has run, then follows the newest started intent. Each call
	 * takes one started intent, so call it once per screen change.
	 */
	static Activity next() throws Exception {
		settle();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps a row of a list of the screen and follows the screen it starts. */
	static Activity item(Activity a, int listId, int pos) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		// The position is also passed as the id, so a listener that reads either gets the row
		// index.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return next();
	}

	/** Answers the question dialog shown last with OK. */
	static void ok() throws Exception {
		// Only the latest alert dialog is answered, so call this right after the tap that asks the
		// question; settle lets the work that OK starts finish before the next check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void addBaseStationFoundInLANOrByItsQRLabel() throws Exception {
		// Granted so the scan step can open CaptureActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity main = launch();
		Activity cat = click(main, list(main).findViewById(R.id.add_battery_line));
		AddBSActivity add = (AddBSActivity) click(cat, cat.findViewById(R.id.bs_already_connected_network_rela));
		add.findViewById(R.id.btn_searchCamera).performClick();
		// StartAppTest.searched lets the search on add run. Idling the main looper for
		// SEARCH_USE_TIME then ends the search and shows its results dialog.
		StartAppTest.searched(add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AddBSActivity.SEARCH_USE_TIME));
		AlertDialog found = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, found.getListView().getAdapter().getCount()); // the cameras and the NVR are not offered
		shadowOf(found).clickOnItem(0);
		// Picking the single result fills both the name field, expected as BS_003001, and the DID
		// field.
		assertEquals("BS_003001 " + BS, text(add, R.id.editDevName) + " " + text(add, R.id.editDID));
		((EditText) add.findViewById(R.id.editDID)).setText("");
		// The DID field was cleared just before, so the next check shows the value came from the
		// scanned label and not from the search.
		CaptureActivity capture = (CaptureActivity) click(add, add.findViewById(R.id.scan_code_img));
		// AddCameraJobsTest.frame builds a preview frame that carries BS as its code.
		capture.onPreviewFrame(frame(BS), null);
		// Robolectric does not deliver results by itself. The request add made is read back, and
		// CaptureActivity's result code and intent are passed to add as its result.
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(BS, text(add, R.id.editDID));
		((EditText) add.findViewById(R.id.editPwd)).setText("123456");
		click(add, add.findViewById(R.id.done));
		String shown = screen(main);
		// The row is expected as name, DID, status and then 2, the same number baseStationSettings
		// reads from alread_connected_camera_num_txt.
		assertTrue(shown, shown.contains("BS_003001\n" + BS + "\nOnline\n2\n"));
		Cursor c = DataBaseHelper.getInstance(main).fetchAllCameras();
		assertTrue(c.moveToFirst());
		// Column 2 holds the DID and column 5 must be 3, as for the row launchWithBS writes.
		assertEquals(BS + " 3", c.getString(2) + " " + c.getInt(5));
	}

	@Test
	public void pairBatteryCameraFromTheAddScreens() throws Exception {
		Activity main = launchWithBS("123456");
		Activity cat = click(main, list(main).findViewById(R.id.add_battery_line));
		Activity sync = click(cat, cat.findViewById(R.id.pair_battery_camera_rela));
		Activity pairing = click(sync, sync.findViewById(R.id.continue_btn));
		// The pairing screen reports success with 3, one more than the 2 the row showed before.
		assertEquals(main.getString(R.string.connect_bs_success, 3), text(pairing, R.id.pair_status_txt));
		ListView cameras = (ListView) list(main).findViewById(R.id.listviewCamera);
		cameras.setSelection(cameras.getCount() - 1); // the base stations are at the list's end
		// Lets the list lay out the rows scrolled into view before screen reads them.
		settle();
		assertTrue(screen(main).contains("Online\n3\n"));
	}

	/** The phone on HomeNet, the label of the base station in setup scanned and the device named: the battery
	 *  Wi-Fi screen, with the key typed. */
	static BatteryGuideWiFiInformationActivity wifiScreen(Activity main, String key) throws Exception {
		// phoneOnWifi puts the phone on HomeNet, which is why the guide's SSID field is expected
		// to hold HomeNet.
		WifiSetupJobsTest.phoneOnWifi();
		Activity cat = click(main, list(main).findViewById(R.id.add_battery_line));
		Activity tip = click(cat, cat.findViewById(R.id.add_battery_camera_via_wifi_method_rela));
		Activity reset = click(tip, tip.findViewById(R.id.add_battery_camera_next_btn));
		CaptureActivity capture = (CaptureActivity) click(reset, reset.findViewById(R.id.next_btn));
		// Scanning BS_SETUP's label starts the guide screen, and next follows it.
		capture.onPreviewFrame(frame(BS_SETUP), null);
		BatteryGuideAddCameraActivity guide = (BatteryGuideAddCameraActivity) next();
		assertEquals(BS_SETUP, guide.guide_add_did.getText().toString());
		guide.guide_add_name.setText("Porch");
		guide.guide_add_user.setText("admin");
		guide.guide_add_pwd.setText("123456");
		BatteryGuideWiFiInformationActivity info = (BatteryGuideWiFiInformationActivity) click(guide, guide.next_btn);
		assertEquals("HomeNet", info.ssid_edit.getText().toString());
		info.wifi_pwd_edit.setText(key);
		return info;
	}

	@Test
	public void batteryWiFiGuideAddsTheBaseStationThenPairsACamera() throws Exception {
		Activity main = launch();
		BatteryGuideWiFiInformationActivity info = wifiScreen(main, "homepass1");
		Activity after = click(info, info.next_btn); // the sound wave; the base station joins and is found
		assertTrue(after instanceof AddBSAfterPairActivity);
		// Added this way, the base station shows a count of 0 until a camera is paired.
		assertTrue(screen(main).contains("Porch\n" + BS_SETUP + "\nOnline\n0\n"));
		after.findViewById(R.id.back).performClick();
		Activity none = click(main, list(main).findViewById(R.id.imgSnapshot)); // no camera paired yet
		Activity sync = click(none, none.findViewById(R.id.pair_camera_btn));
		// Continuing on the sync screen pairs one camera, so the count goes from 0 to 1.
		click(sync, sync.findViewById(R.id.continue_btn));
		assertTrue(screen(main).contains("Porch\n" + BS_SETUP + "\nOnline\n1\n"));
	}

	@Test
	public void batteryWiFiGuideOnATypedNetworkWithAnAccentedKey() throws Exception {
		BatteryGuideWiFiInformationActivity info = wifiScreen(launch(), "clé-maison");
		// maisonNearby makes a network named Maison visible before its name is typed over HomeNet.
		WifiSetupJobsTest.maisonNearby();
		info.ssid_edit.setText("Maison");
		assertTrue(click(info, info.next_btn) instanceof AddBSAfterPairActivity);
		// modeSent reads what BatteryGuideBeginConfigActivity sent, and 5 is the value expected
		// for this typed network with its accented key.
		assertEquals(5, WifiSetupJobsTest.modeSent(BatteryGuideBeginConfigActivity.class));
	}

	@Test
	public void failedSoundWaveThenAddedThroughItsHotspot() throws Exception {
		Activity main = launch();
		BatteryGuideWiFiInformationActivity info = wifiScreen(main, "wrongkey");
		// With wrongkey the base station does not join, so the guide runs its countdown.
		click(info, info.next_btn);
		ShadowChoreographer.setPaused(true); // the screen is not redrawn while the countdown runs
		// Idles TOTAL_TIME ticks of DELAY_TIME ms each, the whole countdown. The cast to long
		// comes before the product so it is not taken in int, and at the end a dialog offers the
		// hotspot path.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				(long) BatteryGuideBeginConfigActivity.TOTAL_TIME * BatteryGuideBeginConfigActivity.DELAY_TIME));
		// Unpaused again so that later screens draw.
		ShadowChoreographer.setPaused(false);
		// The app_add_battery_txt view inside the dialog starts the hotspot add screen, which
		// click follows.
		Activity ap = click(info, ShadowDialog.getLatestDialog().findViewById(R.id.app_add_battery_txt));
		WifiInfo hotspot = ShadowWifiInfo.newInstance(); // the user joins the device's hotspot in the phone's settings
		shadowOf(hotspot).setSSID(BS_SETUP);
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
		// Searching while the phone reports BS_SETUP as its SSID fills the name and DID from the
		// device reached there.
		ap.findViewById(R.id.btn_searchCamera).performClick();
		settle();
		assertEquals("BS_003002 " + BS_SETUP, text(ap, R.id.editDevName1) + " " + text(ap, R.id.editDID1));
		((EditText) ap.findViewById(R.id.editPwd1)).setText("123456");
		assertTrue(click(ap, ap.findViewById(R.id.done)) instanceof AddBSAfterPairActivity);
		assertTrue(screen(main).contains("BS_003002\n" + BS_SETUP + "\nOnline\n0\n"));
	}

	@Test
	public void typedDIDIsABaseStationAfterASearchHitACamera() throws Exception {
		Activity main = launch();
		// Opened directly with an intent, not through the menus.
		Activity ap = follow(new Intent(main, APAddBatteryCameraActivity.class));
		ap.findViewById(R.id.btn_searchCamera).performClick();
		settle();
		// The search finds a camera and fills its name. The name, DID and password are then typed
		// over it with a base station DID.
		assertEquals("Cam_001001", text(ap, R.id.editDevName1));
		((EditText) ap.findViewById(R.id.editDevName1)).setText("Garage");
		((EditText) ap.findViewById(R.id.editDID1)).setText(BS);
		((EditText) ap.findViewById(R.id.editPwd1)).setText("123456");
		click(ap, ap.findViewById(R.id.done));
		// The typed DID decides the kind: the row shows as a base station with a count of 2, and
		// column 5 is stored as 3, not the 0 a camera gets.
		assertTrue(screen(main).contains("Garage\n" + BS + "\nOnline\n2\n"));
		Cursor c = DataBaseHelper.getInstance(main).fetchAllCameras();
		assertTrue(c.moveToFirst());
		assertEquals(BS + " 3", c.getString(2) + " " + c.getInt(5));
	}

	@Test
	public void baseStationSettings() throws Exception {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Hall", "WVBS-003001-EEEEX", "admin",
				"000000", 3, 1, "0", 1, 0xFF, 0, "1"); // a mistyped DID
		Activity main = launch();
		// A DID that cannot be reached shows the invalid-ID status in its row.
		assertTrue(screen(main).contains(main.getString(R.string.pppp_status_invalid_id)));
		Activity edit = click(main, list(main).findViewById(R.id.imgBtnPPPPSetting));
		((EditText) edit.findViewById(R.id.editDevName1)).setText("Hall 2");
		((EditText) edit.findViewById(R.id.editDID1)).setText(BS);
		((EditText) edit.findViewById(R.id.editPwd1)).setText("123456");
		edit.findViewById(R.id.done).performClick();
		settle();
		// With the DID corrected, the same row comes online with a count of 2.
		assertTrue(screen(main).contains("Hall 2\n" + BS + "\nOnline\n2\n"));
		Cursor c = DataBaseHelper.getInstance(main).fetchAllCameras();
		assertTrue(c.moveToFirst());
		// Column 1 is the name and column 4 the password, so both edits reach the stored row.
		assertEquals("Hall 2 123456", c.getString(1) + " " + c.getString(4));
		edit = click(main, list(main).findViewById(R.id.imgBtnPPPPSetting));
		Activity set = click(edit, edit.findViewById(R.id.bs_settings_btn));
		// The settings screen shows the name, the count of connected cameras and the Wi-Fi
		// network.
		assertEquals("Hall 2 2 HomeNet", text(set, R.id.bs_name_txt) + " " + text(set, R.id.alread_connected_camera_num_txt)
				+ " " + text(set, R.id.bs_wifi_txt));
		// One expected text per row of settinglist, in order. Row i is tapped through item, and
		// the page it opens must contain expect[i]. The last page shows the network, the firmware
		// label and the version together.
		String[] expect = { "admin", "7580MB", "Camera time", "Reboot base station", "Push notifications", "HomeNet\nFirmware version\n1.3.0.7" };
		for (int i = 0; i < expect.length; i++) {
			String shown = screen(item(set, R.id.settinglist, i));
			assertTrue(shown, shown.contains(expect[i]));
		}
		// The more-information page must contain the text 00:1A:.
		assertTrue(screen(click(set, set.findViewById(R.id.more_information_img))).contains("00:1A:"));
		// Deleting and confirming empties both the in-memory list ms_batteryCamObjs and the camera
		// table.
		edit.findViewById(R.id.delcamera).performClick();
		ok();
		assertEquals(0, IpcamClientActivity.ms_batteryCamObjs.size());
		assertTrue(!DataBaseHelper.getInstance(main).fetchAllCameras().moveToFirst());
	}

	@Test
	public void addBSScreenPutsEachDeviceInItsOwnList() throws Exception {
		Activity main = launch();
		StandInCamera.joinNetwork("HomeNet", "homepass1", "WVCD-001004-GGGGG"); // a camera answers after the base station
		Activity cat = click(main, list(main).findViewById(R.id.add_battery_line));
		AddBSActivity add = (AddBSActivity) click(cat, cat.findViewById(R.id.bs_already_connected_network_rela));
		add.findViewById(R.id.btn_searchCamera).performClick();
		StartAppTest.searched(add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AddBSActivity.SEARCH_USE_TIME));
		// The negative button closes the results dialog without a pick.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		add.findViewById(R.id.btn_searchCamera).performClick(); // the results again
		// Row 0 of the reopened results is taken, and the next check expects it to be the base
		// station even though a camera also answered.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) add.findViewById(R.id.editPwd)).setText("123456");
		click(add, add.findViewById(R.id.done));
		assertEquals(BS, IpcamClientActivity.ms_batteryCamObjs.get(0).getDid());
		cat = click(main, list(main).findViewById(R.id.add_battery_line));
		// A camera DID typed on the base station add screen is expected to be kept as a camera.
		AddCameraJobsTest.typeAndAdd(click(cat, cat.findViewById(R.id.bs_already_connected_network_rela)), "Garden", "WVCC-001003-CCCCC");
		assertEquals("WVCC-001003-CCCCC", IpcamClientActivity.ms_arrCamObjs.get(0).getDid()); // moved, keeping its row
		Cursor c = DataBaseHelper.getInstance(main).fetchAllCameras();
		// There are two rows, and the camera is the last one. It has 0 in column 5, where the base
		// station row has 3.
		assertTrue(c.moveToLast() && c.getCount() == 2);
		assertEquals("WVCC-001003-CCCCC 0", c.getString(2) + " " + c.getInt(5));
		c.close();
	}
}
