// Stand-in for the camera maker's SDK utilities (com.utility): byte conversions.
package com.utility;

public class Convert {
	/** The little-endian int held in the first 1 to 4 bytes. */
	public static int byteArrayToInt_Little(byte[] b) {
		int v = 0;
		for (int i = Math.min(b.length, 4) - 1; i >= 0; i--)
			v = (v << 8) | (b[i] & 0xFF);
		return v;
	}
}
