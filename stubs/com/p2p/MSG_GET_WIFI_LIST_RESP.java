// Stand-in for the camera maker's SDK (com.p2p): the Wi-Fi networks the camera sees (message 307).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_WIFI_LIST_RESP {
	private String[] m_arrSSID;
	private int[] m_arrAuthType, m_arrSignal;

	public MSG_GET_WIFI_LIST_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		int n = b.getInt();
		m_arrSSID = new String[n];
		m_arrAuthType = new int[n];
		m_arrSignal = new int[n];
		for (int i = 0; i < n; i++) {
			m_arrSSID[i] = Buf.str(b, Buf.STR);
			m_arrAuthType[i] = b.getInt();
			m_arrSignal[i] = b.getInt();
		}
	}

	public int getnCount() {
		return m_arrSSID.length;
	}

	public String getSSID(int i) {
		return m_arrSSID[i];
	}

	public int getnAuthType(int i) {
		return m_arrAuthType[i];
	}

	public int getnSignal(int i) {
		return m_arrSignal[i];
	}
}
