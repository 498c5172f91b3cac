package qlstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Part of the stand-in server (stubs/), not of the app. Little-endian reader/writer of the binary 0x91 bodies. */
class Buf {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final byte[] in;
	int pos;

	Buf() {
		in = null;
	}

	Buf(byte[] in) {
		this.in = in;
	}

	int u8() {
		return pos < in.length ? in[pos++] & 0xFF : 0;
	}

	int i16() {
		int v = (short) (u8() | (u8() << 8));
		return v;
	}

	int i32() {
		return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24);
	}

	String code() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			int c = u8();
			if (c != 0 && b.length() == i)
				b.append((char) c);
		}
		return b.toString();
	}

	int[] ids() {
		int[] r = new int[u8()];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) u8();
		return r;
	}

	Buf b(int v) {
		out.write(v);
		return this;
	}

	Buf s(int v) {
		return b(v).b(v >> 8);
	}

	Buf i(int v) {
		return s(v).s(v >> 16);
	}

	Buf l(long v) {
		return i((int) v).i((int) (v >>> 32));
	}

	Buf bytes(byte[] v, int width) {
		for (int k = 0; k < width; k++)
			out.write(k < v.length ? v[k] : 0);
		return this;
	}

	Buf code(String c) {
		return bytes(c.getBytes(StandardCharsets.US_ASCII), 8);
	}

	Buf wide(String t, int width) {
		return bytes(t.getBytes(StandardCharsets.UTF_16LE), width);
	}

	int size() {
		return out.size();
	}

	byte[] toBytes() {
		return out.toByteArray();
	}
}
