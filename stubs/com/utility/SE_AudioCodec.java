// Stand-in for the camera maker's SDK utilities (com.utility): the audio codec, G.711 A-law (codec 3) to and
// from 16-bit little-endian PCM, 8 kHz mono.
package com.utility;

public class SE_AudioCodec {
	public static final short CODEC_G711A = 3;

	public static int SEAudio_Create(short nCodec, int[] handle) {
		handle[0] = nCodec == CODEC_G711A ? 1 : -1;
		return handle[0];
	}

	public static int SEAudio_Destroy(int[] handle) {
		handle[0] = -1;
		return 0;
	}

	/** A-law bytes in, PCM out; outLen holds the room in out and gets the bytes written. */
	public static int SEAudio_Decode(int handle, byte[] in, int len, byte[] out, int[] outLen) {
		int n = Math.min(len, outLen[0] / 2);
		for (int i = 0; i < n; i++) {
			int a = (in[i] ^ 0x55) & 0xFF;
			int t = (a & 0x0F) << 4;
			int seg = (a & 0x70) >> 4;
			t += seg == 0 ? 8 : 0x108;
			if (seg > 1)
				t <<= seg - 1;
			short pcm = (short) ((a & 0x80) != 0 ? t : -t);
			out[2 * i] = (byte) pcm;
			out[2 * i + 1] = (byte) (pcm >> 8);
		}
		outLen[0] = 2 * n;
		return 0;
	}

	/** PCM in, A-law bytes out. */
	public static int SEAudio_Encode(int handle, byte[] in, int len, byte[] out, int[] outLen) {
		int n = Math.min(len / 2, outLen[0]);
		for (int i = 0; i < n; i++) {
			int pcm = (short) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8)) >> 3;
			int mask = 0xD5;
			if (pcm < 0) {
				mask = 0x55;
				pcm = -pcm - 1;
			}
			int seg = 0;
			while (seg < 8 && pcm > (0x20 << seg) - 1)
				seg++;
			int a = seg >= 8 ? 0x7F : (seg << 4) | ((seg < 2 ? pcm >> 1 : pcm >> seg) & 0x0F);
			out[i] = (byte) (a ^ mask);
		}
		outLen[0] = n;
		return 0;
	}
}
