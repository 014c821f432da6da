// Stand-in for the camera maker's push-server client (com.imn): a push server on this machine that knows the
// token each camera publishes and keeps the phones subscribed to a camera's alarms. It answers on the stand-in
// camera's worker thread.
package com.imn;

import com.p2p.P2PAPI;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMNApi {
	private final CopyOnWriteArrayList<IMNmsg> m_arrListener = new CopyOnWriteArrayList<IMNmsg>();
	private final HashSet<String> m_setSubscribed = new HashSet<String>();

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
}
