// Stand-in for the camera maker's SDK (com.p2p): a camera's answer to the LAN search.
package com.p2p;

import java.nio.ByteBuffer;

public class SEARCH_RESP {
	private String m_strDID, m_strMac;
	private int m_nDeviceType;

	public SEARCH_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_strDID = Buf.str(b, Buf.STR);
		m_strMac = Buf.str(b, Buf.STR);
		m_nDeviceType = b.getInt();
	}

	public String getDID() {
		return m_strDID;
	}

	public String getMacAddr() {
		return m_strMac;
	}

	public int getnDeviceType() {
		return m_nDeviceType;
	}
}
