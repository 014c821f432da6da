// Stand-in for the camera maker's SDK utilities (com.utility): the recording file. Its container is the
// stand-in's own: "SEM4", then per frame a STREAM_HEAD and the frame's data (MJPEG video, G.711 A-law audio).
package com.utility;

import com.p2p.STREAM_HEAD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SE_MP4 {
	private static final byte[] MAGIC = { 'S', 'E', 'M', '4' };
	private static final HashMap<Integer, Closeable> ms_files = new HashMap<Integer, Closeable>();
	private static int ms_nNext = 0;

	public static synchronized int SEMP4Read_Create(int[] handle) {
		handle[0] = ms_nNext++;
		return 0;
	}

	public static synchronized int SEMP4Read_Destroy(int[] handle) {
		SEMP4Read_CloseMp4File(handle[0]);
		handle[0] = -1;
		return 0;
	}

	/** Opens a recording and tells its length; < 0 when it is not one. */
	public static int SEMP4Read_OpenMp4File(int handle, String path, FILE_INFO info) {
		SEMP4Read_CloseMp4File(handle);
		try {
			DataInputStream in = open(path);
			STREAM_HEAD head = new STREAM_HEAD();
			byte[] buf = new byte[STREAM_HEAD.SIZE];
			long first = -1, last = 0;
			try {
				while (true) {
					in.readFully(buf);
					head.setData(buf);
					in.skipBytes(head.getStreamDataLen());
					last = head.getTimestamp();
					first = first < 0 ? last : first;
				}
			} catch (EOFException e) {
				in.close();
			}
			info.m_nDurationInSecond = first < 0 ? 0 : (int) ((last - first) / 1000);
			synchronized (SE_MP4.class) {
				ms_files.put(handle, open(path));
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private static DataInputStream open(String path) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		byte[] magic = new byte[MAGIC.length];
		in.readFully(magic);
		if (!java.util.Arrays.equals(magic, MAGIC)) {
			in.close();
			throw new IOException(path + " is not a recording");
		}
		return in;
	}

	/** The next frame (head and data) into buf; its length, or < 0 at the end. */
	public static int SEMP4Read_ReadOneFrame(int handle, byte[] buf, int len) {
		DataInputStream in;
		synchronized (SE_MP4.class) {
			in = (DataInputStream) ms_files.get(handle);
		}
		try {
			in.readFully(buf, 0, STREAM_HEAD.SIZE);
			STREAM_HEAD head = new STREAM_HEAD();
			head.setData(buf);
			if (STREAM_HEAD.SIZE + head.getStreamDataLen() > len)
				return -1;
			in.readFully(buf, STREAM_HEAD.SIZE, head.getStreamDataLen());
			return STREAM_HEAD.SIZE + head.getStreamDataLen();
		} catch (Exception e) {
			return -1;
		}
	}

	public static synchronized int SEMP4Read_CloseMp4File(int handle) {
		return close(handle);
	}

	/** Starts a recording; the handle, or < 0. */
	public static int SEMP4Write_Open(String path) {
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path));
			out.write(MAGIC);
			synchronized (SE_MP4.class) {
				ms_files.put(ms_nNext, out);
				return ms_nNext++;
			}
		} catch (IOException e) {
			return -1;
		}
	}

	/** Writes one frame: a STREAM_HEAD and its data. */
	public static synchronized int SEMP4Write_WriteOneFrame(int handle, byte[] frame, int len) {
		try {
			((BufferedOutputStream) ms_files.get(handle)).write(frame, 0, len);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static synchronized int SEMP4Write_Close(int handle) {
		return close(handle);
	}

	private static int close(int handle) {
		Closeable file = ms_files.remove(handle);
		try {
			if (file != null)
				file.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
