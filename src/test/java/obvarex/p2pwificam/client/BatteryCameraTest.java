/*
 * Works the battery cameras paired with the base station BS, starting each test from launchWithBS
 * so the camera list holds that one row. From the row's snapshot a test opens the paired cameras
 * screen, then goes on to a camera's live view, its saved pictures, its name, PIR level or flip
 * settings. Checks read the shown text, files written under external storage, and fields read by
 * reflection from the camera objects through LiveViewTest.field and LiveViewTest.standIn. After
 * every test, clean-up is handed to StartAppTest.closeAll.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.BaseStationTest.BS;
import static obvarex.p2pwificam.client.BaseStationTest.item;
import static obvarex.p2pwificam.client.BaseStationTest.launchWithBS;
import static obvarex.p2pwificam.client.BaseStationTest.list;
import static obvarex.p2pwificam.client.BaseStationTest.ok;
import static obvarex.p2pwificam.client.StartAppTest.click;
import static obvarex.p2pwificam.client.StartAppTest.follow;
import static obvarex.p2pwificam.client.StartAppTest.screen;
import static obvarex.p2pwificam.client.StartAppTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.example.samplesep2p_appsdk.BatteryTouchedViewActivity;
import com.example.samplesep2p_appsdk.CamObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import wansview.p2pwificam.client.R;

// Jobs on the battery cameras paired with a base station: the paired cameras screen, a camera's live
// view and its settings, each as a user runs it from the camera list.
@RunWith(RobolectricTestRunner.class)
public class BatteryCameraTest {
	@After
	public void close() throws Exception {
		StartAppTest.closeAll();
	}

	@Test
	public void pairedCamerasScreen() throws Exception {
		Activity main = launchWithBS("123456");
		BatteryCameraPlayActivity play = (BatteryCameraPlayActivity) click(main, list(main).findViewById(R.id.imgSnapshot));
		assertEquals("Hall\n1Channel \nMedium\n2Channel \nMedium\n", screen(play)); // PIR levels from 483
		// Channel 1's battery icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.battery_left_4, shadowOf(((ImageView) play.findViewById(R.id.battery_power_left_1)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, play.findViewById(R.id.battery_play_center2).getVisibility()); // online
		play.findViewById(R.id.pir_alerm_img_leveldrop2).performClick();
		// The level menu of the second row is a popup window, and its trigger_hight entry sets
		// that camera's level to High.
		play.triggerLevelPopWindow[1].getContentView().findViewById(R.id.trigger_hight).performClick();
		// Renaming the second camera through edit_camera_line_2 replaces its 2Channel label with
		// Garage, and the High picked above stays.
		Activity name = click(play, play.findViewById(R.id.edit_camera_line_2));
		((EditText) name.findViewById(R.id.edit_camera_name)).setText("Garage");
		name.findViewById(R.id.done).performClick();
		settle();
		assertEquals("Hall\n1Channel \nMedium\nGarage\nHigh\n", screen(play));
		// Deleting channel 1 and confirming leaves only Garage. The base station's count on the
		// camera list drops to 1.
		play.findViewById(R.id.batter_camera_del_1).performClick();
		ok();
		assertTrue(screen(play).startsWith("Hall\nGarage\n"));
		assertTrue(screen(main).contains("Online\n1\n"));
		play = (BatteryCameraPlayActivity) click(main, list(main).findViewById(R.id.imgSnapshot)); // the row left: channel 2, its own level
		assertEquals("Hall\nGarage\nHigh\n", screen(play));
	}

	@Test
	public void playbackListsOnlyThatCamerasPictures() throws Exception {
		// Two empty pictures for BS are written before launch, one per channel, so the playback
		// filter has something to tell apart.
		File dir = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic/" + BS);
		dir.mkdirs();
		for (String name : new String[] { "2024-01-05_08_00_01_0.jpg", "2024-01-05_09_30_00_1.jpg" }) // <time>_<channel>, as CamObj saves them
			new FileOutputStream(new File(dir, name)).close();
		Activity main = launchWithBS("123456");
		Activity play = click(main, list(main).findViewById(R.id.imgSnapshot));
		click(play, play.findViewById(R.id.batter_camera_playback_2)); // the second camera's, channel 1
		// Only the file ending _1 passes, so the list prints just that one path.
		assertEquals("[" + new File(dir, "2024-01-05_09_30_00_1.jpg") + "]", ShowLocalPicGridActivity.arrayList.toString());
	}

	@Test
	public void liveView() throws Exception {
		// Storage and microphone permissions, with storage mounted, let the snapshot, recording
		// and audio steps write files and open audio.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = launchWithBS("123456");
		Activity play = click(main, list(main).findViewById(R.id.imgSnapshot));
		BatteryTouchedViewActivity live = (BatteryTouchedViewActivity) click(play, play.findViewById(R.id.battery_play_center2));
		// Frames come while real time passes, so each sleep is followed by settle to run what was
		// posted to the main looper. The progress bar is expected gone after that.
		for (int i = 0; i < 3; i++) { // a few frames
			Thread.sleep(200);
			settle();
		}
		assertEquals(View.GONE, live.findViewById(R.id.bs_oneprogress).getVisibility());
		// Takes a snapshot and starts recording, then after 300 ms presses back in the middle of
		// the recording.
		live.findViewById(R.id.bs_ptz_takepic).performClick();
		live.findViewById(R.id.bs_ptz_takevideo).performClick();
		Thread.sleep(300);
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(live.getString(R.string.ptz_takevideo_show), ShadowToast.getTextOfLatestToast()); // not while recording
		// Stops the recording and turns audio on. This time back asks a question instead of
		// showing a toast.
		live.findViewById(R.id.bs_ptz_takevideo).performClick();
		live.findViewById(R.id.bs_ptz_ctrlaudio).performClick();
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // stays
		settle();
		// Audio is on, and element 1 of the m_arrVideo array read from BS's camera object is still
		// set.
		assertTrue(live.isAudio && ((boolean[]) LiveViewTest.field(LiveViewTest.standIn(BS), "m_arrVideo"))[1]); // still plays
		// Talk is started and mirror toggled. The toast then reports talk success while audio
		// stays on.
		live.findViewById(R.id.bs_ptz_ctrltalk).performClick();
		live.findViewById(R.id.bs_ptz_hori_mirror).performClick();
		settle();
		assertEquals(live.getString(R.string.talk_success), ShadowToast.getTextOfLatestToast());
		assertTrue(live.isAudio);
		File sd = Environment.getExternalStorageDirectory();
		// The snapshot lands under IPcamer/pic/<DID> with _1.jpg at the end of its name. The video
		// lands under IPcamer/video, named from the DID and a !, ending _1.mp4, and it must not be
		// empty.
		assertTrue(new File(sd, "IPcamer/pic/" + BS).list()[0].endsWith("_1.jpg"));
		File[] videos = new File(sd, "IPcamer/video").listFiles();
		assertTrue(videos[0].getName().startsWith(BS + "!") && videos[0].getName().endsWith("_1.mp4") && videos[0].length() > 0);
		// The top back button asks to confirm. After OK the screen finishes and the last frame is
		// saved as lastFramePic/<DID>/1.jpg.
		live.findViewById(R.id.bs_login_top_back).performClick();
		ok();
		assertTrue(live.isFinishing() && new File(sd, "IPcamer/lastFramePic/" + BS + "/1.jpg").exists());
		play = click(main, list(main).findViewById(R.id.imgSnapshot));
		live = (BatteryTouchedViewActivity) click(play, play.findViewById(R.id.battery_play_center2));
		assertTrue(live.m_bLeftRightMirror && !live.m_bUpDownMirror); // the camera's flip, from 483
		for (int i = 0; i < 5; i++) { // Glide shows the last frame saved on the way back
			Thread.sleep(200);
			settle();
		}
		// The touchedviewglimg2 view on the paired cameras screen is expected to hold a
		// TransitionDrawable once the saved frame has loaded.
		assertTrue(((ImageView) play.findViewById(R.id.touchedviewglimg2)).getDrawable() instanceof TransitionDrawable);
		// execute uses AsyncTask's default serial executor, so get returns only after the tasks
		// queued before this empty one have run.
		new AsyncTask<Void, Void, Void>() { // the live view's 5 s bar timer, before the next test starts the app
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get();
	}

	@Test
	public void batteryCameraSettingsReachTheCamera() throws Exception {
		Activity main = launchWithBS("123456");
		Activity edit = click(main, list(main).findViewById(R.id.imgBtnPPPPSetting));
		// Row 1 of paired_camera_list opens one camera's settings, and row 0 of its pirsettinglist
		// opens the PIR page.
		Activity cam = item(edit, R.id.paired_camera_list, 1);
		BatteryCameraPirSettingActivity pir = (BatteryCameraPirSettingActivity) item(cam, R.id.pirsettinglist, 0);
		pir.findViewById(R.id.pir_alerm_img_leveldrop).performClick();
		// Low is picked from the level popup, then saved.
		pir.triggerLevelPopWindow.getContentView().findViewById(R.id.trigger_low).performClick();
		pir.findViewById(R.id.done).performClick();
		settle();
		assertTrue(pir.isFinishing()); // on 485
		// Row 0 of videosettinglist opens the mirror and flip page.
		BatteryCameraMirrorFlipActivity flip = (BatteryCameraMirrorFlipActivity) item(cam, R.id.videosettinglist, 0);
		ArrayList<View> mirror = new ArrayList<View>();
		// The mirror checkbox is found by its label text through findViewsWithText.
		flip.getWindow().getDecorView().findViewsWithText(mirror, flip.getString(R.string.flip_mirror), View.FIND_VIEWS_WITH_TEXT);
		mirror.get(0).performClick(); // the box labelled "Mirror (left to right)"
		flip.findViewById(R.id.done).performClick();
		settle();
		// In the m_arrPair table of BS's camera object, column 3 of the row for the page's channel
		// now holds LEFT_RIGHT_MIRROR.
		assertEquals(BatteryTouchedViewActivity.LEFT_RIGHT_MIRROR, ((int[][]) LiveViewTest.field(LiveViewTest.standIn(BS), "m_arrPair"))[flip.nChannel][3]);
		flip = (BatteryCameraMirrorFlipActivity) item(cam, R.id.videosettinglist, 0);
		// Reopened, the page shows the vertical flip box checked.
		assertTrue(((CheckBox) flip.findViewById(R.id.ver_flip_cbx)).isChecked());
		item(cam, R.id.pirsettinglist, 0).findViewById(R.id.done).performClick(); // no level picked: the camera's stays
		settle();
		// Reopened once more, the PIR page still shows Low.
		assertEquals("Low", CameraSettingsTest.text(item(cam, R.id.pirsettinglist, 0), R.id.pir_alerm_tv_triggerlevel));
	}

	@Test
	public void pairedCamerasScreenOpenedOfflineRenamedAndLeft() throws Exception {
		Activity main = launchWithBS("123456");
		CamObj bs = IpcamClientActivity.ms_batteryCamObjs.get(0);
		// performClick only queues the start. The screen is followed after the drop and settle, so
		// it opens against a disconnected base station.
		list(main).findViewById(R.id.imgSnapshot).performClick();
		bs.disconnectDev(); // the base station drops as its screen opens; the screen connects it again
		settle();
		Activity play = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The settings button of the second row opens the PIR page.
		assertTrue(click(play, play.findViewById(R.id.batter_camera_setting_2)) instanceof BatteryCameraPirSettingActivity);
		play.findViewById(R.id.batter_camera_del_1).performClick();
		ok(); // channel 1 left, in the first row
		// After the delete, edit_camera_line_1 edits the camera that is left.
		Activity name = click(play, play.findViewById(R.id.edit_camera_line_1));
		((EditText) name.findViewById(R.id.edit_camera_name)).setText("Garage");
		name.findViewById(R.id.done).performClick();
		assertEquals("Garage", CameraSettingsTest.text(play, R.id.edit_play_name_1)); // at once
		settle();
		// Back, then pause, stop and destroy are driven by hand on play's controller. After
		// destroy, play must be gone from the base station's m_arrListener list.
		play.findViewById(R.id.back).performClick();
		for (ActivityController<? extends Activity> c : StartAppTest.started)
			if (c.get() == play)
				c.pause().stop().destroy();
		assertFalse(((List<?>) LiveViewTest.field(bs, "m_arrListener")).contains(play));
	}
}
