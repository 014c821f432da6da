/*
 * Adds unlock events to ScreenObserver by overriding onAction. Only listeners that implement this
 * subclass's interface get onUserPresent; other listeners get just screen on and off.
 */
package obvarex.p2pipcam.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

// ScreenObserver that also tells when the user unlocks the screen.
public class ScreenObserverNew extends ScreenObserver {

	public interface ScreenStateListener extends ScreenObserver.ScreenStateListener {
		void onUserPresent();
	}

	public ScreenObserverNew(Context context) {
		super(context);
	}

	@Override
	protected void onAction(String action) {
		// With a plain listener, user present falls through to the parent, which ignores it.
		if (Intent.ACTION_USER_PRESENT.equals(action) && m_listener instanceof ScreenStateListener) {
			((ScreenStateListener) m_listener).onUserPresent();
		} else {
			super.onAction(action);
		}
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard.isKeyguardLocked();
	}
}
