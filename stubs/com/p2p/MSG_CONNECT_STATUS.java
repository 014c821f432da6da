// Stand-in for the camera maker's SDK (com.p2p): connection status (message 256).
package com.p2p;

public class MSG_CONNECT_STATUS {
	private int m_nStatus;

	public MSG_CONNECT_STATUS(byte[] data) {
		m_nStatus = Buf.in(data).getInt();
	}

	public int getConnectStatus() {
		return m_nStatus;
	}
}
