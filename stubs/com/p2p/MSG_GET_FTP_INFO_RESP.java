// Stand-in for the camera maker's SDK (com.p2p): the camera's FTP settings (message 353).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_FTP_INFO_RESP {
	private String m_strSvr, m_strUser, m_strPwd, m_strDir;
	private int m_nPort, m_nMode, m_nTestWhenSetting, m_nHasTestFunction;

	public MSG_GET_FTP_INFO_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_strSvr = Buf.str(b, Buf.STR);
		m_strUser = Buf.str(b, Buf.STR);
		m_strPwd = Buf.str(b, Buf.STR);
		m_strDir = Buf.str(b, Buf.STR);
		m_nPort = b.getInt();
		m_nMode = b.getInt();
		m_nTestWhenSetting = b.getInt();
		m_nHasTestFunction = b.getInt();
	}

	public String getFTPSvr() {
		return m_strSvr;
	}

	public String getUser() {
		return m_strUser;
	}

	public String getPwd() {
		return m_strPwd;
	}

	public String getDir() {
		return m_strDir;
	}

	public int getnPort() {
		return m_nPort;
	}

	public int getnMode() {
		return m_nMode;
	}

	public int getnTestWhenSetting() {
		return m_nTestWhenSetting;
	}

	public int getnHastestFunction() {
		return m_nHasTestFunction;
	}
}
