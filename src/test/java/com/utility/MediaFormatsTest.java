package com.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.Test;

// The audio codec, called as CamObj and ShowLocalVideoActivity call it.
public class MediaFormatsTest {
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
		assertTrue(SE_AudioCodec.SEAudio_Create((short) 3, h) >= 0);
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
}
