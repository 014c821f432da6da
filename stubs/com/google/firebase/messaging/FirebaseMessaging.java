/*
 * A plain stand-in for Firebase Cloud Messaging (Firebase is not served here): topic calls do nothing.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

	private static final FirebaseMessaging ms_instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return ms_instance;
	}

	public void subscribeToTopic(String topic) {
	}

	public void unsubscribeFromTopic(String topic) {
	}
}
