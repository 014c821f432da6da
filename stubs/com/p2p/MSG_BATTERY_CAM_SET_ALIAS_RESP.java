// Stand-in for the camera maker's SDK (com.p2p): answer to naming a battery camera (message 479).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_BATTERY_CAM_SET_ALIAS_RESP {
	private int m_nResult, m_nChannel;
	private String m_strAlias;

	public MSG_BATTERY_CAM_SET_ALIAS_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nResult = b.getInt();
		m_nChannel = b.getInt();
		m_strAlias = Buf.str(b, Buf.STR);
	}

	public int getNResult() {
		return m_nResult;
	}

	public int getNchannelNum() {
		return m_nChannel;
	}

	public String getchAlias() {
		return m_strAlias;
	}
}
