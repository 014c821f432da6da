/*
 * Robolectric tests of the app's local pictures and recordings. The picture test writes JPEG files
 * into the camera's folder on external storage, then checks that the More tab counts them and that
 * the list shows them by time, and then opens, deletes and shares them. The recording tests run
 * the connected camera's live picture and sound, record from them, then play the files back, step
 * between them and replay one that ran to its end. Each step is a click or touch followed by
 * settle(), so that queued UI work has run before anything is asserted.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.CameraSettingsTest.text;
import static obvarex.p2pwificam.client.SdCardRecordingsTest.*;
import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import wansview.p2pwificam.client.R;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
	/**
	 * JUnit runs this after every test, even a failing one, so closeAll() tears down whatever the
	 * test started.
	 */
	@After
	public void close() throws Exception {
		closeAll();
	}

	/**
	 * This is the ID of the camera that launchWithCamera sets up, as the More tab assertions show;
	 * pictures are read from a folder named after it.
	 */
	static final String DID = "WVCA-001001-AAAAA";

	/** Shows the More tab's item (0 recordings, 1 pictures) in MainActivity. */
	static Activity moreItem(Activity main, int item) throws Exception {
		// A single ACTION_DOWN at (1, 1) is enough to switch to the More tab; no ACTION_UP is
		// sent.
		main.findViewById(R.id.main_layout_more).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle();
		// Tab contents are embedded activities in MainActivity's LocalActivityManager, so the grid
		// is looked up in the current embedded activity, not in main.
		GridView grid = (GridView) ((MainActivity) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.nine_grid_view);
		// The view is null, and both position and id are the item index, so 0 opens recordings and
		// 1 opens pictures.
		grid.performItemClick(null, item, item);
		settle();
		// The second settle lets the chosen item's screen replace the grid, so this returns the
		// recordings or pictures screen.
		return ((MainActivity) main).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void picturesCountedShownOpenedDeletedShared() throws Exception {
		// The app reads pictures from IPcamer/pic/<DID> under external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic/" + DID);
		dir.mkdirs();
		// One 64x48 bitmap is written to all three files; its width of 64 is checked when a
		// picture is opened.
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The list labels each file with its hour and minute, so these names show up as 08:00,
		// 09:30 and 10:15, in that order.
		for (String name : new String[] { "2024-01-05_08_00_01", "2024-01-05_09_30_00", "2024-01-06_10_15_00" })
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
		Activity pics = moreItem(launchWithCamera(), 1);
		// (3) is the count of the three files just written.
		assertTrue(screen(pics).contains("Front door\n" + DID + "\n(3)"));
		((ListView) pics.findViewById(R.id.local_camera_list)).performItemClick(null, 0, 0);
		// The row click starts a new activity by intent, and follow() is used to reach that
		// started screen.
		Activity local = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(screen(local).contains("08:00\n09:30\n10:15\n"));

		GridView grid = (GridView) local.findViewById(R.id.local_grid);
		// Position 1 is the 09:30 picture.
		grid.performItemClick(null, 1, 1); // opens
		ImageView big = (ImageView) local.findViewById(R.id.big_pic);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertEquals(64, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		big.performClick();

		local.findViewById(R.id.btn_edit).performClick(); // select two and delete them
		// Positions 0 and 2 are 08:00 and 10:15, so after the confirmation only the 09:30 file
		// should be left, both on disk and in the grid.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		local.findViewById(R.id.btn_delete).performClick();
		// Nothing is deleted until the dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("[2024-01-05_09_30_00.jpg]", Arrays.toString(dir.list()));
		StringBuilder left = new StringBuilder();
		texts(grid, left);
		assertEquals("09:30\n", left.toString());

		local.findViewById(R.id.btn_edit).performClick(); // select the one left and share it
		grid.performItemClick(null, 0, 0);
		local.findViewById(R.id.btn_share).performClick();
		// Sharing starts a chooser that wraps the send intent; the inner intent's EXTRA_STREAM
		// lists the file URIs of the selected pictures, here just one.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		ArrayList<Uri> uris = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("[" + Uri.fromFile(new File(dir, "2024-01-05_09_30_00.jpg")) + "]", uris.toString());
	}

	@Test
	public void recordingsPlayWithPictureAndSoundStepping() throws Exception {
		MainActivity main = launchWithCamera();
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		// The camera at index 0 is given a live picture and live sound so there is something to
		// record; the arguments are used as they stand.
		cam.startVideo(1, 2, 0);
		cam.reqStartAudio(258, 0);
		// Each startStopRecord pair makes one file, and the 2 s sleep between them makes each
		// recording last 1 to 2 s.
		for (int i = 0; i < 2; i++) { // two recordings of over a second, as live view makes them
			cam.startStopRecord();
			Thread.sleep(2000);
			cam.startStopRecord();
		}
		cam.stopVideo(0);
		cam.reqStopAudio(0);
		settle();
		// A one-element array lets the lambda add to the count. The listener is added only after
		// live audio has stopped, so it counts just the PCM bytes from playback.
		int[] pcm = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm[0] += data.length);

		Activity list = main.getLocalActivityManager().getCurrentActivity();
		// The path runs from the camera row's settings button to the edit screen, then to local
		// pictures and videos, then to the videos tab.
		Activity edit = click(list, list.findViewById(R.id.imgBtnPPPPSetting));
		Activity local = click(edit, edit.findViewById(R.id.local_pic_video_btn));
		local.findViewById(R.id.btn_video).performClick();
		GridView grid = (GridView) local.findViewById(R.id.local_grid);
		settle();
		StringBuilder labels = new StringBuilder();
		texts(grid, labels);
		assertTrue(labels.toString(), labels.toString().matches("(\\d\\d:\\d\\d\n){2}")); // their times
		grid.performItemClick(null, 0, 0);
		Activity play = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Waits until playback has moved past its start.
		until(() -> !text(play, R.id.current_time).equals("00:00:00"));
		String first = text(play, R.id.tv_title);
		// The title is a date and time, one more two-digit field, and .mp4.
		assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
		// A frame 640 wide on img_playvideo shows that a decoded picture frame is on screen.
		assertEquals(640, ((BitmapDrawable) ((ImageView) play.findViewById(R.id.img_playvideo)).getDrawable()).getBitmap().getWidth());
		assertTrue("" + pcm[0], pcm[0] > 8000); // half a second of sound at least
		assertTrue(text(play, R.id.duration_in_second), text(play, R.id.duration_in_second).matches("00:00:0[12]"));
		assertNotEquals("00:00:00", text(play, R.id.current_time)); // played on

		play.findViewById(R.id.btn_right).performClick(); // the other one, paused as the first ended
		// A waiting PlayThread of ShowLocalVideoActivity shows that the second recording is loaded
		// but not playing.
		until(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.WAITING
				&& t.getClass().getName().endsWith("ShowLocalVideoActivity$PlayThread")));
		assertNotEquals(first, text(play, R.id.tv_title));
		play.findViewById(R.id.btn_left).performClick(); // back: still paused, at its start
		// The 300 ms gives the play thread time to post the title and time, and settle() then runs
		// those posts.
		Thread.sleep(300);
		settle();
		assertEquals(first + " 00:00:00", text(play, R.id.tv_title) + " " + text(play, R.id.current_time));
		// At the first recording, left shows a toast and stays on it.
		play.findViewById(R.id.btn_left).performClick();
		assertEquals(play.getString(R.string.already_first_one_record), ShadowToast.getTextOfLatestToast());
		play.findViewById(R.id.btn_play).performClick();
		until(() -> !text(play, R.id.current_time).equals("00:00:00"));
		assertNotEquals("00:00:00", text(play, R.id.current_time));
		// Item 0 of the More tab is recordings; its count of 2 matches the two files made above.
		assertTrue(screen(moreItem(main, 0)).contains("Front door\n" + DID + "\n(2)")); // counted in the More tab
	}

	@Test
	public void recordingPlayedToItsEndPlaysAgain() throws Exception {
		MainActivity main = launchWithCamera();
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		cam.startVideo(1, 2, 0);
		cam.reqStartAudio(258, 0);
		cam.startStopRecord();
		Thread.sleep(1500);
		cam.stopVideo(0); // the sound goes on: the last picture's second is short of the recording's length
		// Together the two sleeps make a recording of about 2.7 s, while picture frames stop after
		// about 1.5 s.
		Thread.sleep(1200);
		cam.startStopRecord();
		cam.reqStopAudio(0);
		settle();
		Activity list = main.getLocalActivityManager().getCurrentActivity();
		Activity edit = click(list, list.findViewById(R.id.imgBtnPPPPSetting));
		Activity local = click(edit, edit.findViewById(R.id.local_pic_video_btn));
		local.findViewById(R.id.btn_video).performClick();
		((GridView) local.findViewById(R.id.local_grid)).performItemClick(null, 0, 0);
		Activity play = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The field helper reads the activity's isPlaying and playThread, so the wait lasts until
		// playback has ended and its thread has exited.
		LiveViewTest.until(() -> !(Boolean) LiveViewTest.field(play, "isPlaying") && !((Thread) LiveViewTest.field(play, "playThread")).isAlive());
		int[] pcm = { 0 };
		// The listener is added only after the first playback ended, so pcm counts only the
		// replay.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm[0] += data.length);
		play.findViewById(R.id.btn_play).performClick(); // again
		// The assert repeats the wait's condition and reports the byte count if it fails.
		until(() -> pcm[0] > 8000);
		assertTrue("" + pcm[0], pcm[0] > 8000);
	}
}
