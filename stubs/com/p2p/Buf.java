// Stand-in for the camera maker's SDK (com.p2p): little-endian byte layouts shared by the stand-in camera,
// which writes the messages, and the message classes, which read them.
package com.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Buf {
	static final int STR = 64;

	static ByteBuffer in(byte[] data) {
		byte[] b = data == null ? new byte[0] : data;
		if (b.length < 4096)
			b = Arrays.copyOf(b, 4096);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	static String str(ByteBuffer b, int n) {
		byte[] s = new byte[n];
		b.get(s);
		int len = 0;
		while (len < n && s[len] != 0)
			len++;
		return new String(s, 0, len, StandardCharsets.UTF_8);
	}

	static ByteBuffer out() {
		return ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
	}

	static ByteBuffer put(ByteBuffer b, String s, int n) {
		byte[] v = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		b.put(Arrays.copyOf(v, n));
		return b;
	}

	static ByteBuffer ints(ByteBuffer b, int... v) {
		for (int i : v)
			b.putInt(i);
		return b;
	}

	static byte[] bytes(ByteBuffer b) {
		return Arrays.copyOf(b.array(), b.position());
	}
}
