/*
 * Tests the SD-card recordings flow under Robolectric. It starts from a camera saved in the
 * database, goes through its edit screen to the recordings list, and opens a calendar that steps
 * back month by month from today to January 2024. The tests then page through and delete
 * recordings of 5 January 2024, and play one with pause, seek and stepping between files. They
 * also check that the NVR recordings screen shows no spinner, and that playback lets go of the
 * camera and finishes when recreated without the camera list. Shared static state
 * (AllVideoCheckActivity.listadapter, IpcamClientActivity.ms_arrCamObjs) is read directly, and
 * closeAll closes the screens after each test.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.CameraSettingsTest.text;
import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import obvarex.p2pipcam.db.DataBaseHelper;
import wansview.p2pwificam.client.R;

@RunWith(RobolectricTestRunner.class)
public class SdCardRecordingsTest {
	@After
	public void close() throws Exception {
		closeAll();
	}

	/** The app started with the camera that has recordings on its SD card in its list. */
	static MainActivity launchWithCamera() throws Exception {
		// Saved before launch, so the started app loads this camera as ms_arrCamObjs index 0.
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Front door",
				"WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		return (MainActivity) launch();
	}

	/** The camera's edit screen, from the camera list. */
	static Activity editCamera() throws Exception {
		// MainActivity hosts the camera list as its current embedded activity; the list's settings
		// button opens the edit screen.
		Activity list = launchWithCamera().getLocalActivityManager().getCurrentActivity();
		return click(list, list.findViewById(R.id.imgBtnPPPPSetting));
	}

	/** The calendar's cell of a grid position: its text, and whether it is marked as a day with recordings. */
	static String cell(GridView grid, int pos) {
		TextView tv = (TextView) grid.getAdapter().getView(pos, null, grid);
		// A day cell's background colour is transparent unless the day is marked, so a marked 5
		// reads "5*"; the cast expects a ColorDrawable background.
		return tv.getText() + (((ColorDrawable) tv.getBackground()).getColor() != Color.TRANSPARENT ? "*" : "");
	}

	/** From the camera's edit screen to its SD-card recordings, today's first, then through the calendar (the days
	 *  with recordings marked, each month asked for) those of 5 January 2024. */
	static Activity recordingsOf5January() throws Exception {
		Activity edit = editCamera();
		Activity all = click(edit, edit.findViewById(R.id.video_play_back_btn));
		// The recordings screen first asks for today; the camera has none, so the list is empty
		// and the load_complete toast is shown.
		assertEquals(0, AllVideoCheckActivity.listadapter.getCount()); // none today
		assertEquals(all.getString(R.string.load_complete), ShadowToast.getTextOfLatestToast());

		Activity cal = click(all, all.findViewById(R.id.datesearch));
		Calendar now = Calendar.getInstance();
		// n counts the months from January 2024 to now, using the 0-based Calendar.MONTH. For
		// March 2025 it is 12 * 1 + 2 = 14 clicks on prev.
		for (int n = (now.get(Calendar.YEAR) - 2024) * 12 + now.get(Calendar.MONTH); n > 0; n--)
			cal.findViewById(R.id.calendar_prev).performClick();
		settle();
		GridView grid = (GridView) cal.findViewById(R.id.calendar_grid);
		assertEquals("2024-01", ((TextView) cal.findViewById(R.id.calendar_month)).getText().toString());
		// In January 2024, positions 11 to 13 hold days 4 to 6, so day d sits at position d + 7.
		assertEquals("4 5* 6", cell(grid, 11) + " " + cell(grid, 12) + " " + cell(grid, 13)); // 1 January is a Monday
		cal.findViewById(R.id.calendar_next).performClick();
		settle();
		// In February, positions 21 to 23 hold days 11 to 13, and the mark on the 12th shows the
		// next month was asked for and marked too.
		assertEquals("11 12* 13", cell(grid, 21) + " " + cell(grid, 22) + " " + cell(grid, 23));
		cal.findViewById(R.id.calendar_prev).performClick();
		settle();

		// Position 12 is the 5th; picking it must finish the calendar and send the day back to the
		// recordings screen.
		grid.performItemClick(null, 12, 12); // the 5th: four recordings a page
		settle();
		assertTrue(cal.isFinishing());
		return all;
	}

	@Test
	public void sdCardRecordingsByDayPagedAndDeleted() throws Exception {
		Activity all = recordingsOf5January();
		// The day has five recordings; the first page holds four of them.
		assertEquals(4, AllVideoCheckActivity.listadapter.getCount());
		assertEquals("Page 1 loaded", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) all.findViewById(R.id.loaded_act_listview);
		((HeaderViewListAdapter) list.getAdapter()).getView(4, null, list).performClick(); // the footer: more
		Thread.sleep(300);
		settle();
		assertEquals(5, AllVideoCheckActivity.listadapter.getCount());
		assertEquals(all.getString(R.string.load_complete), ShadowToast.getTextOfLatestToast());

		// A long press on position 4, the fifth recording, opens a confirm dialog; its positive
		// button deletes the file.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4); // delete the last one
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(4, AllVideoCheckActivity.listadapter.getCount());
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		// Asks the camera again for that day, so the assertions below check the camera's own file
		// list after the delete, not just the screen's list.
		cam.getRemote_rec_file_by_yyyymmdd(20240105, 3, true);
		settle();
		assertEquals("/mnt/sd/record/20240105/110000.mp4", cam.getRecFileInfoList().get(3).getChFilePath());
		assertEquals(4, cam.getRecFileInfoList().size());
	}

	/** Lets the camera and the screens run until the condition holds (at most about ten seconds). */
	static void until(BooleanSupplier condition) throws Exception {
		// Gives up after 100 rounds of 100 ms plus settle, without failing, so callers assert the
		// condition themselves afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			settle();
		}
	}

	@Test
	public void playbackPausesSeeksStepsAndEnds() throws Exception {
		Activity all = recordingsOf5January();
		ListView list = (ListView) all.findViewById(R.id.loaded_act_listview);
		list.performItemClick(null, 0, 0);
		Activity play = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("080000.mp4 00:01:00", text(play, R.id.takevideo_title) + " " + text(play, R.id.sumtime));
		assertEquals(play.getString(R.string.playback_ok), ShadowToast.getTextOfLatestToast());
		SeekBar seek = (SeekBar) play.findViewById(R.id.progressBar1);
		until(() -> seek.getProgress() > 0);
		int sec = seek.getProgress();
		// Progress counts seconds: after s seconds the current time must read 00:00:s in two
		// digits, e.g. 00:00:07.
		assertTrue(sec + " " + text(play, R.id.currenttime), sec > 0 && text(play, R.id.currenttime).equals(String.format("00:00:%02d", sec)));

		play.findViewById(R.id.btn_play).performClick(); // pause
		settle();
		int paused = seek.getProgress();
		Thread.sleep(600);
		settle();
		// Paused, the progress must not move during 600 ms of real time.
		assertEquals(paused, seek.getProgress());
		play.findViewById(R.id.btn_play).performClick(); // resume there
		// More than paused + 1 shows playback went on after resuming.
		until(() -> seek.getProgress() > paused + 1);
		assertTrue(paused + " " + seek.getProgress(), seek.getProgress() > paused + 1);

		// btn_right steps to the next file of the day; two lefts go back to the first file, and a
		// third step back gives the already_first_one_record toast.
		play.findViewById(R.id.btn_right).performClick();
		settle();
		assertEquals("090000.mp4", text(play, R.id.takevideo_title));
		play.findViewById(R.id.btn_left).performClick();
		settle();
		play.findViewById(R.id.btn_left).performClick();
		assertEquals(play.getString(R.string.already_first_one_record), ShadowToast.getTextOfLatestToast());

		// setProgress from code does not call the tracking callbacks, so the drag is played
		// through the listener. 58 of the 60 seconds leaves about 2 seconds to the end.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(58);
		drag.onStopTrackingTouch(seek);
		until(() -> play.getString(R.string.playback_end).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(play.getString(R.string.playback_end), ShadowToast.getTextOfLatestToast());
		assertEquals("00:00:00", text(play, R.id.currenttime)); // stopped, back at the start
	}

	@Test
	public void nvrRecordingsScreenShowsNoSpinnerForAQueryItNeverSends() throws Exception {
		IpcamClientActivity list = LiveViewTest.list("WVNV-002001-DDDDD");
		Activity edit = click(list, list.findViewById(R.id.imgBtnPPPPSetting));
		Activity all = click(edit, edit.findViewById(R.id.video_play_back_btn));
		assertFalse(((ProgressDialog) LiveViewTest.field(all, "progressDialog")).isShowing());
	}

	@Test
	public void playbackLetsGoOfTheCameraAndClosesWithoutTheCameraList() throws Exception {
		((ListView) recordingsOf5January().findViewById(R.id.loaded_act_listview)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity play = follow(intent);
		play.findViewById(R.id.back).performClick();
		// follow adds each new controller at index 0, so this is the playback screen; it is
		// destroyed now so its release of the camera can be checked.
		started.remove(0).pause().stop().destroy();
		CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		List<?> listeners = (List<?>) LiveViewTest.field(cam, "m_arrListener");
		// Neither the screen nor its picture view may remain among the camera's listeners.
		assertFalse(listeners.contains(play) || listeners.contains(play.findViewById(R.id.img_playvideo)));
		assertNull(LiveViewTest.field(cam, "m_iShowposition"));
		ArrayList<CamObj> cams = IpcamClientActivity.ms_arrCamObjs;
		// The finally block puts the list back so closeAll and later code still find the cameras.
		IpcamClientActivity.ms_arrCamObjs = null; // the screen recreated in a new process, before the camera list
		try {
			assertTrue(Robolectric.buildActivity(VideoPlayBackActivity.class, intent).create().get().isFinishing());
		} finally {
			IpcamClientActivity.ms_arrCamObjs = cams;
		}
	}
}
