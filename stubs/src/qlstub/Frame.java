package qlstub;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import obnonia.qlmobile.net.MyByteBuffer;

/** Part of the stand-in server (stubs/), not of the app. One frame of the app's wire format: a 16-byte little-endian header (as CMobileProt builds it) and a body. */
public class Frame {
	public static final int MAX_BODY = 8192;

	public int zip, crypt;
	public boolean error;
	public int packageNum = 1, packageNo, sessionId, pageId, main, child, requestCode, dataFlag;
	public byte[] body = new byte[0];

	/** Reads one frame; null at end of stream. Throws when the header is not one the app builds. */
	public static Frame read(InputStream in) throws IOException {
		byte[] h = new byte[16];
		int n = in.read(h, 0, 1);
		if (n < 0)
			return null;
		readFully(in, h, 1, 15);
		if ((h[0] & 0xFF) != 0x23)
			throw new IOException("bad frame flag " + (h[0] & 0xFF));
		Frame f = new Frame();
		f.zip = h[1] & 3;
		f.crypt = (h[1] >> 3) & 3;
		f.error = (h[1] & 0x40) != 0;
		f.packageNum = h[2] & 0xFF;
		f.packageNo = h[3] & 0xFF;
		int check = MyByteBuffer.getShort(h, 4) & 0xFFFF;
		int size = MyByteBuffer.getShort(h, 6) & 0xFFFF;
		f.sessionId = MyByteBuffer.getInt(h, 8) & 0xFFFFFF;
		f.pageId = h[11] & 0xFF;
		f.main = h[12] & 0xFF;
		f.child = h[13] & 0xFF;
		int rc = MyByteBuffer.getShort(h, 14) & 0xFFFF;
		f.requestCode = rc & 0x3FFF;
		f.dataFlag = rc >>> 14;
		if (size > MAX_BODY + 100)
			throw new IOException("frame body too large: " + size);
		f.body = new byte[size];
		readFully(in, f.body, 0, size);
		if (checksum(f.body, size) != check)
			throw new IOException("checksum mismatch");
		return f;
	}

	private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0)
				throw new EOFException();
			off += n;
			len -= n;
		}
	}

	/** The 16-bit sum of the body's little-endian shorts, an odd last byte added unsigned (CMobileProt.CRC16). */
	static int checksum(byte[] b, int size) {
		int sum = 0, i = 0;
		for (; i + 1 < size; i += 2)
			sum += MyByteBuffer.getShort(b, i);
		if (i < size)
			sum += b[i] & 0xFF;
		return sum & 0xFFFF;
	}

	public byte[] toBytes() {
		byte[] out = new byte[16 + body.length];
		out[0] = 0x23;
		out[1] = (byte) ((zip & 3) | ((crypt & 3) << 3) | (error ? 0x40 : 0));
		out[2] = (byte) packageNum;
		out[3] = (byte) packageNo;
		MyByteBuffer.putShort(out, 4, (short) checksum(body, body.length));
		MyByteBuffer.putShort(out, 6, (short) body.length);
		MyByteBuffer.putInt(out, 8, (sessionId & 0xFFFFFF) | (pageId << 24));
		out[12] = (byte) main;
		out[13] = (byte) child;
		MyByteBuffer.putShort(out, 14, (short) ((requestCode & 0x3FFF) | (dataFlag << 14)));
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}

	/** A reply to this request: same page, main, child, request code and session; DataFlag 1. */
	public Frame reply(byte[] body) {
		Frame f = new Frame();
		f.sessionId = sessionId;
		f.pageId = pageId;
		f.main = main;
		f.child = child;
		f.requestCode = requestCode;
		f.dataFlag = 1;
		f.body = body;
		return f;
	}

	/** An ErrorFlag reply whose body is the UTF-16LE text, 0-terminated. */
	public Frame error(String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_16LE);
		byte[] b = new byte[t.length + 2];
		System.arraycopy(t, 0, b, 0, t.length);
		Frame f = reply(b);
		f.error = true;
		return f;
	}

	/** Sets packageNum/packageNo over a list of packets of one reply. */
	public static java.util.List<Frame> numbered(java.util.List<Frame> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).packageNum = list.size();
			list.get(i).packageNo = i;
		}
		return list;
	}
}
