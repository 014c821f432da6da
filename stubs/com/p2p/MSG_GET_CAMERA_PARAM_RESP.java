// Stand-in for the camera maker's SDK (com.p2p): the camera's image, power-line, volume and OSD parameters (message 289).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_CAMERA_PARAM_RESP {
	private int[] m_arrParam = new int[10];
	private int m_bHasMicSpk, m_bOSDName, m_bOSDTime, m_bOSDTempHumi;
	private String m_strOSDName;

	public MSG_GET_CAMERA_PARAM_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		for (int i = 0; i < m_arrParam.length; i++)
			m_arrParam[i] = b.getInt();
		m_bHasMicSpk = b.getInt();
		m_bOSDName = b.getInt();
		m_bOSDTime = b.getInt();
		m_bOSDTempHumi = b.getInt();
		m_strOSDName = Buf.str(b, Buf.STR);
	}

	public int getnResolution() {
		return m_arrParam[0];
	}

	public int getnBright() {
		return m_arrParam[1];
	}

	public int getnContrast() {
		return m_arrParam[2];
	}

	public int getnMode() {
		return m_arrParam[5];
	}

	public int getnFlip() {
		return m_arrParam[6];
	}

	public int getByt_nMICVolume() {
		return m_arrParam[8];
	}

	public int getByt_nSPKVolume() {
		return m_arrParam[9];
	}

	public int getByt_HasMIC_SPKVolume() {
		return m_bHasMicSpk;
	}

	public int getbOSDName() {
		return m_bOSDName;
	}

	public int getbOSDTime() {
		return m_bOSDTime;
	}

	public int getbOSDTempHumi() {
		return m_bOSDTempHumi;
	}

	public String getChOSDName() {
		return m_strOSDName;
	}
}
