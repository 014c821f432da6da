// Stand-in for the camera maker's SDK (com.utility): the audio codec, G.711 A-law (codec 3), written from the
// ITU-T G.711 rules. PCM is 16-bit little-endian mono (8 kHz), one A-law byte per sample.
//   SEAudio_Create(short codec, int[] h) puts a handle in h[0] (< 0 and -1 returned for any other codec);
//   SEAudio_Decode(h, alaw, len, pcm, int[] pcmLen) and SEAudio_Encode(h, pcm, len, alaw, int[] alawLen):
//   pcmLen[0] / alawLen[0] give the room in the output and come back with the bytes written; both return them.
//   SEAudio_Destroy(int[] h).
package com.utility;

public class SE_AudioCodec {
	public static final short CODEC_G711A = 3;
	private static int ms_nLastHandle = -1;

	public static synchronized int SEAudio_Create(short nCodec, int[] pHandle) {
		if (nCodec != CODEC_G711A) {
			pHandle[0] = -1;
			return -1;
		}
		pHandle[0] = ++ms_nLastHandle;
		return 0;
	}

	public static int SEAudio_Destroy(int[] pHandle) {
		pHandle[0] = -1;
		return 0;
	}

	public static int SEAudio_Decode(int nHandle, byte[] in, int nInLen, byte[] out, int[] pOutLen) {
		if (nHandle < 0)
			return -1;
		int n = Math.min(nInLen, pOutLen[0] / 2);
		for (int i = 0; i < n; i++) {
			int a = (in[i] & 0xFF) ^ 0x55;
			int nExp = (a >> 4) & 7, t = ((a & 0x0F) << 4) + 8;
			if (nExp > 0)
				t = (t + 0x100) << (nExp - 1);
			if ((a & 0x80) == 0)
				t = -t;
			out[2 * i] = (byte) t;
			out[2 * i + 1] = (byte) (t >> 8);
		}
		pOutLen[0] = 2 * n;
		return 2 * n;
	}

	public static int SEAudio_Encode(int nHandle, byte[] in, int nInLen, byte[] out, int[] pOutLen) {
		if (nHandle < 0)
			return -1;
		int n = Math.min(nInLen / 2, pOutLen[0]);
		for (int i = 0; i < n; i++) {
			int nPcm = (short) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8));
			int nSign = 0x80;
			if (nPcm < 0) {
				nSign = 0;
				nPcm = -nPcm - 1;
			}
			int nMag = nPcm >> 3, nExp = 0; // 12-bit magnitude; segment e >= 1 holds [16 << e, 32 << e)
			while (nExp < 7 && nMag >= (32 << nExp))
				nExp++;
			int nMant = (nMag >> (nExp == 0 ? 1 : nExp)) & 0x0F;
			out[i] = (byte) ((nSign | (nExp << 4) | nMant) ^ 0x55);
		}
		pOutLen[0] = n;
		return n;
	}
}
