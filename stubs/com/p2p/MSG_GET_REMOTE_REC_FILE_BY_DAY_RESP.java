// Stand-in for the camera maker's SDK (com.p2p): one page of the recordings of a day on the SD card (message 425).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP {
	private String[] m_arrPath, m_arrStart, m_arrEnd;
	private int[] m_arrTimeLen, m_arrSize;

	public MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		int n = b.getInt();
		m_arrPath = new String[n];
		m_arrStart = new String[n];
		m_arrEnd = new String[n];
		m_arrTimeLen = new int[n];
		m_arrSize = new int[n];
		for (int i = 0; i < n; i++) {
			m_arrPath[i] = Buf.str(b, Buf.STR);
			m_arrStart[i] = Buf.str(b, 32);
			m_arrEnd[i] = Buf.str(b, 32);
			m_arrTimeLen[i] = b.getInt();
			m_arrSize[i] = b.getInt();
		}
	}

	public int getnCount() {
		return m_arrPath.length;
	}

	public String getChFilePath(int i) {
		return m_arrPath[i];
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getChStartTime(int i) {
		return m_arrStart[i];
	}

	public String getChEndTime(int i) {
		return m_arrEnd[i];
	}

	public int getnTimeLen_sec(int i) {
		return m_arrTimeLen[i];
	}

	/** KB */
	public int getnFileSize(int i) {
		return m_arrSize[i];
	}
}
