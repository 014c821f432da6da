// Stand-in for the camera maker's SDK (com.p2p): progress of a firmware upgrade (message 453).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_REMOTE_UPGRADE_PROGRESS {
	private String m_strDID, m_strWillVersion;
	private int m_nStatus, m_nProgress;

	public MSG_REMOTE_UPGRADE_PROGRESS(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_strDID = Buf.str(b, Buf.STR);
		m_nStatus = b.getInt();
		m_nProgress = b.getInt();
		m_strWillVersion = Buf.str(b, Buf.STR);
	}

	public String getByt_chDID() {
		return m_strDID;
	}

	public int getnStatus() {
		return m_nStatus;
	}

	public int getByt_nProgress() {
		return m_nProgress;
	}

	public String getByt_chWillUpg_SysFWVersion() {
		return m_strWillVersion;
	}
}
