/*
 * Drives the multi-pane screens under Robolectric with helpers from LiveViewTest and StartAppTest.
 * Each test builds a camera list, follows the activities the app starts, and polls with until for
 * the panes and the simulated cameras to reach the expected state. The first test fills four panes
 * from the list rows and sees a fifth refused with a toast. It then reconnects a dropped camera by
 * pulling the list down and opens live view by a double-tap. The NVR tests check that each channel
 * lands in its own pane, that one channel opens in live view, and that a home-key broadcast stops
 * every channel.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.LiveViewTest.*;
import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.StandInCamera;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wansview.p2pwificam.client.R;

// Four panes of several cameras (MoreWindowActivity) and the four channels of an NVR (MoreChannelViewActivity).
@RunWith(RobolectricTestRunner.class)
public class MoreViewsTest {
	/**
	 * Pane ids in pane order, so GL[i] is pane i; the NVR tests also index it by channel number.
	 */
	static final int[] GL = { R.id.imageView1_gl, R.id.imageView2_gl, R.id.imageView3_gl, R.id.imageView4_gl };

	@After
	public void close() throws Exception {
		// Destroys every activity the test started, so the next test starts from no open screens.
		closeAll();
	}

	/**
	 * Takes the next Intent the application started off Robolectric's queue, or null when none is
	 * left; calling it a second time after one start is how a test shows only one activity was
	 * started.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void fourPanesPlayRefuseAFifthAndOpenLiveView() throws Exception {
		String X2 = "WVCD-001004-GGGGG", M1 = "WVCE-001005-HHHHH";
		CamObj.initAPI("wansview.p2pwificam.client");
		StandInCamera.joinNetwork("HomeNet", "homepass1", X2); // two more cameras set up on the home network
		StandInCamera.joinNetwork("HomeNet", "homepass1", M1);
		// Five cameras for four panes: X1, L and M2 from LiveViewTest plus the two that just
		// joined HomeNet.
		IpcamClientActivity list = list(X1, L, M2, X2, M1);
		MainActivity main = (MainActivity) toFront(MainActivity.class);
		touch(main.findViewById(R.id.main_layout_more), 1, 1, 1, 1);
		AdapterView<?> grid = (AdapterView<?>) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.nine_grid_view);
		// Grid position 2 starts the multi-pane screen, which follow then builds and sets up.
		grid.performItemClick(null, 2, 0);
		final Activity mwa = follow(started());
		ListView rows = (ListView) mwa.findViewById(R.id.listviewCamera1);
		// Rows 1 to 5 are five clicks; the first four fill the panes and the fifth finds none
		// free.
		for (int row = 1; row <= 5; row++)
			rows.performItemClick(null, row, 0);
		settle();
		assertEquals(mwa.getString(R.string.no_places_player), toast());
		final Object standInM2 = standIn(M2);
		// Besides the three GL panes, pane 2 is the plain imageView2, whose m_bmpFrame field holds
		// the decoded frame. M2's first m_arrVideo flag shows its stream is running.
		until(() -> ((boolean[]) field(standInM2, "m_arrVideo"))[0] && mwa.findViewById(R.id.more_progressbar4).getVisibility() == View.GONE
				&& glPicture(mwa.findViewById(GL[0])) != null && glPicture(mwa.findViewById(GL[2])) != null
				&& glPicture(mwa.findViewById(GL[3])) != null // each pane's first frame comes on its camera's own thread
				&& field(mwa.findViewById(R.id.imageView2), "m_bmpFrame") != null); // the MJPEG camera
		// Each GL pane's picture buffer must have a capacity of 640 * 480 = 307200.
		for (int pane : new int[] { 0, 2, 3 })
			assertEquals(640 * 480, glPicture(mwa.findViewById(GL[pane])).capacity());
		// Index 2 of ms_arrCamObjs is M2, the third camera passed to list.
		final CamObj m2 = IpcamClientActivity.ms_arrCamObjs.get(2);
		m2.disconnectDev(); // the camera drops; pulling the list down connects again
		// Waiting for status 4 first means the later change to 11 can only come from the
		// pull-down.
		until(() -> m2.getStatus() == 4);
		// A drag from (10,10) to (10,400) on the list is the pull-down gesture.
		touch(rows, 10, 10, 10, 400);
		until(() -> m2.getStatus() == 11 && mwa.findViewById(R.id.more_progressbar3).getVisibility() == View.GONE);
		doubleTap(mwa.findViewById(GL[0]));
		Intent live = started();
		assertNull(started()); // one live view
		assertEquals(0, live.getIntExtra("camobj_index", -1));
		// Opening live view must stop the panes' streams, so M2's first video flag goes back to
		// false.
		assertFalse(((boolean[]) field(standInM2, "m_arrVideo"))[0]); // the panes stop playing
		final Activity tva = follow(live);
		assertTrue(tva instanceof TouchedViewActivity);
		until(() -> tva.findViewById(R.id.oneprogress).getVisibility() == View.GONE);
	}

	@Test
	public void nvrChannelsPlayInTheirPanesAndOneOpensInLiveView() throws Exception {
		IpcamClientActivity list = list("WVNV-002001-DDDDD");
		// For an NVR, the first row opens MoreChannelViewActivity instead of a single live view.
		final Activity mcv = open(list, 0);
		assertTrue(mcv instanceof MoreChannelViewActivity);
		for (final int ch : new int[] { 0, 1, 2, 3 }) { // each channel's own picture (the stand-in's colour per channel)
			until(() -> glPicture(mcv.findViewById(GL[ch])) != null);
			// The low byte at index 100 is 69 + 24 * ch: 69, 93, 117 and 141 for channels 0 to 3.
			// Four distinct values prove no two panes show the same channel.
			assertEquals(69 + 24 * ch, glPicture(mcv.findViewById(GL[ch])).get(100) & 255);
		}
		doubleTap(mcv.findViewById(GL[2]));
		Intent live = started();
		// nfocus carries the double-tapped pane, and live view must then show that channel's
		// value, 69 + 48 = 117.
		assertEquals(2, live.getIntExtra("nfocus", -1));
		final Activity tva = follow(live);
		until(() -> glPicture(tva.findViewById(R.id.VideoView_GL)) != null);
		assertEquals(69 + 24 * 2, glPicture(tva.findViewById(R.id.VideoView_GL)).get(100) & 255);
	}

	@Test
	public void homeKeyStopsEveryNvrChannel() throws Exception {
		final Activity mcv = open(list("WVNV-002001-DDDDD"), 0);
		final Object nvr = standIn("WVNV-002001-DDDDD");
		// Waits up to until's limit for all four channel streams to be on before the home key is
		// sent.
		until(() -> Arrays.toString((boolean[]) field(nvr, "m_arrVideo")).equals("[true, true, true, true]"));
		// Android sends this broadcast with reason "homekey" when the home key is pressed.
		mcv.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		settle();
		assertEquals("[false, false, false, false]", Arrays.toString((boolean[]) field(nvr, "m_arrVideo")));
	}
}
