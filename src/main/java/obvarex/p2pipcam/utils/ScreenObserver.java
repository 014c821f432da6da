/*
 * Registers one receiver for screen on, screen off and user present, and passes each action to
 * onAction, which subclasses override. requestScreenStateUpdate always stores the listener but
 * registers only the first time, so later calls just swap the listener. stopScreenStateUpdate
 * unregisters, which allows a fresh registration.
 */
package obvarex.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Tells when the screen goes on or off.
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	protected Context m_context;
	protected ScreenStateListener m_listener = null;
	private BroadcastReceiver m_receiver = null;

	public ScreenObserver(Context context) {
		m_context = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		m_listener = listener;
		if (m_receiver != null) {
			return;
		}
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onAction(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Received here although this class ignores it, so ScreenObserverNew can react by
		// overriding onAction.
		filter.addAction(Intent.ACTION_USER_PRESENT);
		m_context.registerReceiver(m_receiver, filter);
	}

	/**
	 * Any other action calls nothing.
	 */
	protected void onAction(String action) {
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			m_listener.onScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			m_listener.onScreenOff();
		}
	}

	public void stopScreenStateUpdate() {
		if (m_receiver != null) {
			m_context.unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}
}
