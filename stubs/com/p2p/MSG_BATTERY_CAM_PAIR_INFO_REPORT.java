// Stand-in for the camera maker's SDK (com.p2p): the battery cameras paired with a base station (message 481).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_BATTERY_CAM_PAIR_INFO_REPORT {
	private int m_nPairNum;
	private byte[] m_arrPairIndex = new byte[4];
	private CAM_PAIR_INFO[] m_arrPairInfo = new CAM_PAIR_INFO[4];

	public MSG_BATTERY_CAM_PAIR_INFO_REPORT(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nPairNum = b.getInt();
		b.get(m_arrPairIndex);
		for (int i = 0; i < m_arrPairInfo.length; i++)
			m_arrPairInfo[i] = new CAM_PAIR_INFO(b);
	}

	public int getnPairNum() {
		return m_nPairNum;
	}

	public byte[] getByt_nPairIndex() {
		return m_arrPairIndex;
	}

	public CAM_PAIR_INFO[] getStCameraPairInfo() {
		return m_arrPairInfo;
	}
}
