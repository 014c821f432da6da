// Stand-in for the camera maker's SDK (com.p2p): what a camera tells about itself at login and on request (message 293).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_DEVICE_INFO_RESP {
	private String[] m_arrStr = new String[11];
	private int[] m_arrInt = new int[9];
	private byte[] m_arrAVcharmeter = new byte[3];

	public MSG_GET_DEVICE_INFO_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		for (int i = 0; i < m_arrStr.length; i++)
			m_arrStr[i] = Buf.str(b, Buf.STR);
		for (int i = 0; i < m_arrInt.length; i++)
			m_arrInt[i] = b.getInt();
		b.get(m_arrAVcharmeter);
	}

	/** 0 firmware, 1 P2P app version, 2 P2P API version, 3 build time, 4 LAN IP, 5 WAN IP, 6 MAC, 7 vendor,
	 *  8 serial number, 9 web version, 10 product series */
	public String getStr(int i) {
		return m_arrStr[i];
	}

	/** 0 HTTP port, 1 upgrade by app, 2 device type, 3 channels, 4 role of the logged-in user, 5 user add/delete,
	 *  6 upgrading (1), 7 video codec, 8 audio codec */
	public int getInt(int i) {
		return m_arrInt[i];
	}

	public byte[] getAVcharmeter() {
		return m_arrAVcharmeter;
	}
}
