/*
 * Registers a receiver for the close-system-dialogs broadcast and maps its reason extra to the
 * listener; any other reason is ignored. startWatch registers only once and stopWatch unregisters,
 * so repeated calls never register twice.
 */
package obvarex.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Tells when the Home key is pressed (short: home, long: recent apps).
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Context m_context;
	private OnHomePressedListener m_listener = null;
	private BroadcastReceiver m_receiver = null;

	public HomeWatcher(Context context) {
		m_context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		m_listener = listener;
	}

	public void startWatch() {
		// Already watching; a second receiver would deliver each event twice.
		if (m_receiver != null) {
			return;
		}
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// The listener is read when each broadcast arrives, so it can be set or replaced
				// after startWatch. With no listener set, events are dropped.
				if (m_listener == null || reason == null) {
					return;
				}
				if (reason.equals("homekey")) {
					m_listener.onHomePressed();
				} else if (reason.equals("recentapps")) {
					m_listener.onHomeLongPressed();
				}
			}
		};
		m_context.registerReceiver(m_receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		if (m_receiver != null) {
			m_context.unregisterReceiver(m_receiver);
			m_receiver = null;
		}
	}
}
