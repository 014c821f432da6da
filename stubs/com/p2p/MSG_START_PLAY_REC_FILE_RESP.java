// Stand-in for the camera maker's SDK (com.p2p): answer to playing an SD-card recording (message 427):
// 0 playing, 1 ended, 11 already playing, 12 cannot open.
package com.p2p;

public class MSG_START_PLAY_REC_FILE_RESP {
	private int m_nResult;

	public MSG_START_PLAY_REC_FILE_RESP(byte[] data) {
		m_nResult = Buf.in(data).getInt();
	}

	public int getnResult() {
		return m_nResult;
	}
}
