// Stand-in for the camera maker's SDK (com.p2p): the 24-byte head in front of each audio or video frame, as the
// stand-in camera sends it and as SE_MP4 stores it. Layout (little-endian):
//   0 int codec id (CODECID_V_MJPEG 1, CODECID_A_G711A 258)   4 int data length (bytes after the head)
//   8 long timestamp (ms)   16 int channel   20 int reserved (0)
package com.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class STREAM_HEAD {
	public static final int SIZE = 24;
	public static final int CODECID_V_MJPEG = 1;
	public static final int CODECID_A_G711A = 258;

	private int m_nCodecID, m_nStreamDataLen, m_nChannel;
	private long m_nTimestamp;

	public STREAM_HEAD() {
	}

	public STREAM_HEAD(int nCodecID, int nStreamDataLen, long nTimestamp, int nChannel) {
		m_nCodecID = nCodecID;
		m_nStreamDataLen = nStreamDataLen;
		m_nTimestamp = nTimestamp;
		m_nChannel = nChannel;
	}

	// reads the head from the first SIZE bytes of buf
	public void setData(byte[] buf) {
		ByteBuffer b = ByteBuffer.wrap(buf, 0, SIZE).order(ByteOrder.LITTLE_ENDIAN);
		m_nCodecID = b.getInt();
		m_nStreamDataLen = b.getInt();
		m_nTimestamp = b.getLong();
		m_nChannel = b.getInt();
	}

	// the head as SIZE bytes
	public byte[] getData() {
		return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(m_nCodecID).putInt(m_nStreamDataLen)
				.putLong(m_nTimestamp).putInt(m_nChannel).putInt(0).array();
	}

	public int getCodecID() {
		return m_nCodecID;
	}

	public int getStreamDataLen() {
		return m_nStreamDataLen;
	}

	public long getTimestamp() {
		return m_nTimestamp;
	}

	public int getnChannel() {
		return m_nChannel;
	}
}
