// Stand-in for the camera maker's push-server client (com.imn): the push token a camera published (answer 5).
package com.imn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MSG_QUERYTOKEN_ACK {
	static final int STR = 64;
	private int m_nResult;
	private String m_strDID, m_strToken;

	public MSG_QUERYTOKEN_ACK(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(data, 4 + 2 * STR)).order(ByteOrder.LITTLE_ENDIAN);
		m_nResult = b.getInt();
		m_strDID = str(b);
		m_strToken = str(b);
	}

	private static String str(ByteBuffer b) {
		byte[] s = new byte[STR];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8).trim();
	}

	static byte[] make(int result, String did, String token) {
		ByteBuffer b = ByteBuffer.allocate(4 + 2 * STR).order(ByteOrder.LITTLE_ENDIAN).putInt(result);
		b.put(Arrays.copyOf(did.getBytes(StandardCharsets.UTF_8), STR));
		return b.put(Arrays.copyOf(token.getBytes(StandardCharsets.UTF_8), STR)).array();
	}

	public int get_nResult() {
		return m_nResult;
	}

	public String get_chDID() {
		return m_strDID;
	}

	public String get_chPublishToken() {
		return m_strToken;
	}
}
