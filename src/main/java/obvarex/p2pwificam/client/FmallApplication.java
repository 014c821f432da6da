/*
 * Application subclass that keeps a static reference to itself for code needing a Context outside
 * components. At startup it runs the reflective hidden-API warning switch, creates the
 * CookieSyncManager and registers the crash handler; the other callbacks only log and defer to
 * Application.
 */
package obvarex.p2pwificam.client;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.CookieSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FmallApplication extends Application {

	/**
	 * Set in onCreate; getAppContext returns null if called before the application's onCreate has
	 * run.
	 */
	private static FmallApplication mApp;
	// the app's own broadcasts: only a sender holding this signature permission (this app) reaches its receivers
	public static final String BROADCAST_PERMISSION = "wansview.p2pwificam.client.permission.BROADCAST";
	
	public static Context getAppContext(){
		return mApp;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before mApp is set; any reflection failure is caught inside, so startup continues.
		disableAPIDialog();
		
		mApp = this;
		System.out.println("-----appdev Application, onCreate");
		
		// CookieSyncManager.getInstance throws if createInstance was never called, so this must
		// run before any other code uses it.
		CookieSyncManager.createInstance(this);  
		
		// 尝试捕获异常信息
		CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		System.out.println("-----appdev Application, onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		System.out.println("-----appdev Application, onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		System.out.println("-----appdev Application, onTrimMemory");
		super.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("-----appdev Application, onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	// Marks the hidden-API warning as already shown on the ActivityThread via reflection
    private void disableAPIDialog(){
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so invoke takes a null receiver; the flag is then
            // set on the returned instance.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            System.out.println("appdev, mHiddenApiWarningShown=" + mHiddenApiWarningShown);
            if (null != mHiddenApiWarningShown) {
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            }
        } catch (Exception e) {
            // Any lookup or access failure, such as the field not existing on the running
            // platform, is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
