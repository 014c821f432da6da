package com.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.p2p.STREAM_HEAD;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The audio codec and the recording container, called as CamObj and ShowLocalVideoActivity call them.
public class MediaFormatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void alawToneComesBackWithinAlawError() {
		short[] tone = new short[800];
		byte[] pcm = new byte[1600];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (30000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)); // spans every A-law segment
			pcm[2 * i] = (byte) tone[i];
			pcm[2 * i + 1] = (byte) (tone[i] >> 8);
		}
		int[] h = new int[1];
		assertEquals(0, SE_AudioCodec.SEAudio_Create((short) 3, h));
		byte[] alaw = new byte[1000];
		int[] len = { alaw.length };
		SE_AudioCodec.SEAudio_Encode(h[0], pcm, pcm.length, alaw, len);
		assertEquals(800, len[0]);
		assertEquals((byte) 0xD5, alaw[0]); // G.711's code for silence
		byte[] back = new byte[2048];
		len[0] = back.length;
		SE_AudioCodec.SEAudio_Decode(h[0], alaw, 800, back, len);
		assertEquals(1600, len[0]);
		for (int i = 0; i < tone.length; i++) {
			short s = (short) ((back[2 * i] & 0xFF) | (back[2 * i + 1] << 8));
			assertTrue(i + ": " + tone[i] + " -> " + s, Math.abs(s - tone[i]) <= Math.abs(tone[i]) / 32 + 16);
		}
		SE_AudioCodec.SEAudio_Destroy(h);
	}

	@Test
	public void recordingReadsBackFrameByFrame() throws Exception {
		String path = new File(tmp.getRoot(), "DID!rec.mp4").getPath();
		int[] w = new int[1];
		SE_MP4.SEMP4Write_Create(w);
		assertEquals(0, SE_MP4.SEMP4Write_OpenMp4File(w[0], path));
		for (int i = 0; i < 9; i++) // video, video, audio, ...
			SE_MP4.SEMP4Write_WriteOneFrame(w[0], new STREAM_HEAD(i % 3 == 2 ? 258 : 1, 0, 1000000 + 300 * i, 0), frame(i), frame(i).length);
		SE_MP4.SEMP4Write_CloseMp4File(w[0]);
		SE_MP4.SEMP4Write_Destroy(w);

		assertEquals(9, readAll(path, 2));
		try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
			f.setLength(f.length() - 3); // a recording cut short
		}
		assertEquals(8, readAll(path, 2));
	}

	// plays the file as ShowLocalVideoActivity's PlayThread does; checks each frame, gives the count
	private int readAll(String path, int duration) {
		int[] ppHandle = new int[1];
		assertEquals(0, SE_MP4.SEMP4Read_Create(ppHandle));
		FILE_INFO file_info = new FILE_INFO();
		assertEquals(0, SE_MP4.SEMP4Read_OpenMp4File(ppHandle[0], path, file_info));
		assertEquals(duration, file_info.getDurationInSecond());
		STREAM_HEAD stream_head = new STREAM_HEAD();
		byte[] buf = new byte[640 * 480 * 4];
		int n = 0;
		while (SE_MP4.SEMP4Read_ReadOneFrame(ppHandle[0], buf, buf.length) >= 0) {
			stream_head.setData(buf);
			int len = stream_head.getStreamDataLen();
			assertEquals(n % 3 == 2 ? 258 : 1, stream_head.getCodecID());
			assertEquals(1000000 + 300 * n, stream_head.getTimestamp());
			System.arraycopy(buf, 24, buf, 0, len);
			assertArrayEquals(frame(n), Arrays.copyOf(buf, len));
			n++;
		}
		SE_MP4.SEMP4Read_CloseMp4File(ppHandle[0]);
		SE_MP4.SEMP4Read_Destroy(ppHandle);
		return n;
	}

	private static byte[] frame(int i) {
		byte[] b = new byte[100 + 50 * i];
		Arrays.fill(b, (byte) i);
		return b;
	}
}
