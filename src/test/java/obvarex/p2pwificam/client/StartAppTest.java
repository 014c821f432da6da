package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.P2PAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import obvarex.p2pipcam.db.DataBaseHelper;
import wansview.p2pwificam.client.R;

// Starts the app as Android does (the launcher Intent on StartActivity, then what it starts) and prints what
// the screen shows. README: mvn -q test -Dtest=StartAppTest
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	/** Runs the main looper and the stand-in camera until both are quiet. */
	static void settle() throws InterruptedException {
		// 20 rounds of 20 ms move the main looper clock 400 ms in all, so work posted with up to
		// that delay is run.
		for (int i = 0; i < 20; i++) {
			P2PAPI.waitIdle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/**
	 * Newest first: follow adds each screen at index 0.
	 */
	static final ArrayList<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** Closes the screens left open, last first, as the app closes. */
	@After
	public void close() throws Exception {
		closeAll();
	}

	static void closeAll() throws Exception {
		// Screens already destroyed, e.g. closed by toFront or by the test itself, are skipped and
		// not destroyed twice.
		for (ActivityController<? extends Activity> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
		// Runs what the destroyed screens posted before the next test begins.
		settle();
	}

	/** MainActivity is singleTask: starting it again brings the running one to the front and closes those above. */
	static Activity toFront(Class<?> cls) {
		// The list is newest first, so the screens at indices below i are those above it.
		for (int i = 0; i < started.size(); i++)
			if (started.get(i).get().getClass() == cls && !started.get(i).get().isDestroyed()) {
				for (ActivityController<? extends Activity> c : started.subList(0, i))
					if (!c.get().isDestroyed())
						c.pause().stop().destroy();
				// The running screen is returned as it is; no new Intent is delivered to it.
				return started.get(i).get();
			}
		return null;
	}

	/** Follows the activities started from the launcher until none is started any more; gives the last. */
	static Activity follow(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity top = null;
		// getNextStartedActivity takes each Intent off the queue; the loop ends once none is left.
		for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
			if (intent.getComponent() == null) { // a system screen, e.g. the permission request
				System.out.println("(system: " + intent.getAction() + ")");
				continue;
			}
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			// If no MainActivity is running, toFront gives null and one is built below.
			if (cls == MainActivity.class && (top = toFront(cls)) != null)
				continue;
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
			started.add(0, c);
			// setup takes the screen through create, start and resume.
			top = c.setup().get();
			settle();
			// At most 200 waits of 100 ms, ended as soon as StartActivity has started a screen;
			// peek leaves that Intent on the queue for the loop.
			for (int t = 0; t < 200 && top instanceof StartActivity && shadowOf(app).peekNextStartedActivity() == null; t++) {
				Thread.sleep(100); // StartActivity's AsyncTask, behind any AsyncTask still running
				settle();
			}
		}
		return top;
	}

	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no launcher Intent the loop never runs and null is returned.
		return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The texts the screen shows, one line each. */
	static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println("---- " + activity.getClass().getSimpleName() + "\n" + sb + "----");
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		// Hidden or gone views are skipped with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Typed fields and empty texts are left out of the screen's lines.
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void savedCameraIsShownOnline() throws Exception {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Front door",
				"WVCA-001001-AAAAA", "admin", "123456", 0, 1, "0", 1, 0xFF, 0, "1");
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertEquals(11, IpcamClientActivity.ms_arrCamObjs.get(0).getStatus());
		String shown = screen(main);
		assertTrue(shown, shown.contains("Front door"));
		assertTrue(shown, shown.contains(main.getString(R.string.pppp_status_online)));
	}

	/** A screen's LAN search runs on a thread of its own: waits until its answers are in the screen's list. */
	static void searched(Activity screen) throws Exception {
		// At most 50 waits of 100 ms; nothing fails if the list stays empty, so the caller's
		// asserts decide.
		for (int t = 0; t < 50 && ((android.widget.Adapter) LiveViewTest.field(screen, "listAdapter")).getCount() == 0; t++) {
			Thread.sleep(100);
			P2PAPI.waitIdle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks a view of the screen and follows the screen it starts. */
	static Activity click(Activity from, View v) throws Exception {
		// Settled first, so the screen the click starts is already queued when it is read; if none
		// is, follow gives null.
		v.performClick();
		settle();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void addCameraByHand() throws Exception {
		Activity main = launch();
		assertEquals(0, IpcamClientActivity.ms_arrCamObjs.size());
		screen(main);
		// The add line is in the camera list tab, reached through the activity group.
		Activity categorize = click(main, ((MainActivity) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.add_network_line));
		Activity add = click(categorize, categorize.findViewById(R.id.categorize_manual_btn));
		((EditText) add.findViewById(R.id.editDevName)).setText("Garden");
		((EditText) add.findViewById(R.id.editDID)).setText("WVCC-001003-CCCCC");
		((EditText) add.findViewById(R.id.editUser)).setText("admin");
		((EditText) add.findViewById(R.id.editPwd)).setText("123456");
		add.findViewById(R.id.done).performClick();
		settle();
		assertEquals(11, IpcamClientActivity.ms_arrCamObjs.get(0).getStatus());
		Cursor c = DataBaseHelper.getInstance(add).fetchAllCameras();
		assertTrue(c.moveToFirst());
		// Column 2 of the saved camera holds the DID.
		assertEquals("WVCC-001003-CCCCC", c.getString(2));
		String shown = screen(main);
		assertTrue(shown, shown.contains("Garden") && shown.contains(main.getString(R.string.pppp_status_online)));
	}
}
