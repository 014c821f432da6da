/*
 * Each test starts the app with one camera saved by launchWith and reaches SettingActivity or a
 * page under it by tapping list rows. It changes values, then opens the same row again to read
 * what the camera sends back. The static helpers launchWith, edit, row, setting, reshow, type,
 * swipeDelete, confirm and text are shared with other test classes. A screen the test returns to
 * is brought back through reshow, which replays its lifecycle on the controller kept in
 * StartAppTest.started.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;

import com.example.samplesep2p_appsdk.CamObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import obvarex.p2pipcam.db.DataBaseHelper;
import wansview.p2pwificam.client.R;

// The camera settings jobs, each reached as a user reaches it: camera list → EditCameraActivity →
// SettingActivity; each checks what the stand-in camera holds afterwards (the next get shows it).
// DeviceAndAlarmSettingsTest has the rest and uses these helpers.
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	@After
	public void close() throws Exception {
		closeAll();
	}

	/** The app started with one saved camera; gives MainActivity. */
	static Activity launchWith(String did, String pwd) throws Exception {
		// The 0 after the password, where base stations get 3, is the value a plain camera row
		// carries in column 5.
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Cam", did, "admin", pwd, 0, 1,
				"1", 1, 0xFF, 0, "1");
		return launch();
	}

	/** EditCameraActivity of the first camera, opened from its row of the camera list. */
	static Activity edit(Activity main) throws Exception {
		ListView list = ((MainActivity) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.listviewCamera);
		// The row view is built from IpcamClientActivity.listAdapter rather than taken from the
		// ListView, so it exists even before the list lays out. Its settings button starts
		// EditCameraActivity.
		return click(main, IpcamClientActivity.listAdapter.getView(0, null, list).findViewById(R.id.imgBtnPPPPSetting));
	}

	/** Taps row pos of a list of the screen and follows what it starts. */
	static Activity row(Activity a, int listId, int pos) throws Exception {
		ListView l = a.findViewById(listId);
		// As in BaseStationTest.item, the position doubles as the id. settle lets the start run
		// before the newest started intent is followed.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		settle();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** SettingActivity, from EditCameraActivity's "advanced settings". */
	static Activity setting(Activity main) throws Exception {
		Activity edit = edit(main);
		return click(edit, edit.findViewById(R.id.advancedSetting));
	}

	/** SettingActivity of the first camera of the settings file (X1, SD card, temperature sensor). */
	static Activity setting() throws Exception {
		return setting(launchWith("WVCA-001001-AAAAA", "123456"));
	}

	/** The screen comes back to the front after the one above it closed. */
	static void reshow(Activity a) throws Exception {
		// Settles so the child's finish has run, then replays pause, stop, restart and resume on
		// a's controller, as a return to the front would, so a reloads. If a is not in started,
		// nothing is replayed.
		settle();
		for (ActivityController<? extends Activity> c : started)
			if (c.get() == a)
				c.pause().stop().restart().resume();
		settle();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Swipes row pos of a swipe-menu list open and taps its first button. */
	static void swipeDelete(ListView list, int pos) throws Exception {
		// At the row's vertical middle, the swipe goes down 10 px inside the right edge, moves to
		// half the width at 50 ms and lifts at x 10 at 100 ms. getChildAt counts only visible
		// children, so pos must be on screen.
		View row = list.getChildAt(pos);
		int y = (row.getTop() + row.getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		settle();
		((ViewGroup) ((ViewGroup) list.getChildAt(pos)).getChildAt(1)).getChildAt(0).performClick();
		settle();
	}

	/** Taps the right (OK) button of the question shown. */
	static void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void wifiChosenAndSaved() throws Exception {
		Activity setting = setting();
		// Row 0 of settinglist is the Wi-Fi page, which shows the current network and the ones
		// found.
		Activity wifi = row(setting, R.id.settinglist, 0);
		String shown = screen(wifi);
		assertEquals("HomeNet", text(wifi, R.id.wifi_current));
		assertTrue(shown, shown.contains("Office-2G"));
		((ListView) wifi.findViewById(R.id.wifi_list)).performItemClick(null, 1, 1);
		type(wifi, R.id.wifi_key, "office2024");
		wifi.findViewById(R.id.wifi_ok).performClick();
		settle();
		assertTrue(wifi.isFinishing());
		// Opened again, the page shows the chosen network as current.
		assertEquals("Office-2G", text(row(setting, R.id.settinglist, 0), R.id.wifi_current));
	}

	@Test
	public void usersAddedEditedDeletedByRole() throws Exception {
		UserListActivity users = (UserListActivity) row(setting(), R.id.settinglist, 1);
		assertEquals("admin", users.adminList.get(0).get("user_name"));
		Activity add = click(users, users.findViewById(R.id.user_list_add));
		type(add, R.id.add_user_name, "maria");
		type(add, R.id.add_user_pwd, "maria2024");
		// The operator role puts the new user in guestList.
		add.findViewById(R.id.add_operator_role).performClick();
		add.findViewById(R.id.add_user_done).performClick();
		reshow(users);
		assertEquals("maria", users.guestList.get(0).get("user_name"));
		Activity edit = row(users, R.id.guestlistview, 0);
		// short1, six characters, leaves done disabled, while maria2025 enables it.
		type(edit, R.id.edituserpwd, "short1");
		assertFalse(edit.findViewById(R.id.edit_user_done).isEnabled());
		type(edit, R.id.edituserpwd, "maria2025");
		// The viewer role moves the user from guestList to viewerList, with the new password.
		edit.findViewById(R.id.edit_viewer_role).performClick();
		edit.findViewById(R.id.edit_user_done).performClick();
		reshow(users);
		assertEquals(0, users.guestList.size());
		assertEquals("maria2025", users.viewerList.get(0).get("user_pwd"));
		// The viewer is deleted by swiping. Swiping the only admin is refused with a toast, so
		// adminList keeps 1.
		swipeDelete(users.visitor_listview, 0);
		swipeDelete(users.admin_listview, 0);
		assertEquals(users.getString(R.string.this_user_no_delete), ShadowToast.getTextOfLatestToast());
		reshow(users);
		assertEquals(0, users.viewerList.size());
		assertEquals(1, users.adminList.size());
	}

	@Test
	public void passwordsBeginningAndEndingWithADigitAreTaken() throws Exception {
		UserListActivity users = (UserListActivity) row(setting(), R.id.settinglist, 1);
		Activity add = click(users, users.findViewById(R.id.user_list_add));
		type(add, R.id.add_user_name, "maria");
		// Passwords that begin and end with a digit are accepted on add and on edit. With no role
		// tapped, the user shows in the viewer list.
		type(add, R.id.add_user_pwd, "2024maria5");
		add.findViewById(R.id.add_user_done).performClick();
		reshow(users);
		Activity edit = row(users, R.id.visitorlistview, 0);
		type(edit, R.id.edituserpwd, "1maria2025");
		edit.findViewById(R.id.edit_user_done).performClick();
		reshow(users);
		assertEquals("1maria2025", users.viewerList.get(0).get("user_pwd"));
	}

	@Test
	public void usersLeftWhileAskingStopCounting() throws Exception {
		Activity setting = setting();
		IpcamClientActivity.ms_arrCamObjs.get(0).disconnectDev(); // the camera drops: no answer comes
		settle();
		UserListActivity users = (UserListActivity) row(setting, R.id.settinglist, 1);
		// Back, then the lifecycle is ended by hand. After 15 s of main-looper time no toast may
		// appear, so the unanswered request must not report once the screen is gone.
		users.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (ActivityController<? extends Activity> c : started)
			if (c.get() == users)
				c.pause().stop().destroy();
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void ownPasswordChangedIsSavedAndConnectsAgain() throws Exception {
		UserListActivity users = (UserListActivity) row(setting(), R.id.settinglist, 1);
		Activity edit = row(users, R.id.adminlistview, 0);
		// On the admin's own row the delete button is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.deluser).getVisibility());
		type(edit, R.id.edituserpwd, "secret2024");
		edit.findViewById(R.id.edit_user_done).performClick();
		// The new own password makes the app start another screen, which is followed. After 3.5 s
		// of real time the camera has connected again, and CamObj reports status 11 with the new
		// password, which column 4 of the row also holds.
		settle();
		follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Thread.sleep(3500);
		settle();
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		assertEquals(11, cam.getStatus());
		assertEquals("secret2024", cam.getPwd());
		Cursor c = DataBaseHelper.getInstance(users).fetchAllCameras();
		assertTrue(c.moveToFirst());
		assertEquals("secret2024", c.getString(4));
	}

	@Test
	public void dateTimeZoneAndNtpSaved() throws Exception {
		Activity setting = setting();
		// 86400 s is one day after the epoch, so the date page reads 1970-01-02 and shows NTP
		// checked.
		IpcamClientActivity.ms_arrCamObjs.get(0).setDateTime(86400, 0, 1, "pool.ntp.org"); // the camera's clock is off
		Activity date = row(setting, R.id.settinglist, 2);
		assertTrue(text(date, R.id.date_camera_time).startsWith("1970-01-02"));
		assertTrue(((CheckBox) date.findViewById(R.id.date_ntp)).isChecked());
		date.findViewById(R.id.date_sync_phone).performClick();
		((Spinner) date.findViewById(R.id.date_timezone)).setSelection(40); // GMT+08:00
		// Tapping the box turns NTP off before the server is typed.
		date.findViewById(R.id.date_ntp).performClick();
		type(date, R.id.date_ntp_server, "time.example.org");
		date.findViewById(R.id.date_ok).performClick();
		settle();
		assertTrue(date.isFinishing());
		date = row(setting, R.id.settinglist, 2);
		assertEquals("GMT+08:00", ((Spinner) date.findViewById(R.id.date_timezone)).getSelectedItem());
		assertFalse(((CheckBox) date.findViewById(R.id.date_ntp)).isChecked());
		assertEquals("time.example.org", text(date, R.id.date_ntp_server));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// Read in GMT+08:00, the camera time must be within 5 s of now, since sync to phone sent
		// the phone's clock.
		assertEquals(System.currentTimeMillis(), f.parse(text(date, R.id.date_camera_time)).getTime(), 5000);
	}

	@Test
	public void sdCardScheduleChannelAndFormat() throws Exception {
		Activity setting = setting();
		// An executor that drops every runnable, so the task started after formatting never runs.
		ShadowPausedAsyncTask.overrideExecutor(r -> {}); // the 60 s wait after formatting
		SettingSDCardActivity sd = (SettingSDCardActivity) row(setting, R.id.settinglist, 3);
		assertEquals("7580MB", text(sd, R.id.tv_sd_total));
		assertEquals("7555MB", text(sd, R.id.tv_sd_remain));
		assertEquals("5", text(sd, R.id.edit_record_length));
		// 16 is refused with the range toast, and 12 is then accepted.
		type(sd, R.id.edit_record_length, "16");
		sd.findViewById(R.id.ok).performClick();
		assertEquals(sd.getString(R.string.sdcard_range), ShadowToast.getTextOfLatestToast());
		type(sd, R.id.edit_record_length, "12");
		// The schedule box is turned on, and the second entry of the channel popup is picked,
		// which reads 2,720P on the next visit.
		sd.findViewById(R.id.cbx_coverage).performClick(); // overwrite off
		sd.findViewById(R.id.cbx_record_time).performClick();
		sd.findViewById(R.id.sdcard_record_channel_imagebtn).performClick();
		((ViewGroup) sd.popMenuTxt.getContentView()).getChildAt(1).performClick();
		sd.findViewById(R.id.ok).performClick();
		settle();
		assertTrue(sd.isFinishing());
		sd = (SettingSDCardActivity) row(setting, R.id.settinglist, 3);
		assertEquals("12", text(sd, R.id.edit_record_length));
		assertTrue(((CheckBox) sd.findViewById(R.id.cbx_record_time)).isChecked());
		assertFalse(((CheckBox) sd.findViewById(R.id.cbx_coverage)).isChecked());
		assertEquals("2,720P", text(sd, R.id.edit_record_channel));
		// After a confirmed format, the remaining size equals the total, 7580MB, on the next
		// visit.
		sd.findViewById(R.id.btnFormatSDCard).performClick();
		confirm();
		assertEquals("7580MB", text(row(setting, R.id.settinglist, 3), R.id.tv_sd_remain));
	}

	@Test
	public void osdVolumeAndFrequencySaved() throws Exception {
		// Row 4 of settinglist opens a further list, with OSD, volume and AC frequency at rows 0
		// to 2.
		Activity other = row(setting(), R.id.settinglist, 4);
		Activity osd = row(other, R.id.settinglist, 0);
		osd.findViewById(R.id.osdname_checkbox).performClick();
		type(osd, R.id.osd_name_edit, "Front door");
		osd.findViewById(R.id.osd_ok).performClick();
		assertFalse(osd.isFinishing()); // no spaces
		type(osd, R.id.osd_name_edit, "FrontDoor");
		osd.findViewById(R.id.osd_ok).performClick();
		settle();
		assertTrue(osd.isFinishing());
		Activity volume = row(other, R.id.settinglist, 1);
		// A microphone volume of 0 is refused with the range toast, and 30 with 70 is then saved.
		type(volume, R.id.mic_volume_edit, "0");
		volume.findViewById(R.id.volume_setting_ok).performClick();
		assertEquals(volume.getString(R.string.range_other_settin), ShadowToast.getTextOfLatestToast());
		type(volume, R.id.mic_volume_edit, "30");
		type(volume, R.id.speaker_volume_edit, "70");
		volume.findViewById(R.id.volume_setting_ok).performClick();
		settle();
		AcfrequencySettingActivity ac = (AcfrequencySettingActivity) row(other, R.id.settinglist, 2);
		assertEquals("50HZ", text(ac, R.id.ac_frequency_edit));
		// The second popup entry switches 50HZ to 60HZ.
		ac.findViewById(R.id.ac_frequency_imgbtn).performClick();
		((ViewGroup) ac.popMenuTxt.getContentView()).getChildAt(1).performClick();
		ac.findViewById(R.id.ac_frequency_setting_ok).performClick();
		settle();
		osd = row(other, R.id.settinglist, 0);
		assertEquals("FrontDoor", text(osd, R.id.osd_name_edit));
		assertTrue(((CheckBox) osd.findViewById(R.id.osdname_checkbox)).isChecked());
		volume = row(other, R.id.settinglist, 1);
		assertEquals("30", text(volume, R.id.mic_volume_edit));
		assertEquals("70", text(volume, R.id.speaker_volume_edit));
		assertEquals("60HZ", text(row(other, R.id.settinglist, 2), R.id.ac_frequency_edit));
	}
}
