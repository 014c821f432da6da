/*
 * Drives the app's add-camera screens from the camera list and checks the result both in
 * IpcamClientActivity's lists and in the database. StartAppTest's helpers launch the app, click a
 * view and follow the activity it starts, and settle lets pending work finish. The helpers here
 * reach an add screen through the categorize page. They feed CaptureActivity a camera preview
 * frame drawn from a generated QR label, and they check that a camera was added, is online and was
 * saved. closeAll runs after each test.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.StartAppTest.click;
import static obvarex.p2pwificam.client.StartAppTest.follow;
import static obvarex.p2pwificam.client.StartAppTest.launch;
import static obvarex.p2pwificam.client.StartAppTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obvarex.p2pipcam.db.DataBaseHelper;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;
import wansview.p2pwificam.client.R;

// Adding cameras by hand, from a LAN search, from the QR label, and a wired camera given its Wi-Fi.
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {
	@After
	public void close() throws Exception {
		// Closing everything after each test keeps screens and cameras from carrying into the next
		// one.
		StartAppTest.closeAll();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** From the camera list's "add" line to the way of adding picked by its button id. */
	static Activity categorize(MainActivity main, int way) throws Exception {
		// The list is in MainActivity's current tab activity, so the add line is looked up there,
		// not in MainActivity's own views.
		Activity categorize = click(main, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.add_network_line));
		return click(categorize, categorize.findViewById(way));
	}

	/** An NV21 preview frame of the phone's camera showing a QR label with this text. */
	static byte[] frame(String text) throws Exception {
		// The camera is opened only to learn its preview size and released at once, so the frame
		// matches what CaptureActivity receives.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		camera.release();
		// The QR code is a square as tall as the frame, placed at its left edge.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 is a full-size luma plane followed by an interleaved chroma plane at quarter size,
		// so width × height × 3 / 2 bytes; 640 × 480 gives 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// A chroma value of 128 means no colour; the loop below overwrites only the first width ×
		// height luma bytes.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
		return nv21;
	}

	/** The phone's camera sees the label: the screen CaptureActivity goes on to. */
	static Activity scan(Activity capture, String label) throws Exception {
		((CaptureActivity) capture).onPreviewFrame(frame(label), null);
		// settle lets the decode result be handled before the started activity is read.
		settle();
		return follow(shadowOf(app()).getNextStartedActivity());
	}

	/** The camera is in the camera list, online, and saved. */
	static CamObj assertAddedOnline(String name, String did) {
		CamObj cam = null;
		// Keeps the last camera with this DID; if none matches, cam stays null and the next line
		// fails.
		for (CamObj c : IpcamClientActivity.ms_arrCamObjs)
			cam = c.getDid().equals(did) ? c : cam;
		// DID, device type 0 and status 11 are compared as one string, so a failure shows all
		// three.
		assertEquals(did + " 0 11", cam.getDid() + " " + cam.getM_nDeviceType() + " " + cam.getStatus());
		Cursor c = DataBaseHelper.getInstance(app()).fetchAllCameras();
		// The first saved row must carry this name and DID in columns 1 and 2.
		assertTrue(c.moveToFirst());
		assertEquals(name + " " + did, c.getString(1) + " " + c.getString(2));
		c.close();
		return cam;
	}

	@Test
	public void addFromLANSearch() throws Exception {
		Activity add = categorize((MainActivity) launch(), R.id.categorize_manual_btn);
		add.findViewById(R.id.btn_searchCamera).performClick();
		StartAppTest.searched(add);
		// Advancing the main looper by the whole search time makes the results dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AddCameraActivity.SEARCH_USE_TIME));
		ListView offered = ShadowAlertDialog.getLatestAlertDialog().getListView();
		String dids = "";
		// Each offered row is a map, and its DID is under "cameraid".
		for (int i = 0; i < offered.getAdapter().getCount(); i++)
			dids += ((java.util.Map<?, ?>) offered.getAdapter().getItem(i)).get("cameraid") + " ";
		assertEquals("WVCA-001001-AAAAA WVCB-001002-BBBBB WVCC-001003-CCCCC WVNV-002001-DDDDD ", dids);
		// The negative button closes the results without picking a camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		add.findViewById(R.id.btn_searchCamera).performClick(); // shows the results again
		// Item 1 is the second DID, and picking it fills the name from the DID's digits:
		// WVCB-001002-BBBBB becomes Cam_001002.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Cam_001002", ((EditText) add.findViewById(R.id.editDevName)).getText().toString());
		((EditText) add.findViewById(R.id.editPwd)).setText("888888");
		click(add, add.findViewById(R.id.done));
		assertAddedOnline("Cam_001002", "WVCB-001002-BBBBB");
	}

	@Test
	public void addByHandRefusesAnEmptyOrKnownDID() throws Exception {
		// Saving this camera first makes its DID a known one for the add screen.
		DataBaseHelper.getInstance(app()).createCamera("Garden", "WVCC-001003-CCCCC", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		Activity add = categorize((MainActivity) launch(), R.id.categorize_manual_btn);
		int listed = IpcamClientActivity.ms_arrCamObjs.size();
		((EditText) add.findViewById(R.id.editDevName)).setText("Garden 2");
		((EditText) add.findViewById(R.id.editUser)).setText("admin");
		// With the DID still empty, done only shows the input_camera_id toast.
		add.findViewById(R.id.done).performClick();
		assertEquals(add.getString(R.string.input_camera_id), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.editDID)).setText("WVCC-001003-CCCCC");
		// A DID already saved gives the double_did_show toast instead of adding.
		add.findViewById(R.id.done).performClick();
		assertEquals(add.getString(R.string.double_did_show), ShadowToast.getTextOfLatestToast());
		// After settling, neither the camera list nor the database has grown: the database still
		// holds only the camera saved above.
		settle();
		assertEquals(listed, IpcamClientActivity.ms_arrCamObjs.size());
		Cursor c = DataBaseHelper.getInstance(add).fetchAllCameras();
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void addFromQRLabel() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = (MainActivity) launch();
		Activity capture = click(main, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.add_camera_btn));
		// The label is key=value lines, and the guide reads the DID and the three numbers from
		// them.
		GuideAddCameraActivity guide = (GuideAddCameraActivity) scan(capture, "did=WVCC-001003-CCCCC\nwifiCfg=5\naudioHZ=2\ndevType=0");
		assertEquals("WVCC-001003-CCCCC", guide.guide_add_did.getText().toString());
		assertEquals("2 5 0", guide.audioHZ + " " + guide.wifiConfig + " " + guide.devType);

		follow(new Intent(app(), MainActivity.class)); // back to the list
		Activity add = categorize(main, R.id.categorize_manual_btn);
		// The scanID button on the manual add screen opens the capture screen for a result.
		capture = click(add, add.findViewById(R.id.scanID));
		scan(capture, "WVCA-001001-AAAAA");
		// The capture screen's result intent is handed back to the add screen by hand through
		// receiveResult.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(capture).getResultIntent());
		assertEquals("WVCA-001001-AAAAA", ((EditText) add.findViewById(R.id.editDID)).getText().toString());
		// A plain DID label fills the DID, and the name is derived from its digits.
		assertEquals("Cam_001001", ((EditText) add.findViewById(R.id.editDevName)).getText().toString());
	}

	@Test
	public void wiredCameraGetsTheChosenWifi() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = (MainActivity) launch();
		// The wired path is the prepare screen, then next, which opens the capture screen.
		Activity prepare = categorize(main, R.id.categorize_wired_btn);
		GuideAddCameraActivity add = (GuideAddCameraActivity) scan(click(prepare, prepare.findViewById(R.id.next_btn)),
				"WVCB-001002-BBBBB");
		add.guide_add_name.setText("Hall");
		add.guide_add_user.setText("admin");
		add.guide_add_pwd.setText("888888");
		add.next_btn.performClick();
		settle();
		CamObj cam = assertAddedOnline("Hall", "WVCB-001002-BBBBB");
		assertEquals(1, DataBaseHelper.getInstance(app()).fetchAllCameras().getCount()); // once, whatever status messages come
		// The success dialog's OK button leads to the Wi-Fi screen for the new camera.
		Activity wifi = click(add, ShadowDialog.getLatestDialog().findViewById(R.id.success_ok_btn));
		ListView networks = (ListView) wifi.findViewById(R.id.wifi_list);
		// Position 1 picks the second network the camera offers.
		networks.performItemClick(null, 1, 1);
		((EditText) wifi.findViewById(R.id.wifi_key_edit)).setText("office2024");
		// Sending the Wi-Fi returns to the camera list.
		assertTrue(click(wifi, wifi.findViewById(R.id.wifi_ok_btn)) instanceof MainActivity);

		final String[] ssid = new String[1];
		// A temporary listener reads message 305, the camera's current SSID, to confirm the
		// setting reached it.
		CallbackService.IMsg camera = new CallbackService.IMsg() {
			public void onMsg(String did, int msgId, byte[] data, int len, int extra) {
				if (msgId == 305)
					ssid[0] = new MSG_GET_CURRENT_WIFI_RESP(data).getChSSID();
			}
		};
		CallbackService.regIMsg(camera);
		cam.getCurrentwifi();
		settle();
		CallbackService.unregIMsg(camera);
		assertEquals("Office-2G", ssid[0]);
	}

	/** Fills the add screen by hand and taps done. */
	static void typeAndAdd(Activity add, String name, String did) throws Exception {
		((EditText) add.findViewById(R.id.editDevName)).setText(name);
		((EditText) add.findViewById(R.id.editDID)).setText(did);
		((EditText) add.findViewById(R.id.editUser)).setText("admin");
		((EditText) add.findViewById(R.id.editPwd)).setText("123456");
		// The camera is typed in with its DID, user admin and a fixed password, then done is
		// tapped.
		click(add, add.findViewById(R.id.done));
	}

	@Test
	public void typedDIDsAfterASearchGoToTheListOfWhatTheyAre() throws Exception {
		MainActivity main = (MainActivity) launch();
		Activity add = categorize(main, R.id.categorize_manual_btn);
		add.findViewById(R.id.btn_searchCamera).performClick(); // the base station answers last
		StartAppTest.searched(add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AddCameraActivity.SEARCH_USE_TIME));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		typeAndAdd(add, "Garden", "WVCC-001003-CCCCC");
		assertAddedOnline("Garden", "WVCC-001003-CCCCC");
		typeAndAdd(categorize(main, R.id.categorize_manual_btn), "Hall", "WVBS-003001-EEEEE"); // moves to its list
		// The base station lands in ms_batteryCamObjs, not in ms_arrCamObjs.
		assertEquals("WVBS-003001-EEEEE", IpcamClientActivity.ms_batteryCamObjs.get(0).getDid());
		Cursor c = DataBaseHelper.getInstance(app()).fetchAllCameras();
		assertTrue(c.moveToLast() && c.getCount() == 2);
		// The base station is saved as the second row, with device type 3 in column 5.
		assertEquals("WVBS-003001-EEEEE 3", c.getString(2) + " " + c.getInt(5));
		c.close();
	}

	@Test
	public void wiredGuideRefusesAnotherBrandAndSavesABaseStation() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = (MainActivity) launch();
		StandInCamera.joinNetwork("HomeNet", "homepass1", "WVCF-001006-JJJJJ"); // not a WANSVIEW camera
		// The same guide steps run first for a DID the guide refuses, then for a base station.
		for (String did : new String[] { "WVCF-001006-JJJJJ", "WVBS-003001-EEEEE" }) {
			Activity prepare = categorize(main, R.id.categorize_wired_btn);
			GuideAddCameraActivity add = (GuideAddCameraActivity) scan(click(prepare, prepare.findViewById(R.id.next_btn)), did);
			add.guide_add_name.setText("Shed");
			add.guide_add_user.setText("admin");
			add.guide_add_pwd.setText("123456");
			add.next_btn.performClick();
			settle();
			// Only the base station DID is expected to be accepted.
			boolean brand = did.startsWith("WVBS");
			assertEquals(brand ? View.VISIBLE : View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.success_line).getVisibility());
			Cursor c = DataBaseHelper.getInstance(app()).fetchAllCameras();
			// "none" stands for an empty table, which is what the refused DID must leave behind.
			assertEquals(brand ? did + " 3" : "none", c.moveToFirst() ? c.getString(2) + " " + c.getInt(5) : "none");
			c.close();
			// Index 100 is the first base station in the index scheme the settings screens use.
			if (brand) // its Wi-Fi screen gets the base station
				assertEquals(100, click(add, ShadowDialog.getLatestDialog().findViewById(R.id.success_ok_btn)).getIntent().getIntExtra("camobj_index", -1));
			follow(new Intent(app(), MainActivity.class)); // back to the list
		}
	}
}
