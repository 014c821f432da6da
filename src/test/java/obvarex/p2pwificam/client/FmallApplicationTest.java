/*
 * Checks that the application registers itself as the app context and installs CrashHandler as the
 * default uncaught exception handler, and that a crash on a new thread is written to crash.log in
 * the files directory and handed on to the default handler in place when init ran. The test sets
 * its own default before calling init again so it can capture what is handed on.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FmallApplicationTest {

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		FmallApplication app = (FmallApplication) RuntimeEnvironment.getApplication();
		assertSame(app, FmallApplication.getAppContext());
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(CrashHandler.getInstance(), installed);

		final Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		CrashHandler.getInstance().init(app);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom from test");
		});
		thread.start();
		// join returns only after the thread has died, and the uncaught exception handler runs on
		// that thread before it dies, so the log exists before it is read.
		thread.join();

		File log = new File(app.getFilesDir(), "crash.log");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.contains("IllegalStateException: boom from test"));
		assertTrue(handedOn[0] instanceof IllegalStateException);
	}
}
