/*
 * A plain stand-in for Firebase Instance ID (Firebase is not served here): getToken() gives this install's
 * push token, a random id made once and kept for the app's life, as Firebase does.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId ms_instance = new FirebaseInstanceId();
	private final String m_strToken = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return ms_instance;
	}

	public String getToken() {
		return m_strToken;
	}
}
