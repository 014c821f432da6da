// Stand-in for the camera maker's SDK (com.p2p): the parameters of one battery camera (message 483).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_BATTERY_CAM_GET_PARAM_RESP {
	private int m_nChannel, m_nPower, m_nFlip, m_nPir;

	public MSG_BATTERY_CAM_GET_PARAM_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nChannel = b.getInt();
		m_nPower = b.getInt();
		m_nFlip = b.getInt();
		m_nPir = b.getInt();
	}

	public int getByt_nChannelCam() {
		return m_nChannel;
	}

	public int getByt_Cam_nPower() {
		return m_nPower;
	}

	public int getByt_Cam_Video_nFlip() {
		return m_nFlip;
	}

	public int getByt_Cam_Pir_nPirSensitivity() {
		return m_nPir;
	}
}
