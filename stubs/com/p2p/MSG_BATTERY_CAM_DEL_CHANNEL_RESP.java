// Stand-in for the camera maker's SDK (com.p2p): answer to removing a battery camera from its base station (message 487).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_BATTERY_CAM_DEL_CHANNEL_RESP {
	private int m_nResult, m_nChannel;

	public MSG_BATTERY_CAM_DEL_CHANNEL_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nResult = b.getInt();
		m_nChannel = b.getInt();
	}

	public int getByt_nResult() {
		return m_nResult;
	}

	public int getByt_nChannelCam() {
		return m_nChannel;
	}
}
