/*
 * Robolectric tests that start each of MainActivity's screens from the views a user taps. Each
 * test saves cameras through the DataBaseHelper singleton before launch(), so the app finds them
 * at startup. Rows are found by camera name by walking the view tree, and tapping a view in a row
 * returns the activity it opened. The whole text of a screen, from screen(), is compared with
 * expected strings that end with the tab bar's labels. back() pops the top activity from the
 * started list shared with StartAppTest, and close() tears everything down after each test.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import obvarex.p2pipcam.db.DataBaseHelper;
import wansview.p2pwificam.client.R;

// The jobs of MainActivity's screens: camera list, tabs, edit and delete, alarm messages, More, About
// and Contact, each started as the user starts it. A tall screen shows every row of the list.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MainScreensTest {
	/**
	 * This is the same instance the app reads, so cameras created here before launch() are listed.
	 */
	final DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
	/** The tab bar's labels, under every tab. */
	static final String TABS = "Cameras\nMessages\nMore\nContact us\n";

	@After
	public void close() throws Exception {
		closeAll();
	}

	static Activity tab(Activity main, int id) throws Exception {
		// A touch-down on a tab view switches tabs, and the new tab's embedded activity is
		// returned.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		settle();
		return ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
	}

	/** The list row (shown) of the camera with this name. */
	static View row(View v, String name) {
		// findViewById searches every descendant, so any ancestor of a row would also find a name
		// view, and the list itself would find the first row's. Requiring the name view to be a
		// direct child picks out the row itself.
		TextView n = (TextView) v.findViewById(R.id.cameraDevName);
		if (n != null && n.getParent() == v && name.equals(n.getText().toString()))
			return v;
		View r = null;
		// Depth-first search that stops at the first match; it returns null if no row has that
		// name.
		for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			r = row(((ViewGroup) v).getChildAt(i), name);
		return r;
	}

	static Activity tapRow(Activity main, String name, int id) throws Exception {
		Activity list = ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		// Clicks the view with this id inside the named row, for example its snapshot or its
		// settings button, and returns the screen that click opens.
		return click(main, row(list.getWindow().getDecorView(), name).findViewById(id));
	}

	/** Closes the top screen (Back). */
	static void back() throws Exception {
		// The newest screen sits at index 0 of started, and it goes through pause, stop and
		// destroy as Back would.
		started.remove(0).pause().stop().destroy();
		settle();
	}

	@Test
	public void cameraListShowsRowsOpensScreensAndRefreshes() throws Exception {
		// The fifth argument takes 0, 1 or 3 here. Cameras with 3 are listed under the base
		// station heading, and Recorder, with 1 and 4, opens the multi-channel view.
		db.createCamera("Front", "WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		db.createCamera("Hall", "WVCB-001002-BBBBB", "admin", "wrong", 0, 1, "0", 1, 0xFF, 0, "1");
		db.createCamera("Recorder", "WVNV-002001-DDDDD", "admin", "123456", 1, 4, "0", 1, 0xFF, 0, "1");
		db.createCamera("Porch", "WVCD-001004-GGGGG", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		db.createCamera("Base", "WVBS-003001-EEEEE", "admin", "123456", 3, 1, "0", 1, 0xFF, 0, "1");
		db.createCamera("Base 2", "WVBS-003002-FFFFF", "admin", "123456", 3, 1, "0", 1, 0xFF, 0, "1");
		Activity main = launch();
		IpcamClientActivity list = (IpcamClientActivity) ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		// Hall shows its login failure, and Porch and Base 2 show Offline because their IDs have
		// not yet joined the network. Base rows carry one more line, 2 or 0.
		assertEquals("Add camera\nFront\nWVCA-001001-AAAAA\nOnline\nEdit camera\nHall\nWVCB-001002-BBBBB\nWrong user name or password\n"
				+ "Edit camera\nRecorder\nWVNV-002001-DDDDD\nOnline\nEdit camera\nPorch\nWVCD-001004-GGGGG\nOffline\nEdit camera\n"
				+ "Add base station or battery camera\nBase\nWVBS-003001-EEEEE\nOnline\n2\nEdit camera\n"
				+ "Base 2\nWVBS-003002-FFFFF\nOffline\n0\nEdit camera\n" + TABS, screen(main));
		View front = row(list.getWindow().getDecorView(), "Front");
		// The snapshot shows the very bitmap object held by the first CamObj.
		assertSame(IpcamClientActivity.ms_arrCamObjs.get(0).getBmp(),
				((BitmapDrawable) front.findViewById(R.id.imgSnapshot).getBackground()).getBitmap());

		// the two offline ones join the network; pulling the list down connects them again
		StandInCamera.joinNetwork("HomeNet", "homepass1", "WVCD-001004-GGGGG");
		StandInCamera.joinNetwork("HomeNet", "homepass1", "WVBS-003002-FFFFF");
		// Down at y=5, moving to y=200 and lifting at y=400 makes a pull-down that refreshes the
		// list.
		list.findViewById(R.id.listviewCamera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.findViewById(R.id.listviewCamera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 200, 0)); // a drag: the row under the finger is not tapped
		list.findViewById(R.id.listviewCamera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
		// Polls up to 50 times and stops early once Base 2's status is 11, the value then asserted
		// for both cameras.
		for (int i = 0; i < 50 && IpcamClientActivity.ms_batteryCamObjs.get(1).getStatus() != 11; i++)
			settle(); // its AsyncTask runs on another thread
		// Porch is index 3 among ordinary cameras and Base 2 is index 1 among battery cameras,
		// following the order they were created in.
		assertEquals(11, IpcamClientActivity.ms_arrCamObjs.get(3).getStatus());
		assertEquals(11, IpcamClientActivity.ms_batteryCamObjs.get(1).getStatus());

		// Each entry holds the camera name, the view to tap, the expected screen and its
		// camobj_index. Ordinary cameras use their list position (0 to 2), while battery cameras
		// use 100 and 101.
		Object[][] taps = { { "Front", R.id.imgSnapshot, TouchedViewActivity.class, 0 },
				{ "Recorder", R.id.imgSnapshot, MoreChannelViewActivity.class, 2 },
				{ "Base", R.id.imgSnapshot, BatteryCameraPlayActivity.class, 100 },
				{ "Base 2", R.id.imgSnapshot, BaseStationNOCameraTip.class, 101 },
				{ "Hall", R.id.imgBtnPPPPSetting, EditCameraActivity.class, 1 },
				{ "Base", R.id.imgBtnPPPPSetting, BaseStationEditActivity.class, 100 } };
		for (Object[] t : taps) {
			Activity opened = tapRow(main, (String) t[0], (Integer) t[1]);
			assertSame(t[2], opened.getClass());
			assertEquals(t[3], opened.getIntent().getIntExtra("camobj_index", -1));
			// MainActivity is brought back to the front before the next tap.
			toFront(MainActivity.class);
		}
	}

	@Test
	public void tabsSwitchAndBackGoesToBackground() throws Exception {
		Activity main = launch();
		assertSame(AlarmActivity.class, tab(main, R.id.main_layout_msg).getClass());
		assertSame(NineGridActivity.class, tab(main, R.id.main_layout_more).getClass());
		assertSame(ConnectUsActivity.class, tab(main, R.id.main_layout_connect_us).getClass());
		assertTrue(screen(main).contains(main.getString(R.string.connect_us_text)));
		assertSame(IpcamClientActivity.class, tab(main, R.id.main_layout_vidicon).getClass());

		// Back (in touch mode no view of the tab has the focus: the key goes to MainActivity)
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back moves the task to the background rather than finishing the activity.
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	@Test
	public void editCameraThenDelete() throws Exception {
		db.createCamera("Front", "WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		Activity main = launch();
		Activity edit = tapRow(main, "Front", R.id.imgBtnPPPPSetting);
		// Every button on the edit screen passes camobj_index 0 for the only camera, and back()
		// closes each opened screen before the next click.
		Object[][] buttons = { { R.id.alarmsettingBtn, SettingTabAlarmActivty.class },
				{ R.id.video_play_back_btn, AllVideoCheckActivity.class },
				{ R.id.local_pic_video_btn, LocalPictureListActivity.class },
				{ R.id.advancedSetting, SettingActivity.class }, { R.id.start_video_btn, TouchedViewActivity.class } };
		for (Object[] b : buttons) {
			Activity opened = click(edit, edit.findViewById((Integer) b[0]));
			assertSame(b[1], opened.getClass());
			assertEquals(0, opened.getIntent().getIntExtra("camobj_index", -1));
			back();
		}

		// another camera under this entry: name, DID and password change
		edit = tapRow(main, "Front", R.id.imgBtnPPPPSetting);
		((EditText) edit.findViewById(R.id.editDevName1)).setText("Hall");
		((EditText) edit.findViewById(R.id.editDID1)).setText("WVCB-001002-BBBBB");
		((EditText) edit.findViewById(R.id.editPwd1)).setText("888888");
		// Saving changes the existing entry, so the list afterwards shows only the new name and
		// ID.
		edit.findViewById(R.id.done).performClick();
		settle();
		assertEquals("Add camera\nHall\nWVCB-001002-BBBBB\nOnline\nEdit camera\nAdd base station or battery camera\n" + TABS, screen(main));
		Cursor c = db.fetchAllCameras();
		assertTrue(c.moveToFirst());
		// Columns 1 to 4 are read as name, DID, user and password.
		assertEquals("Hall WVCB-001002-BBBBB admin 888888", c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
		c.close();

		edit = tapRow(main, "Hall", R.id.imgBtnPPPPSetting);
		edit.findViewById(R.id.delcamera).performClick();
		// Nothing is deleted until the dialog is confirmed; after that the CamObj list, the screen
		// and the database are all empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals("Add camera\nAdd base station or battery camera\n" + TABS, screen(main));
		c = db.fetchAllCameras();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void editedDIDOfAnotherSavedCameraLeavesThatCamerasRow() throws Exception {
		db.createCamera("Front", "WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		db.createCamera("Hall", "WVCB-001002-BBBBB", "admin", "888888", 0, 1, "0", 1, 0xFF, 0, "1");
		Activity edit = tapRow(launch(), "Front", R.id.imgBtnPPPPSetting);
		((EditText) edit.findViewById(R.id.editDID1)).setText("WVCB-001002-BBBBB"); // a DID typed wrong
		edit.findViewById(R.id.done).performClick();
		settle();
		Cursor c = db.fetchAllCameras();
		// Hall was created second, so it is the last row, and it keeps its name and password even
		// after Front's entry was given Hall's DID.
		assertTrue(c.moveToLast());
		assertEquals("Hall 888888", c.getString(1) + " " + c.getString(4));
		c.close();
	}

	@Test
	public void cameraAlarmIsPushedLoggedAndListed() throws Exception {
		db.createCamera("Front", "WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		Activity main = launch();
		StandInCamera.raiseAlarm("WVCA-001001-AAAAA", 3); // input and motion
		settle();
		// Drains every service start the app made, and builds and starts each one that carries an
		// action, so the push is handled. Starts without an action are skipped.
		for (Intent push; (push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (push.getAction() != null) // Firebase's; the other is CallbackService
				Robolectric.buildService(Class.forName(push.getComponent().getClassName()).asSubclass(Service.class), push).create().startCommand(0, 1);
		settle();

		// For alarm 3 the log content is the motion label and then the input label, each followed
		// by a comma.
		String content = main.getString(R.string.alerm_motion_alarm) + "," + main.getString(R.string.alerm_gpio_alarm) + ",";
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// Tapping the notification opens AlarmLogActivity with the camera's ID and that content.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AlarmLogActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("WVCA-001001-AAAAA " + content, tapped.getStringExtra("cameraid") + " " + tapped.getStringExtra("log_content"));

		AdapterView<?> cameras = (AdapterView<?>) tab(main, R.id.main_layout_msg).findViewById(R.id.alarm_camera_list);
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);
		settle();
		Activity log = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The log shows Back, the camera name, a 19-character time stamp made of digits, dashes,
		// colons and spaces, and then the content.
		assertTrue(screen(log).matches("(?s)Back\nFront\n[-0-9: ]{19}\n" + content + "\n"));
	}

	@Test
	public void moreTabItemsOpenTheirScreens() throws Exception {
		Activity main = launch();
		// These are listed in grid order, positions 0 to 4.
		Class<?>[] opens = { VideoActivity.class, PictureActivity.class, MoreWindowActivity.class,
				ConfigureWifiActivity.class, AboutActivity.class };
		for (int i = 0; i < opens.length; i++) {
			AdapterView<?> grid = (AdapterView<?>) tab(main, R.id.main_layout_more).findViewById(R.id.nine_grid_view);
			grid.performItemClick(grid.getChildAt(i), i, i);
			settle();
			Activity opened = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// Some items open inside the tab rather than starting a new activity, so the current
			// embedded activity is checked instead.
			if (opened == null) // shown in the tab
				opened = ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
			assertSame(opens[i], opened.getClass());
			toFront(MainActivity.class);
		}
		// About, the last item opened, is still showing in the tab.
		assertEquals("Back\nP2PWIFICAM\nVersion 1.0\n" + TABS, screen(main));
		((MainActivity) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.back).performClick(); // About's: back to More
		settle();
		Activity more = ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
		assertSame(NineGridActivity.class, more.getClass());
		AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.nine_grid_view);
		// Position 5 is exit.
		grid.performItemClick(grid.getChildAt(5), 5, 5); // exit asks first
		assertFalse(more.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(more.isFinishing()); // on Android an embedded screen's finish() finishes its host, MainActivity
	}
}
