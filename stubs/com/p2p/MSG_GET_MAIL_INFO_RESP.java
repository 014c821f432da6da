// Stand-in for the camera maker's SDK (com.p2p): the camera's e-mail settings for alarm pictures (message 315).
package com.p2p;

import java.nio.ByteBuffer;

public class MSG_GET_MAIL_INFO_RESP {
	private String m_strSvr, m_strUser, m_strPwd, m_strSender, m_strSubject;
	private String[] m_arrReceiver = new String[4];
	private int m_nPort, m_nSSL;

	public MSG_GET_MAIL_INFO_RESP(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_strSvr = Buf.str(b, Buf.STR);
		m_nPort = b.getInt();
		m_nSSL = b.getInt();
		m_strUser = Buf.str(b, Buf.STR);
		m_strPwd = Buf.str(b, Buf.STR);
		m_strSender = Buf.str(b, Buf.STR);
		for (int i = 0; i < m_arrReceiver.length; i++)
			m_arrReceiver[i] = Buf.str(b, Buf.STR);
		m_strSubject = Buf.str(b, Buf.STR);
	}

	public String getSMTPSvr() {
		return m_strSvr;
	}

	public int getnPort() {
		return m_nPort;
	}

	public int getnSSL() {
		return m_nSSL;
	}

	public String getUser() {
		return m_strUser;
	}

	public String getPwd() {
		return m_strPwd;
	}

	public String getSender() {
		return m_strSender;
	}

	public String getReceiver(int i) {
		return m_arrReceiver[i];
	}

	public String getSubject() {
		return m_strSubject;
	}
}
