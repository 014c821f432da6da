// Stand-in for the camera maker's SDK (com.p2p): one pair slot (channel) of a base station (in message 481).
package com.p2p;

import java.nio.ByteBuffer;

public class CAM_PAIR_INFO {
	private int m_nCamIndex, m_nOnline, m_nPaired, m_nPower;
	private String m_strAlias, m_strIP, m_strMac;

	CAM_PAIR_INFO(ByteBuffer b) {
		m_nCamIndex = b.getInt();
		m_nOnline = b.getInt();
		m_nPaired = b.getInt();
		m_nPower = b.getInt();
		m_strAlias = Buf.str(b, Buf.STR);
		m_strIP = Buf.str(b, Buf.STR);
		m_strMac = Buf.str(b, Buf.STR);
	}

	public int getnCamIndex() {
		return m_nCamIndex;
	}

	public int getCamOnline() {
		return m_nOnline;
	}

	public int getCamPaired() {
		return m_nPaired;
	}

	public int getByt_CamnPower() {
		return m_nPower;
	}

	public String getByt_chAlias() {
		return m_strAlias;
	}

	public String getchCamIP() {
		return m_strIP;
	}

	public String getchaCamMACAddr() {
		return m_strMac;
	}
}
