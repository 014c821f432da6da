// Stand-in for the camera maker's SDK (com.p2p): answer to deleting an SD-card recording (message 441).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_DEL_REMOTE_REC_FILE_RESP {
	private int m_nResult;
	private String m_strPath;

	public MSG_DEL_REMOTE_REC_FILE_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nResult = b.getInt();
		m_strPath = Buf.str(b, Buf.STR);
	}

	public String getchFilepath() {
		return m_strPath;
	}
}
