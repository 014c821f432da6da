// Stand-in for the camera maker's SDK (com.p2p): one user of the camera's user list (in message 325).
package com.p2p;

import java.nio.ByteBuffer;

public class USER_INFO {
	private int m_nUserID, m_nRoleID;
	private String m_strName, m_strPwd;

	USER_INFO(ByteBuffer b) {
		m_nUserID = b.getInt();
		m_nRoleID = b.getInt();
		m_strName = Buf.str(b, Buf.STR);
		m_strPwd = Buf.str(b, Buf.STR);
	}

	public String getUserName() {
		return m_strName;
	}

	public String getUserPwd() {
		return m_strPwd;
	}

	public int getnUserRoleID() {
		return m_nRoleID;
	}

	public int getnUserID() {
		return m_nUserID;
	}
}
