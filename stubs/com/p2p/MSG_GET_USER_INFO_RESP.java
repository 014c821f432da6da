// Stand-in for the camera maker's SDK (com.p2p): the admin and visitor of the camera (message 321).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_USER_INFO_RESP {
	private String m_strAdmin, m_strAdminPwd, m_strVisitor, m_strVisitorPwd;

	public MSG_GET_USER_INFO_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_strAdmin = Buf.str(b, Buf.STR);
		m_strAdminPwd = Buf.str(b, Buf.STR);
		m_strVisitor = Buf.str(b, Buf.STR);
		m_strVisitorPwd = Buf.str(b, Buf.STR);
	}

	public String getchAdmin() {
		return m_strAdmin;
	}

	public String getchAdminPwd() {
		return m_strAdminPwd;
	}

	public String getchVisitor() {
		return m_strVisitor;
	}

	public String getchVisitorPwd() {
		return m_strVisitorPwd;
	}
}
