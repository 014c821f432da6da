// Stand-in for the camera maker's SDK (com.p2p): the camera's user list (message 325).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_USER_INFO2_RESP {
	private int m_nUserNum, m_nCurRoleID, m_nCurUserID;
	private USER_INFO[] m_arrUserInfo;

	public MSG_GET_USER_INFO2_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nUserNum = b.getInt();
		m_nCurRoleID = b.getInt();
		m_nCurUserID = b.getInt();
		m_arrUserInfo = new USER_INFO[m_nUserNum];
		for (int i = 0; i < m_nUserNum; i++)
			m_arrUserInfo[i] = new USER_INFO(b);
	}

	public int getnUserNum() {
		return m_nUserNum;
	}

	public int getnCurRoleID() {
		return m_nCurRoleID;
	}

	public int getnCurUserID() {
		return m_nCurUserID;
	}

	public USER_INFO[] getArrUserInfo() {
		return m_arrUserInfo;
	}
}
