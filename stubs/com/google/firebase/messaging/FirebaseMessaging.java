/*
 * A plain stand-in for Firebase Cloud Messaging (Firebase is not served here): topic calls do nothing;
 * deliver() is the FCM server handing a push to this phone (the stand-in push server calls it).
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class FirebaseMessaging {

	private static final FirebaseMessaging ms_instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return ms_instance;
	}

	public void subscribeToTopic(String topic) {
	}

	public void unsubscribeFromTopic(String topic) {
	}

	/** Starts the app's messaging service (action com.google.firebase.MESSAGING_EVENT) with the data, on the
	 *  main thread, as Play services does when a push arrives. */
	public static void deliver(final Map<String, String> data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Application app = ActivityThread.currentApplication();
				Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
				for (ResolveInfo ri : app.getPackageManager().queryIntentServices(intent, 0)) {
					Intent push = new Intent(intent).setClassName(app, ri.serviceInfo.name);
					for (Map.Entry<String, String> e : data.entrySet())
						push.putExtra(e.getKey(), e.getValue());
					app.startService(push);
				}
			}
		});
	}
}
