// Stand-in for the camera maker's SDK (com.p2p): the days of a month with recordings on the SD card (message 423).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP {
	private String m_strDays;

	public MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		b.getInt();
		m_strDays = Buf.str(b, 2 * Buf.STR);
	}

	/** "dd,dd,..." */
	public String getnChDay() {
		return m_strDays;
	}
}
