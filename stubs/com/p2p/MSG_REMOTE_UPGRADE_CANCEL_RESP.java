// Stand-in for the camera maker's SDK (com.p2p): answer to cancelling a firmware upgrade (message 451).
package com.p2p;

public class MSG_REMOTE_UPGRADE_CANCEL_RESP {
	private int m_nResult;

	public MSG_REMOTE_UPGRADE_CANCEL_RESP(byte[] data) {
		m_nResult = Buf.in(data).getInt();
	}

	public int getnResult() {
		return m_nResult;
	}
}
