// Stand-in for the camera maker's SDK (com.utility): local recordings in the stand-in's own container (not MP4).
// File: the 4 bytes "SEM4", then per frame a STREAM_HEAD (24 bytes, com.p2p.STREAM_HEAD) followed by its data.
// Handles are ints >= 0; calls return < 0 on failure.
// Reader (ShowLocalVideoActivity):
//   SEMP4Read_Create(int[] h) puts a handle in h[0]; SEMP4Read_OpenMp4File(h, path, FILE_INFO) fills the duration;
//   SEMP4Read_ReadOneFrame(h, buf, bufLen) puts the next STREAM_HEAD and its data in buf and returns their length,
//   < 0 at the end; SEMP4Read_CloseMp4File(h); SEMP4Read_Destroy(int[] h).
// Writer (CamObj's recording):
//   SEMP4Write_Create(int[] h); SEMP4Write_OpenMp4File(h, path) (the folder must exist);
//   SEMP4Write_WriteOneFrame(h, STREAM_HEAD head, byte[] data, int len) stores head (with length len) and data;
//   SEMP4Write_CloseMp4File(h); SEMP4Write_Destroy(int[] h).
package com.utility;

import com.p2p.STREAM_HEAD;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class SE_MP4 {
	private static final byte[] MAGIC = { 'S', 'E', 'M', '4' };

	private static class Slot {
		RandomAccessFile m_objIn = null;
		OutputStream m_objOut = null;
	}

	private static final ArrayList<Slot> ms_arrSlots = new ArrayList<Slot>();

	private static int create(int[] ppHandle) {
		ms_arrSlots.add(new Slot());
		ppHandle[0] = ms_arrSlots.size() - 1;
		return 0;
	}

	private static Slot slot(int nHandle) {
		return nHandle >= 0 && nHandle < ms_arrSlots.size() ? ms_arrSlots.get(nHandle) : null;
	}

	private static void close(Slot s) {
		try {
			if (s.m_objIn != null)
				s.m_objIn.close();
			if (s.m_objOut != null)
				s.m_objOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		s.m_objIn = null;
		s.m_objOut = null;
	}

	private static void destroy(int[] ppHandle) {
		Slot s = slot(ppHandle[0]);
		if (s != null) {
			close(s);
			ms_arrSlots.set(ppHandle[0], null);
		}
		ppHandle[0] = -1;
	}

	public static synchronized int SEMP4Read_Create(int[] ppHandle) {
		return create(ppHandle);
	}

	public static synchronized int SEMP4Read_Destroy(int[] ppHandle) {
		destroy(ppHandle);
		return 0;
	}

	public static synchronized int SEMP4Read_OpenMp4File(int nHandle, String strPath, FILE_INFO fileInfo) {
		Slot s = slot(nHandle);
		if (s == null)
			return -1;
		close(s);
		try {
			RandomAccessFile in = new RandomAccessFile(strPath, "r");
			byte[] magic = new byte[MAGIC.length];
			if (in.read(magic) != magic.length || !Arrays.equals(magic, MAGIC)) {
				in.close();
				return -2;
			}
			// the duration runs from the first frame's timestamp to the last whole frame's
			byte[] head = new byte[STREAM_HEAD.SIZE];
			STREAM_HEAD h = new STREAM_HEAD();
			long nFirst = -1, nLast = 0, nPos = MAGIC.length;
			while (nPos + STREAM_HEAD.SIZE <= in.length()) {
				in.seek(nPos);
				in.readFully(head);
				h.setData(head);
				nPos += STREAM_HEAD.SIZE + h.getStreamDataLen();
				if (nPos > in.length())
					break;
				if (nFirst < 0)
					nFirst = h.getTimestamp();
				nLast = h.getTimestamp();
			}
			fileInfo.m_nDurationInSecond = nFirst < 0 ? 0 : (int) ((nLast - nFirst + 500) / 1000);
			in.seek(MAGIC.length);
			s.m_objIn = in;
			return 0;
		} catch (IOException e) {
			System.out.println("SE_MP4 open " + strPath + ": " + e);
			return -3;
		}
	}

	public static synchronized int SEMP4Read_ReadOneFrame(int nHandle, byte[] buf, int nBufLen) {
		Slot s = slot(nHandle);
		if (s == null || s.m_objIn == null)
			return -1;
		try {
			s.m_objIn.readFully(buf, 0, STREAM_HEAD.SIZE);
			STREAM_HEAD h = new STREAM_HEAD();
			h.setData(buf);
			int nLen = h.getStreamDataLen();
			if (STREAM_HEAD.SIZE + nLen > nBufLen) {
				s.m_objIn.seek(s.m_objIn.getFilePointer() + nLen);
				return -2;
			}
			s.m_objIn.readFully(buf, STREAM_HEAD.SIZE, nLen);
			return STREAM_HEAD.SIZE + nLen;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int SEMP4Read_CloseMp4File(int nHandle) {
		Slot s = slot(nHandle);
		if (s != null)
			close(s);
		return 0;
	}

	public static synchronized int SEMP4Write_Create(int[] ppHandle) {
		return create(ppHandle);
	}

	public static synchronized int SEMP4Write_Destroy(int[] ppHandle) {
		destroy(ppHandle);
		return 0;
	}

	public static synchronized int SEMP4Write_OpenMp4File(int nHandle, String strPath) {
		Slot s = slot(nHandle);
		if (s == null)
			return -1;
		close(s);
		try {
			s.m_objOut = new BufferedOutputStream(new FileOutputStream(strPath));
			s.m_objOut.write(MAGIC);
			return 0;
		} catch (IOException e) {
			System.out.println("SE_MP4 create " + strPath + ": " + e);
			return -3;
		}
	}

	public static synchronized int SEMP4Write_WriteOneFrame(int nHandle, STREAM_HEAD head, byte[] data, int nLen) {
		Slot s = slot(nHandle);
		if (s == null || s.m_objOut == null)
			return -1;
		try {
			s.m_objOut.write(new STREAM_HEAD(head.getCodecID(), nLen, head.getTimestamp(), head.getnChannel()).getData());
			s.m_objOut.write(data, 0, nLen);
			return 0;
		} catch (IOException e) {
			return -3;
		}
	}

	public static synchronized int SEMP4Write_CloseMp4File(int nHandle) {
		return SEMP4Read_CloseMp4File(nHandle);
	}
}
