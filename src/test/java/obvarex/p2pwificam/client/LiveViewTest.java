/*
 * Opens live view screens from the camera list and checks what reaches the user and the cameras:
 * frames on the GL and MJPEG views, listening and talking, pan, tilt, cruise and presets, viewer
 * limits, snapshots and recording with playback, pinch zoom and panning, image parameters, and the
 * list picture after leaving. list saves cameras in the database, grants permissions and mounts
 * storage before launching; open taps a row's picture. The camera's side is read by reflection:
 * standIn calls the static find of com.p2p.StandInCamera, and field reads private fields through
 * the class chain. wait and until poll with sleeps and settle, since frames and replies come from
 * other threads.
 */
package obvarex.p2pwificam.client;

import static obvarex.p2pwificam.client.StartAppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.P2PAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import obvarex.p2pipcam.bean.MovieInfo;
import obvarex.p2pipcam.db.DataBaseHelper;
import wansview.p2pwificam.client.R;

// Live view (TouchedViewActivity) as the user opens it from the camera list, against the stand-in cameras.
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * list gives L the password 888888 and the other two 123456.
	 */
	static final String X1 = "WVCA-001001-AAAAA", L = "WVCB-001002-BBBBB", M2 = "WVCC-001003-CCCCC";

	@After
	public void close() throws Exception {
		closeAll();
	}

	/** A private field (the stand-in camera's state, what a view holds). */
	static Object field(Object o, String name) throws Exception {
		// Starts at the runtime class and climbs superclasses until one declares the name; once
		// the class whose superclass is null lacks it too, the NoSuchFieldException is thrown on.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
	}

	static Object standIn(String did) throws Exception {
		// Looked up by class name; setAccessible allows a non-public find, and invoke gets null as
		// target because find is static.
		Method find = Class.forName("com.p2p.StandInCamera").getDeclaredMethod("find", String.class);
		find.setAccessible(true);
		return find.invoke(null, did);
	}

	/** The camera's image parameters: resolution, brightness, contrast, .., flip [6], IR LED [7]. */
	static int[] params(String did) throws Exception {
		// Returns the array the m_arrParam field holds, so each call reads the values as they are
		// then.
		return (int[]) field(standIn(did), "m_arrParam");
	}

	/** The Y plane a TouchedViewGL was given to draw (not while a picture is being written). */
	static ByteBuffer glPicture(View gl) throws Exception {
		Object render = field(gl, "m_objRender");
		// The lock covers only fetching the buffer reference; callers read the buffer after the
		// lock is released.
		synchronized (render) {
			return (ByteBuffer) field(render, "m_objBytsBuf_Y");
		}
	}

	/** Saves the cameras (user "admin", or user:password:DID), starts the app: the camera list. */
	static IpcamClientActivity list(String... cams) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String cam : cams) {
			// A plain DID becomes admin with the default password; "user:password:DID" splits into
			// c[0] user, c[1] password, c[2] DID, so "viewer:pass1234:" + M2 gives viewer and
			// pass1234.
			String[] c = cam.contains(":") ? cam.split(":") : new String[] { "admin", cam.equals(L) ? "888888" : "123456", cam };
			DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera(c[2], c[2], c[0], c[1],
					0, 1, "0", 1, 0xFF, 0, "1");
		}
		// The camera list is the activity currently hosted by MainActivity's LocalActivityManager.
		return (IpcamClientActivity) ((MainActivity) launch()).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the picture of a row of the camera list. */
	static Activity open(IpcamClientActivity list, int row) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.listviewCamera);
		// Header rows come first in the adapter, so the row is shifted by their count; the row
		// view is built with getView to reach its snapshot image.
		return click(list, lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.imgSnapshot));
	}

	/** Lets the cameras stream for a while. */
	static void wait(int ms) throws Exception {
		// Rounds up to whole 100 ms steps with a settle after each: wait(250) sleeps three times,
		// at t = 0, 100 and 200.
		for (int t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			settle();
		}
	}

	/** Lets the cameras stream until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of wait(100), about 30 seconds, then checks once more, so a timeout
		// fails on the assertion.
		for (int i = 0; i < 300 && !condition.call(); i++)
			wait(100);
		assertTrue(condition.call());
	}

	static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// Down, one move at the midpoint and up at the end, 20 ms apart; with equal start and end
		// points it is a press and release in place.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void doubleTap(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two taps at (10, 10), 100 ms apart, each held 30 ms, then settle so the screen
			// reacts.
			v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 10, 10, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 30, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		settle();
	}

	static View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void framesReachTheViewAndTheSpinnerGoes() throws Exception {
		IpcamClientActivity list = list(X1, L);
		final Activity gl = open(list, 0); // H.264: TouchedViewGL gets the I420 picture
		until(() -> gl.findViewById(R.id.oneprogress).getVisibility() == View.GONE
				&& glPicture(gl.findViewById(R.id.VideoView_GL)) != null); // the spinner goes on the size, just before the picture
		// One byte per pixel in the Y plane: 640 × 480 = 307200.
		assertEquals(640 * 480, glPicture(gl.findViewById(R.id.VideoView_GL)).capacity());
		assertEquals(69, glPicture(gl.findViewById(R.id.VideoView_GL)).get(100)); // Y of the camera's picture
		gl.findViewById(R.id.login_top_back).performClick();
		final Activity mjpg = open(list, 1); // MJPEG: TouchedView draws the camera's Bitmap
		assertEquals(View.GONE, mjpg.findViewById(R.id.VideoView_GL).getVisibility());
		until(() -> mjpg.findViewById(R.id.oneprogress).getVisibility() == View.GONE
				&& field(mjpg.findViewById(R.id.VideoView_mjpg), "m_bmpFrame") != null);
		Bitmap shown = (Bitmap) field(mjpg.findViewById(R.id.VideoView_mjpg), "m_bmpFrame");
		assertEquals(640, shown.getWidth());
		// getPixel returns ARGB, so & 255 keeps the blue byte, which must be within 8 of 0x80.
		assertEquals(0x80, shown.getPixel(5, 240) & 255, 8); // the stand-in's background 0x204080
	}

	@Test
	public void listenPlaysTheSoundAndTalkSendsTheMicrophone() throws Exception {
		final int[] loudest = { 0 };
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> {
			// Reads 16-bit little-endian samples: the low byte masked to 0..255, the high byte
			// shifted up with its sign, then keeps the largest magnitude.
			for (int i = 0; i + 1 < pcm.length; i += 2)
				loudest[0] = Math.max(loudest[0], Math.abs((short) ((pcm[i] & 255) | pcm[i + 1] << 8)));
		};
		ShadowAudioTrack.addAudioDataListener(speaker);
		IpcamClientActivity list = list(X1);
		P2PAPI.sendRequest(X1, -1, 276, 0); // someone else talks to the camera
		Activity tva = open(list, 0);
		// Checked after the screen opens but before Listen is tapped, so nothing has been written
		// to the speaker yet.
		assertEquals(0, loudest[0]); // muted until Listen
		tva.findViewById(R.id.ptz_ctrlaudio).performClick();
		until(() -> loudest[0] > 5000); // the camera's tone
		ShadowAudioTrack.removeAudioDataListener(speaker);
		View talk = tva.findViewById(R.id.ptz_ctrltalk);
		talk.performClick();
		settle();
		// While another client talks, the talk button gives talk_used; after it is turned off and
		// the other stops, a new press gives talk_success.
		assertEquals(tva.getString(R.string.talk_used), toast());
		talk.performClick(); // off
		P2PAPI.sendRequest(X1, -1, 278, 0); // the other one stops
		talk.performClick();
		settle();
		assertEquals(tva.getString(R.string.talk_success), toast());
		tva.findViewById(R.id.firstTalk).performLongClick();
		// At least 3 × 800 = 2400 bytes, three chunks of the size noted.
		until(() -> (Integer) field(standIn(X1), "m_nTalkBytes") >= 3 * 800); // 100 ms of A-law each
		touch(tva.findViewById(R.id.firstTalk), 1, 1, 1, 1); // released
		wait(300);
		// The count is taken after the release and compared 300 ms later: no bytes may be sent
		// once the button is let go.
		int sent = (Integer) field(standIn(X1), "m_nTalkBytes");
		wait(300);
		assertEquals(sent, field(standIn(X1), "m_nTalkBytes"));
	}

	@Test
	public void ptzMovesCruisesAndKeepsPresetsButNotForAViewer() throws Exception {
		CamObj.initAPI("wansview.p2pwificam.client"); // a viewer on the M2 camera and an operator on L, added by their admins
		// Each entry: camera DID, its admin password, the user name to add and that user's role
		// id.
		for (String[] u : new String[][] { { M2, "123456", "viewer", "" + CamObj.X_ROLE_ID_USER },
				{ L, "888888", "operator", "" + CamObj.X_ROLE_ID_GUEST } }) {
			CamObj admin = new CamObj(RuntimeEnvironment.getApplication());
			admin.setDid(u[0]);
			admin.setUser("admin");
			admin.setPwd(u[1]);
			admin.connectDev();
			// waitIdle after connecting and after disconnecting so each step is done before the
			// next one uses the camera.
			P2PAPI.waitIdle();
			admin.setUserInfo2(1, 1, u[2], "pass1234", Integer.parseInt(u[3]), 0);
			admin.disconnectDev();
			P2PAPI.waitIdle();
		}
		IpcamClientActivity list = list(X1, "viewer:pass1234:" + M2, "operator:pass1234:" + L);
		Activity tva = open(list, 0);
		final Object cam = standIn(X1);
		View video = tva.findViewById(R.id.VideoView_GL);
		touch(video, 300, 200, 50, 200); // swipe to the left: the camera turns right
		wait(300);
		assertEquals(0, field(cam, "m_nPtzMove")); // stopped after a step
		final int x = (Integer) field(cam, "m_nPtzX");
		// X above 50 while Y is still 50 shows the swipe moved only sideways.
		assertTrue("" + x, x > 50 && field(cam, "m_nPtzY").equals(50));
		touch(video, 100, 400, 100, 50); // up
		wait(300);
		assertTrue((Integer) field(cam, "m_nPtzY") > 50);
		tva.findViewById(R.id.ptz_hori_tour).performClick();
		P2PAPI.waitIdle();
		// Cruise leaves a nonzero move value on the camera; waiting for X to change shows it moves
		// without further touches.
		assertEquals(48, field(cam, "m_nPtzMove"));
		until(() -> (Integer) field(cam, "m_nPtzX") != x);
		tva.findViewById(R.id.ptz_hori_tour).performClick();
		settle();
		assertEquals(0, field(cam, "m_nPtzMove"));
		// Packs the position into one int, X × 1000 + Y: X 73 and Y 60 give 73060, which stays
		// unique while Y is below 1000.
		int here = (Integer) field(cam, "m_nPtzX") * 1000 + (Integer) field(cam, "m_nPtzY");
		preset(tva, 1, R.id.pre3); // set preset 3 here
		touch(video, 50, 200, 300, 200);
		wait(300);
		assertNotEquals(here, (Integer) field(cam, "m_nPtzX") * 1000 + (Integer) field(cam, "m_nPtzY"));
		preset(tva, 0, R.id.pre3); // go to preset 3
		assertEquals(here, (Integer) field(cam, "m_nPtzX") * 1000 + (Integer) field(cam, "m_nPtzY"));
		tva.findViewById(R.id.login_top_back).performClick();
		// Row 1 is the viewer on M2, added second to list; row 2 is the operator on L.
		tva = open(list, 1);
		assertEquals(tva.getString(R.string.visitor_video), toast());
		for (int id : new int[] { R.id.ptz_hori_tour, R.id.ptz_vert_tour, R.id.liebiao, R.id.ptz_ctrltalk, R.id.ptz_takevideo })
			assertFalse(tva.findViewById(id).isEnabled());
		tva.findViewById(R.id.login_top_back).performClick();
		assertTrue(open(list, 2).findViewById(R.id.ptz_hori_tour).isEnabled()); // the operator may move the camera
	}

	/** Preset list (top bar), page 0 "go to" or 1 "set", then a preset. */
	static void preset(Activity tva, int page, int pre) throws Exception {
		tva.findViewById(R.id.liebiao).performClick();
		popupView(R.id.preset).performClick();
		popupView(page == 0 ? R.id.text1 : R.id.text2).performClick();
		settle(); // laid out
		ViewPager pager = (ViewPager) popupView(R.id.vPager);
		// The pager holds only some pages as children, in no fixed order; isViewFromObject against
		// mListViews.get(page) finds the child of the wanted page, and the preset is tapped there.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getAdapter().isViewFromObject(pager.getChildAt(i), ((ArrayList<?>) field(pager.getAdapter(), "mListViews")).get(page)))
				pager.getChildAt(i).findViewById(pre).performClick();
		P2PAPI.waitIdle();
	}

	@Test
	public void snapshotAndRecordingThatPlaysBack() throws Exception {
		IpcamClientActivity list = list(X1);
		final Activity tva = open(list, 0);
		until(() -> tva.findViewById(R.id.oneprogress).getVisibility() == View.GONE);
		tva.findViewById(R.id.ptz_takepic).performClick();
		assertEquals(tva.getString(R.string.ptz_takepic_ok), toast());
		// Snapshots go to IPcamer/pic/<DID> under external storage; exactly one jpg over 1000
		// bytes must be there.
		File[] pics = new File(Environment.getExternalStorageDirectory(), "IPcamer/pic/" + X1).listFiles();
		assertTrue(pics.length == 1 && pics[0].getName().endsWith(".jpg") && pics[0].length() > 1000);
		tva.findViewById(R.id.ptz_takevideo).performClick();
		// The recording's file is the first video of the camera, so its growth can be watched
		// while it records.
		final File video = new File(ShowLocalPicGridActivity.getVideos(X1).get(0).getPath());
		until(() -> video.length() > 20000); // a few pictures and their sound
		TextView time = (TextView) tva.findViewById(R.id.textTimevideoing);
		String shown = time.getText().toString();
		assertTrue(shown, tva.findViewById(R.id.video_lu_linear).isShown() && shown.matches("00:\\d\\d"));
		assertTrue(((TextView) tva.findViewById(R.id.sdcard_size)).getText().toString().matches(".+ / .+"));
		wait(1000);
		// Strings of the form 00:ss compare in time order, so a greater string means the counter
		// moved on.
		assertTrue(time.getText() + " after " + shown, time.getText().toString().compareTo(shown) > 0); // it counts
		tva.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(tva.getString(R.string.ptz_takevideo_show), toast()); // leaving is refused while recording
		assertFalse(tva.isFinishing());
		tva.findViewById(R.id.reconnect_video).performClick(); // the screen that stayed plays on after a reconnect
		settle();
		// Element 0 of the camera's m_arrVideo must be set after the reconnect, showing video was
		// asked for again.
		assertTrue(((boolean[]) field(standIn(X1), "m_arrVideo"))[0]);
		tva.findViewById(R.id.ptz_takevideo).performClick();
		ArrayList<MovieInfo> videos = ShowLocalPicGridActivity.getVideos(X1);
		assertEquals(1, videos.size());
		settle();
		assertEquals(View.GONE, tva.findViewById(R.id.video_lu_linear).getVisibility());
		assertEquals(View.GONE, tva.findViewById(R.id.sdcard_size).getVisibility());
		// Opened as the local videos grid would: the video list and position 0 as extras.
		final Activity play = follow(new Intent(RuntimeEnvironment.getApplication(), ShowLocalVideoActivity.class)
				.putExtra("local_movieInfos", videos).putExtra("local_file_cur_pos", 0)); // as the local videos grid
		until(() -> ((ImageView) play.findViewById(R.id.img_playvideo)).getDrawable() != null);
		Bitmap frame = ((BitmapDrawable) ((ImageView) play.findViewById(R.id.img_playvideo)).getDrawable()).getBitmap();
		assertEquals(640, frame.getWidth());
		// Shifting by 16 and masking with 255 keeps the red byte of the ARGB pixel, which must be
		// within 8 of 0x20.
		assertEquals(0x20, frame.getPixel(5, 240) >> 16 & 255, 8);
	}

	@Test
	public void aZoomedPictureFollowsTheFingerAndHomeLetsTheCameraGo() throws Exception {
		IpcamClientActivity list = list(X1);
		CamObj camera = IpcamClientActivity.ms_arrCamObjs.get(0);
		Activity tva = open(list, 0);
		View gl = tva.findViewById(R.id.VideoView_GL);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// The first finger stays at x 10; the second goes from 400 to 700 in steps of 30, so the
		// gap grows from 390 to 690.
		for (int i = 0; i <= 10; i++) { // the second finger spreads away from the first: zoom in
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 10;
			at[1].x = 400 + 30 * i;
			at[0].y = at[1].y = 200;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN : i == 10 ? MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_MOVE;
			// Pointer index 1 goes into the action bits only when i is 0 or 10, making those
			// events the second finger's down and up; in between, plain moves carry both fingers.
			gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action | (i % 10 == 0 ? 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0),
					2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10, 200, 0));
		assertTrue(((com.example.samplesep2p_appsdk.TouchedViewGL) gl).isZoomin());
		Object render = field(gl, "m_objRender");
		float x0 = (Float) field(render, "m_nPanX");
		gl.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 300, MotionEvent.ACTION_DOWN, 100, 200, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 320, MotionEvent.ACTION_MOVE, 200, 200, 0));
		float step = (Float) field(render, "m_nPanX") - x0;
		gl.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 340, MotionEvent.ACTION_MOVE, 300, 200, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 360, MotionEvent.ACTION_MOVE, 400, 200, 0));
		assertTrue(step > 0);
		// The finger went 100 px for step and then another 200 px, 300 px in all, so the pan must
		// be 3 × step within 1 %.
		assertEquals(3 * step, (Float) field(render, "m_nPanX") - x0, step / 100); // as far as the finger went
		// The broadcast the system sends when Home is pressed, with reason homekey.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		settle();
		assertTrue(tva.isFinishing());
		closeAll(); // Android destroys the finished screen
		// Neither the screen nor its GL view may stay in the camera's listener list once the
		// screen is destroyed.
		ArrayList<?> listeners = (ArrayList<?>) field(camera, "m_arrListener");
		assertFalse(listeners.contains(tva) || listeners.contains(gl));
	}

	@Test
	public void imageSettingsReachTheCamera() throws Exception {
		IpcamClientActivity list = list(X1, L, M2);
		final Activity tva = open(list, 0);
		tva.findViewById(R.id.ptz_resolution).performClick(); // X1 with a 1080P stream: QVGA, VGA, 1080P
		assertNotNull(popupView(R.id.ptz_resolution_h264_1080p));
		popupView(R.id.ptz_resolution_h264_qvga).performClick();
		P2PAPI.waitIdle();
		// Index 0 of the camera's parameters becomes 1 once QVGA is picked.
		assertEquals(1, params(X1)[0]);
		until(() -> glPicture(tva.findViewById(R.id.VideoView_GL)) != null // new size: the picture is made anew
				&& glPicture(tva.findViewById(R.id.VideoView_GL)).capacity() == 320 * 240);
		tva.findViewById(R.id.ptz_brightness).performClick();
		settle(); // laid out
		SeekBar bar = (SeekBar) popupView(R.id.brightseekBar1);
		assertEquals(128, bar.getProgress());
		// Pressing near the right end drives brightness high; the contrast bar below is pressed
		// near its left end to drive it low.
		touch(bar, bar.getWidth() - 2, 5, bar.getWidth() - 2, 5);
		tva.findViewById(R.id.ptz_contrast).performClick();
		settle();
		SeekBar contrast = (SeekBar) popupView(R.id.brightseekBar1);
		touch(contrast, 2, 5, 2, 5);
		tva.findViewById(R.id.ptz_hori_mirror).performClick();
		tva.findViewById(R.id.ptz_vert_mirror).performClick();
		tva.findViewById(R.id.liebiao).performClick();
		popupView(R.id.led_open).performClick();
		P2PAPI.waitIdle();
		int[] p = params(X1);
		// The camera must hold exactly the progress each bar shows: brightness above 200, contrast
		// under 50.
		assertTrue(p[1] > 200 && p[1] == bar.getProgress() && p[2] < 50 && p[2] == contrast.getProgress());
		assertEquals(3, p[6]); // both mirrors
		assertEquals(2, p[7]);
		tva.findViewById(R.id.ptz_default_set).performClick();
		settle();
		p = params(X1);
		// Defaults bring brightness and contrast back to 128 and flip to 0, but leave the IR LED
		// value at 2.
		assertTrue(p[1] == 128 && p[2] == 128 && p[6] == 0 && p[7] == 2);
		tva.findViewById(R.id.ptz_brightness).performClick();
		assertEquals(128, ((SeekBar) popupView(R.id.brightseekBar1)).getProgress()); // from the camera's 289
		tva.findViewById(R.id.login_top_back).performClick();
		for (int row = 1; row <= 2; row++) { // the menu of the L series (MJPEG) and of the M2 series
			Activity other = open(list, row);
			other.findViewById(R.id.ptz_resolution).performClick();
			// L, row 1, shows the JPEG choices; M2, row 2, shows the H.264 choices but no 1080P.
			assertEquals(row == 1, popupView(R.id.ptz_resolution_jpeg_vga) != null);
			assertEquals(row == 2, popupView(R.id.ptz_resolution_h264_vga) != null && popupView(R.id.ptz_resolution_h264_1080p) == null);
			popupView(row == 1 ? R.id.ptz_resolution_jpeg_qvga : R.id.ptz_resolution_h264_qvga).performClick();
			P2PAPI.waitIdle();
			assertEquals(1, params(row == 1 ? L : M2)[0]);
			other.findViewById(R.id.login_top_back).performClick();
		}
	}

	@Test
	public void backMakesTheLastFrameTheListPicture() throws Exception {
		IpcamClientActivity list = list(X1);
		final CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(0);
		// Before any live view the list picture is 320 wide.
		assertEquals(320, cam.getBmp().getWidth()); // the camera's own thumbnail
		final Activity tva = open(list, 0);
		until(() -> tva.findViewById(R.id.oneprogress).getVisibility() == View.GONE);
		tva.findViewById(R.id.login_top_back).performClick();
		assertTrue(tva.isFinishing());
		// Waits until the database has a first picture for X1, saved after the screen was left.
		until(() -> DataBaseHelper.getInstance(tva).queryFirstpic(X1).getCount() == 1); // IPcamer/picid/<DID>.jpg
		// The finished screen's result code and intent are handed to the list through its shadow,
		// so the list's result handling runs.
		shadowOf(list).receiveResult(tva.getIntent(), shadowOf(tva).getResultCode(), shadowOf(tva).getResultIntent());
		// The list picture becomes 640 wide, the size of the frames shown in live view.
		until(() -> cam.getBmp().getWidth() == 640); // the last frame seen
	}
}
