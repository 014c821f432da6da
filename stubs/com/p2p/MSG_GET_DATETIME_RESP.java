// Stand-in for the camera maker's SDK (com.p2p): the camera's clock, time zone and NTP settings (message 311).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_DATETIME_RESP {
	private int m_nSecToNow, m_nTimeZone, m_bEnableNTP;
	private String m_strNTPServer;

	public MSG_GET_DATETIME_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nSecToNow = b.getInt();
		m_nTimeZone = b.getInt();
		m_bEnableNTP = b.getInt();
		m_strNTPServer = Buf.str(b, Buf.STR);
	}

	public int getnSecToNow() {
		return m_nSecToNow;
	}

	public int getnTimeZone() {
		return m_nTimeZone;
	}

	public int getbEnableNTP() {
		return m_bEnableNTP;
	}

	public String getChNTPServer() {
		return m_strNTPServer;
	}
}
