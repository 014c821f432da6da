/*
 * Keeps one shared handler. init installs it as the process-wide default. Each uncaught exception
 * is then appended to the log with a timestamp and the thread name, and passed on to the handler
 * it replaced.
 */
package obvarex.p2pwificam.client;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Writes each uncaught exception's stack trace to crash.log in the app's files folder,
// then hands the exception on to the handler it replaced.
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private File mLogFile;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mLogFile = new File(context.getFilesDir(), "crash.log");
		// Skipping a second install keeps mDefaultHandler from pointing at this handler, which
		// would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Opened in append mode so earlier crashes stay in the log.
			PrintWriter pw = new PrintWriter(new FileWriter(mLogFile, true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " thread " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing on lets the earlier handler do its usual crash handling; with none saved,
		// handling ends after the log write.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
