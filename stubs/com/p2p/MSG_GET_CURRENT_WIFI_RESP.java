// Stand-in for the camera maker's SDK (com.p2p): the Wi-Fi network the camera is on (message 305).
package com.p2p;

public class MSG_GET_CURRENT_WIFI_RESP {
	private String m_strSSID;

	public MSG_GET_CURRENT_WIFI_RESP(byte[] data) {
		m_strSSID = Buf.str(Buf.in(data), Buf.STR);
	}

	public String getChSSID() {
		return m_strSSID;
	}
}
