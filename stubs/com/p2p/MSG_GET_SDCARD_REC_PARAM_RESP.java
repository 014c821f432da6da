// Stand-in for the camera maker's SDK (com.p2p): the camera's SD card and its recording settings (message 401).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_SDCARD_REC_PARAM_RESP {
	private int m_bCover, m_nTimeLen, m_bRecordTime, m_nStatus, m_nTotal, m_nFree, m_nTotalChannel, m_nCurChannel;

	public MSG_GET_SDCARD_REC_PARAM_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_bCover = b.getInt();
		m_nTimeLen = b.getInt();
		m_bRecordTime = b.getInt();
		m_nStatus = b.getInt();
		m_nTotal = b.getInt();
		m_nFree = b.getInt();
		m_nTotalChannel = b.getInt();
		m_nCurChannel = b.getInt();
	}

	public int getbRecordCoverInSDCard() {
		return m_bCover;
	}

	public int getnRecordTimeLen() {
		return m_nTimeLen;
	}

	public int getbRecordTime() {
		return m_bRecordTime;
	}

	public int getnSDCardStatus() {
		return m_nStatus;
	}

	public int getnSDTotalSpace() {
		return m_nTotal;
	}

	public int getnSDFreeSpace() {
		return m_nFree;
	}

	public int getTotalChannel() {
		return m_nTotalChannel;
	}

	public int getnCurChannel() {
		return m_nCurChannel;
	}
}
