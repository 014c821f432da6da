/*
 * A plain stand-in for Firebase Instance ID (Firebase is not served here): there is no push token,
 * so getToken() gives null, as Firebase does before it has one.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId ms_instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return ms_instance;
	}

	public String getToken() {
		return null;
	}
}
