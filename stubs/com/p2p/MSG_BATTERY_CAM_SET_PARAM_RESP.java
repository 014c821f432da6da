// Stand-in for the camera maker's SDK (com.p2p): answer to setting a battery camera's parameters (message 485).
package com.p2p;

public class MSG_BATTERY_CAM_SET_PARAM_RESP {
	private int m_nResult;

	public MSG_BATTERY_CAM_SET_PARAM_RESP(byte[] data) {
		m_nResult = Buf.in(data).getInt();
	}

	public int getByt_nResult() {
		return m_nResult;
	}
}
