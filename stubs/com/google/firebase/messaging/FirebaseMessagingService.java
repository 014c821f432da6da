/*
 * A plain stand-in for Firebase Cloud Messaging's service: the app's subclass (declared with the action
 * com.google.firebase.MESSAGING_EVENT) is started with a push's data as string extras and gets it in
 * onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HashMap<String, String> data = new HashMap<String, String>();
		if (intent != null && intent.getExtras() != null)
			for (String key : intent.getExtras().keySet())
				data.put(key, intent.getStringExtra(key));
		onMessageReceived(new RemoteMessage(data));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
