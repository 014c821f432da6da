package obvarex.p2pwificam.client;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Receives the cameras' alarm pushes (data: did, atype, post_time) and hands them to MainActivity
 * (IMsgTravel.onTextMessage) on the main thread.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private Handler m_handler = new Handler(Looper.getMainLooper());

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		final String customContent = new JSONObject(remoteMessage.getData()).toString();
		System.out.println("MyFirebaseMessagingService push=" + customContent);
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.ms_contextMainAct instanceof IMsgTravel) {
					((IMsgTravel) MainActivity.ms_contextMainAct).onTextMessage(customContent);
				}
			}
		});
	}
}
