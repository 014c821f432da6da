// Stand-in for the camera maker's push-server client (com.imn): a push server on this machine that knows the
// token each camera publishes and keeps the phones subscribed to a camera's alarms; a camera's alarm goes to the
// phones subscribed to it through Firebase Cloud Messaging. It answers on the stand-in camera's worker thread.
package com.imn;

import com.google.firebase.messaging.FirebaseMessaging;
import com.p2p.P2PAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMNApi {
	private final CopyOnWriteArrayList<IMNmsg> m_arrListener = new CopyOnWriteArrayList<IMNmsg>();
	private static final HashSet<String> m_setSubscribed = new HashSet<String>();

	public int regAPI_IMNMsg(IMNmsg listener) {
		m_arrListener.addIfAbsent(listener);
		return 0;
	}

	public int unregAPI_IMNMsg(IMNmsg listener) {
		m_arrListener.remove(listener);
		return 0;
	}

	private static String token(String did) {
		return "PT" + Integer.toHexString(did.hashCode());
	}

	private void answer(final int msgId, final byte[] data) {
		P2PAPI.post(0, new Runnable() {
			public void run() {
				for (IMNmsg l : m_arrListener)
					l.onIMNMsgCallback(msgId, data, data.length, 0);
			}
		});
	}

	/** Asks for the token the camera published; answer 5. */
	public int IMN_QueryToken(String did) {
		answer(5, MSG_QUERYTOKEN_ACK.make(0, did, token(did)));
		return 0;
	}

	public int IMN_Subscribe(String did, String phoneToken, String publishToken, String bundleId, String lang,
			int badge, int serviceType, int osType) {
		boolean ok = token(did).equals(publishToken) && phoneToken != null;
		synchronized (m_setSubscribed) {
			if (ok)
				m_setSubscribed.add(did + "/" + phoneToken);
		}
		answer(51, new byte[] { (byte) (ok ? 0 : 1), 0, 0, 0 });
		return 0;
	}

	public int IMN_UnSubscribe(String did, String phoneToken, String publishToken, int badge) {
		boolean ok;
		synchronized (m_setSubscribed) {
			ok = m_setSubscribed.remove(did + "/" + phoneToken);
		}
		answer(53, new byte[] { (byte) (ok ? 0 : 1), 0, 0, 0 });
		return 0;
	}

	/** A camera's alarm (atype bits: 1 GPIO, 2 motion, 4 audio, 8 click, 16 temperature, 32 humidity) reaches the
	 *  push server: each phone subscribed to the camera gets a push with did, atype and post_time (ms). */
	public static void push(final String did, final int atype, final long postTime) {
		P2PAPI.post(0, new Runnable() {
			public void run() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("did", did);
				data.put("atype", String.valueOf(atype));
				data.put("post_time", String.valueOf(postTime));
				synchronized (m_setSubscribed) {
					for (String s : m_setSubscribed)
						if (s.startsWith(did + "/"))
							FirebaseMessaging.deliver(data);
				}
			}
		});
	}
}
