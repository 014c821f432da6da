/*
 * Drives the camera settings screens end to end under Robolectric: device info with a firmware
 * check and upgrade, the alarm screen with its mail and FTP screens, maintenance reboot and reset,
 * and push on and off. Navigation uses helpers statically imported from StartAppTest and
 * CameraSettingsTest (launchWith, setting, row, click, follow, type, settle, confirm, closeAll);
 * the helpers here add waiting on background work and on camera callbacks. The upgrade helper uses
 * two latches to hold the camera's callback thread at a chosen progress status, so the updating
 * screen can be built and used mid-upgrade. Tests register listeners on CallbackService or on the
 * push API and remove them before checking what was collected.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.CameraSettingsTest.*;
import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.imn.IMNmsg;
import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_REMOTE_UPGRADE_PROGRESS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wansview.p2pwificam.client.R;

// The camera settings jobs beyond the settings list (CameraSettingsTest has those): device info and
// firmware, maintenance, push, and the alarm screen from EditCameraActivity with its mail and FTP rows.
@RunWith(RobolectricTestRunner.class)
public class DeviceAndAlarmSettingsTest {
	@After
	public void close() throws Exception {
		// Runs after every test, so whatever the shared closeAll tears down is gone before the
		// next test starts.
		closeAll();
	}

	/** DeviceInfoActivity, its login to the upgrade server done. */
	static DeviceInfoActivity info(Activity main) throws Exception {
		// Opens the first row of the info list under the settings screen; get() blocks until
		// updateAsyncTask has finished, so callers read the version and address fields only after
		// that task is done.
		DeviceInfoActivity info = (DeviceInfoActivity) row(setting(main), R.id.infolistview, 0);
		info.updateAsyncTask.get();
		return info;
	}

	/** Taps "check" and opens the update screen that the answer starts. */
	static Activity check(DeviceInfoActivity info) throws Exception {
		info.findViewById(R.id.check_fireware_btn).performClick();
		// Polls up to 50 times at 100 ms, about five seconds, and stops as soon as an intent is
		// queued; peek leaves the intent in place for getNextStartedActivity below to consume.
		for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++)
			Thread.sleep(100); // the UI thread is left free: the query runs beside it
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps "update" and opens FirmwareUpdatingActivity when the camera reports the progress status given; the
	 *  camera waits there until whileHeld is done. */
	static FirmwareUpdatingActivity upgrade(Activity update, int status, Consumer<Activity> whileHeld) throws Exception {
		// at opens when the wanted status is reported; go lets the callback thread carry on, so
		// the camera's side of the upgrade stays paused at that status until go is released.
		CountDownLatch at = new CountDownLatch(1), go = new CountDownLatch(1);
		CallbackService.IMsg hold = (did, id, data, len, extra) -> {
			// Only the first message with id 453 that carries the requested status blocks: once at
			// is zero, the getCount check lets later messages through. The wait blocks the thread
			// that delivers the callback, for at most 20 seconds.
			if (id == 453 && new MSG_REMOTE_UPGRADE_PROGRESS(data).getnStatus() == status && at.getCount() > 0) {
				at.countDown();
				try {
					go.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		};
		CallbackService.regIMsg(hold);
		update.findViewById(R.id.update_fireware_btn).performClick();
		// Fails the test if the status is not reported within 20 seconds; the listener is removed
		// only after the latch has opened.
		assertTrue(at.await(20, TimeUnit.SECONDS));
		CallbackService.unregIMsg(hold);
		// Builds the updating screen from the intent the app queued when the status came, and puts
		// its controller at the head of started, the list shared with the imported helpers.
		ActivityController<FirmwareUpdatingActivity> c = Robolectric.buildActivity(FirmwareUpdatingActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		started.add(0, c);
		// setup runs the activity's lifecycle up to resumed before whileHeld gets the screen,
		// while the camera is still held.
		whileHeld.accept(c.setup().get());
		// Only now does the callback thread leave go.await, so the upgrade goes on after
		// whileHeld; settle then lets the screen react to the rest of the progress.
		go.countDown();
		settle();
		return c.get();
	}

	@Test
	public void firmwareCheckedUpgradedThenUpToDate() throws Exception {
		Activity main = launchWith("WVCA-001001-AAAAA", "123456");
		DeviceInfoActivity info = info(main);
		assertEquals("4.1.2.10", text(info, R.id.firmTextVer));
		assertEquals("192.168.1.100", text(info, R.id.lanipaddress));
		Activity update = check(info);
		assertTrue(text(update, R.id.new_software_id).endsWith(":4.1.3.0"));
		// Status 0 with an empty action: the camera is held only until the updating screen exists,
		// then released.
		upgrade(update, 0, a -> {});
		assertTrue(follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof MainActivity);
		// Opened again through the settings so the version is read after the upgrade, not from the
		// earlier screen.
		info = info(main);
		assertEquals("4.1.3.0", text(info, R.id.firmTextVer));
		// The toast count is saved before the tap because the toast arrives later from another
		// thread; the loop waits up to about five seconds for the count to change.
		int toasts = ShadowToast.shownToastCount();
		info.findViewById(R.id.check_fireware_btn).performClick();
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++)
			Thread.sleep(100); // the query's own thread shows the toast
		assertEquals(info.getString(R.string.lasted_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeCancelledWhileDownloadingKeepsTheOldFirmware() throws Exception {
		Activity main = launchWith("WVCA-001001-AAAAA", "123456");
		Activity update = check(info(main));
		// Held at status 1, the back button of the updating screen is tapped and its dialog
		// confirmed; idling the main looper runs the posted work before go releases the camera.
		upgrade(update, 1, f -> {
			f.findViewById(R.id.firm_updating_back).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertTrue(follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof MainActivity);
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		// Asks the camera for its version again and lets the answer arrive, so the version, mode
		// and status checked below come from a fresh reply.
		cam.getVersionInfo();
		settle();
		assertEquals("4.1.2.10", cam.getFWDdnsAppVer());
		assertEquals(0, cam.getnModeOfDevice());
		assertEquals(11, cam.getStatus());
	}

	/** Opens a drop-down of the screen and taps its item. */
	static void pick(View drop, int item) {
		drop.performClick();
		// The item lives in the popup that the drop-down opens, so the click on the drop-down has
		// to come first; the latest popup window of the application is searched.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** What the alarm screen shows on its three pages: boxes ticked, texts, and the week's 15-minute cells. */
	static String state(SettingTabAlarmActivty a) {
		StringBuilder sb = new StringBuilder();
		// Covers every page view in the adapter's mListViews, not only the page on screen, then
		// adds each day's map values in the order the map iterates them.
		for (View page : ((SettingTabAlarmActivty.MyPagerAdapter) ((ViewPager) a.findViewById(R.id.vPager)).getAdapter()).mListViews)
			state(page, sb);
		for (Map<Integer, Boolean> day : a.alarm_isselected_map)
			sb.append(day.values());
		return sb.toString();
	}

	/**
	 * Depth first: a CompoundButton adds + or -, any other TextView adds its text and a bar.
	 * CompoundButton extends TextView, so its test must come first. Children of AdapterViews are
	 * not visited, so list and grid rows never enter the string. Example: a ticked box followed by
	 * the label On gives "+On|".
	 */
	static void state(View v, StringBuilder sb) {
		if (v instanceof CompoundButton)
			sb.append(((CompoundButton) v).isChecked() ? "+" : "-");
		else if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				state(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void alarmSavedAndReopenedShowsTheSame() throws Exception {
		Activity edit = edit(launchWith("WVCA-001001-AAAAA", "123456"));
		SettingTabAlarmActivty a = (SettingTabAlarmActivty) click(edit, edit.findViewById(R.id.alarmsettingBtn));
		// Taken before any change, so the later inequality shows the edits altered the screen.
		String initial = state(a);
		// Toggles each of the six boxes on the first page once.
		for (int id : new int[] { R.id.checkbox_io_alarm_check, R.id.checkbox_move_alarm_check,
				R.id.checkbox_audio_alarm_check, R.id.checkbox_temperature_check, R.id.checkbox_humidity_check,
				R.id.checkbox_link_happen })
			a.findViewById(id).performClick();
		pick(a.findViewById(R.id.io_img_sensitive_drop), R.id.ioout_open);
		pick(a.findViewById(R.id.move_img_sensitive_drop), R.id.move_level_high);
		pick(a.findViewById(R.id.audio_img_sensitive_drop), R.id.audio_level_low);
		// A range of -10 to 150 is refused with the temp_range toast when OK is tapped; setting
		// the maximum to 35 lets the final OK go through.
		type(a, R.id.edittemperatureminvalue, "-10");
		type(a, R.id.edittemperaturemaxvalue, "150");
		a.findViewById(R.id.alerm_ok).performClick();
		assertEquals(a.getString(R.string.temp_range), ShadowToast.getTextOfLatestToast());
		type(a, R.id.edittemperaturemaxvalue, "35");
		type(a, R.id.edithumidityminvalue, "20");
		// The second group of boxes is used only after text2 has been tapped and the screen
		// settled; text3 does the same for the schedule below.
		a.findViewById(R.id.text2).performClick();
		settle();
		for (int id : new int[] { R.id.checkbox_save_pic_email, R.id.checkbox_save_video_ftp,
				R.id.checkbox_save_video_card, R.id.checkbox_link_io_out, R.id.checkbox_link_preset,
				R.id.checkbox_link_speaker })
			a.findViewById(id).performClick();
		pick(a.findViewById(R.id.alerm_img_io_drop), R.id.io_link_value3);
		pick(a.findViewById(R.id.alerm_img_preset_drop), R.id.preset_link_value3);
		pick(a.findViewById(R.id.alerm_img_speaker_drop), R.id.audio_link_value4);
		a.findViewById(R.id.text3).performClick();
		settle();
		// Day box, then item 32 of that day's grid: with 15-minute cells, cell 32 starts at 32 ×
		// 15 = 480 minutes, which is 8:00.
		a.findViewById(R.id.resevecheck1).performClick(); // Sunday: none, then 8:00
		a.gridViews[0].performItemClick(null, 32, 32);
		a.findViewById(R.id.resevecheck7).performClick(); // Saturday too
		a.gridViews[6].performItemClick(null, 32, 32);
		a.findViewById(R.id.resevecheck2).performClick(); // Monday: none, then all
		// allcheck2 selects all of Monday; after reopening, cell 0 of map 1 must be set.
		a.findViewById(R.id.allcheck2).performClick();
		settle();
		// Heights are read after settle has laid the screen out; a total layout taller than its
		// grid means Saturday's day is expanded.
		assertTrue(a.total_layouts[6].getHeight() > a.gridViews[6].getHeight()); // Saturday open
		String saved = state(a);
		assertNotEquals(initial, saved);
		a.findViewById(R.id.alerm_ok).performClick();
		settle();
		assertTrue(a.isFinishing());
		// A new alarm screen is opened from the edit screen, so matching saved shows the values
		// were kept; Saturday must have cell 32 set but not cell 33.
		a = (SettingTabAlarmActivty) click(edit, edit.findViewById(R.id.alarmsettingBtn));
		assertEquals(saved, state(a));
		assertTrue(a.alarm_isselected_map[6].get(32) && !a.alarm_isselected_map[6].get(33));
		assertTrue(a.alarm_isselected_map[1].get(0));
	}

	@Test
	public void mailAndFtpFromTheAlarmRows() throws Exception {
		Activity edit = edit(launchWith("WVCA-001001-AAAAA", "123456"));
		Activity a = click(edit, edit.findViewById(R.id.alarmsettingBtn));
		a.findViewById(R.id.text2).performClick();
		a.findViewById(R.id.checkbox_save_pic_email).performClick();
		a.findViewById(R.id.checkbox_save_pic_ftp).performClick();
		Activity mail = click(a, a.findViewById(R.id.settingmailline));
		// Server and second receiver are read back after the screen is reopened.
		type(mail, R.id.mail_server, "smtp.example.org");
		type(mail, R.id.mail_receiver2, "me@example.org");
		((Spinner) mail.findViewById(R.id.mail_ssl)).setSelection(2);
		mail.findViewById(R.id.mail_ok).performClick();
		settle();
		assertTrue(mail.isFinishing());
		mail = click(a, a.findViewById(R.id.settingmailline));
		// All three values are joined into one string so a failure shows them together.
		assertEquals("smtp.example.org me@example.org 2", text(mail, R.id.mail_server) + " "
				+ text(mail, R.id.mail_receiver2) + " " + ((Spinner) mail.findViewById(R.id.mail_ssl)).getSelectedItemPosition());
		Activity ftp = click(a, a.findViewById(R.id.settingftppicline));
		type(ftp, R.id.ftp_edit_server, "ftp.example.org");
		// First test with no user gives ftp_test_fail; after the user is typed the same test gives
		// ftp_test_success.
		ftp.findViewById(R.id.test_ftp_btn).performClick();
		settle();
		assertEquals(ftp.getString(R.string.ftp_test_fail), ShadowToast.getTextOfLatestToast()); // no user
		type(ftp, R.id.ftp_edit_user, "cam");
		ftp.findViewById(R.id.test_ftp_btn).performClick();
		settle();
		assertEquals(ftp.getString(R.string.ftp_test_success), ShadowToast.getTextOfLatestToast());
		ftp.findViewById(R.id.ftp_ok).performClick();
		settle();
		assertTrue(ftp.isFinishing());
		ftp = click(a, a.findViewById(R.id.settingftppicline));
		assertEquals("ftp.example.org cam", text(ftp, R.id.ftp_edit_server) + " " + text(ftp, R.id.ftp_edit_user));
	}

	@Test
	public void ftpOfACameraThatNeverAnswersCanBeLeft() throws Exception {
		// With a wrong password the camera never answers, so the FTP screen opens with a wait
		// dialog that must still let the user leave.
		Activity edit = edit(launchWith("WVCA-001001-AAAAA", "wrong1"));
		Activity a = click(edit, edit.findViewById(R.id.alarmsettingBtn));
		a.findViewById(R.id.text2).performClick();
		a.findViewById(R.id.checkbox_save_pic_ftp).performClick();
		Activity ftp = click(a, a.findViewById(R.id.settingftppicline));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// Down and up are both sent, since a Dialog acts on the back key when it is released after
		// being pressed.
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertTrue(ftp.isFinishing());
	}

	/** Taps row pos of MaintenanceActivity, confirms, and follows to the camera list. */
	static Activity maintain(Activity main, int pos) throws Exception {
		// Maintenance is the first row of rebootlistview; pos picks the action in other_listview,
		// confirm accepts its dialog, and the queued intent is followed back to the camera list.
		Activity m = row(setting(main), R.id.rebootlistview, 0);
		((ListView) m.findViewById(R.id.other_listview)).performItemClick(null, pos, pos);
		confirm();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rebootThenFactoryResetAfterConfirming() throws Exception {
		Activity main = launchWith("WVCA-001001-AAAAA", "123456");
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		// The Wi-Fi is set to Guest before the reboot, so the reset can be seen bringing back
		// HomeNet.
		cam.setWifi("Guest", "", 0);
		ArrayList<Integer> statuses = new ArrayList<Integer>();
		CallbackService.IMsg l = (did, id, data, len, extra) -> {
			// Records, in arrival order, the connect status carried by every message with id 256.
			if (id == 256)
				statuses.add(new MSG_CONNECT_STATUS(data).getConnectStatus());
		};
		CallbackService.regIMsg(l);
		// Each action gives the same three statuses, so after the reset the list holds the three
		// twice.
		assertSame(main, maintain(main, 0));
		assertEquals("[4, 2, 11]", statuses.toString());
		// After the reboot the Wi-Fi row still shows Guest; after the reset it shows HomeNet.
		assertEquals("Guest", text(row(setting(main), R.id.settinglist, 0), R.id.wifi_current));
		assertSame(main, maintain(main, 1));
		CallbackService.unregIMsg(l);
		assertEquals("[4, 2, 11, 4, 2, 11]", statuses.toString());
		assertEquals("HomeNet", text(row(setting(main), R.id.settinglist, 0), R.id.wifi_current));
	}

	@Test
	public void pushOffAndOnReachThePushServerAndAreRemembered() throws Exception {
		Activity setting = setting();
		ArrayList<String> acks = new ArrayList<String>();
		// Records each reply as id:first byte; the conditional only turns the boolean from add
		// into the int the interface returns, 0 either way.
		IMNmsg l = (id, data, len, extra) -> acks.add(id + ":" + data[0]) ? 0 : 0;
		CamObj.imn_api.regAPI_IMNMsg(l);
		// The push screen is reopened after each toggle so the box is read from a new screen.
		Activity push = row(setting, R.id.pushlistview, 0);
		assertTrue(((CheckBox) push.findViewById(R.id.push_check)).isChecked());
		push.findViewById(R.id.push_check).performClick();
		settle();
		push = row(setting, R.id.pushlistview, 0);
		assertFalse(((CheckBox) push.findViewById(R.id.push_check)).isChecked());
		push.findViewById(R.id.push_check).performClick();
		settle();
		CamObj.imn_api.unregAPI_IMNMsg(l);
		assertEquals("[53:0, 51:0]", acks.toString()); // unsubscribed (subscribed at start), subscribed again
	}
}
