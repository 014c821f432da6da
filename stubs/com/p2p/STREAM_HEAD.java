// Stand-in for the camera maker's SDK (com.p2p): the 24-byte head before each audio or video frame the camera
// sends (also the frame head in recordings): codec, channel, timestamp (ms), data length, frame type.
package com.p2p;

import java.nio.ByteBuffer;

public class STREAM_HEAD {
	public static final int SIZE = 24;
	public static final int TYPE_VIDEO = 0, TYPE_AUDIO = 1, TYPE_PLAYBACK = 2;
	private int m_nCodecID, m_nChannel, m_nStreamDataLen, m_nFrameType;
	private long m_lTimestamp;

	public void setData(byte[] data) {
		ByteBuffer b = Buf.in(data);
		m_nCodecID = b.getInt();
		m_nChannel = b.getInt();
		m_lTimestamp = b.getLong();
		m_nStreamDataLen = b.getInt();
		m_nFrameType = b.get();
	}

	/** The head and the data of one frame. */
	static byte[] frame(int codec, int ch, long timestamp, int type, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(SIZE + data.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.putInt(codec).putInt(ch).putLong(timestamp).putInt(data.length).put((byte) type);
		b.position(SIZE);
		return b.put(data).array();
	}

	/** 1 MJPEG (JPEG pictures), 258 G.711 A-law audio. */
	public int getCodecID() {
		return m_nCodecID;
	}

	public int getChannel() {
		return m_nChannel;
	}

	/** ms; for a played-back SD-card recording, from the start of the recording. */
	public long getTimestamp() {
		return m_lTimestamp;
	}

	public int getStreamDataLen() {
		return m_nStreamDataLen;
	}

	/** TYPE_VIDEO, TYPE_AUDIO or TYPE_PLAYBACK (video of an SD-card recording). */
	public int getnFrameType() {
		return m_nFrameType;
	}
}
