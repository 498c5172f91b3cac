package qlstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MyByteBuffer;

/**
 * Part of the stand-in server (stubs/), not of the app.
 * Builds MDBF packages as data/MDBF.SetPackage reads them: u8 nFields, i16 total, i16 start, i16 rows; nFields x
 * {u8 no, i16 width, u8 type}; fixed-width rows. Types: 0 CHAR (UTF-8, zero padded), 1 INT (1/2/4/8 bytes LE),
 * 3 WCHAR (UTF-16LE). A CHAR/WCHAR width of 0 is sized to the longest value.
 */
public class MdbfWriter {
	public static final int CHAR = 0, INT = 1, WCHAR = 3;

	private final List<int[]> fields = new ArrayList<int[]>();
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** Fields as triples: no, type, width. */
	public MdbfWriter(int... noTypeWidth) {
		for (int i = 0; i + 2 < noTypeWidth.length; i += 3)
			field(noTypeWidth[i], noTypeWidth[i + 1], noTypeWidth[i + 2]);
	}

	public MdbfWriter field(int no, int type, int width) {
		fields.add(new int[] { no, type, width });
		return this;
	}

	/** One row, a value per field in field order: Number for INT, anything else is written as its string. */
	public MdbfWriter row(Object... values) {
		rows.add(values);
		return this;
	}

	public int rows() {
		return rows.size();
	}

	private static byte[] text(int type, Object v) {
		String s = v == null ? "" : v.toString();
		return s.getBytes(type == WCHAR ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8);
	}

	private int[] widths() {
		int[] w = new int[fields.size()];
		for (int i = 0; i < w.length; i++) {
			int[] f = fields.get(i);
			w[i] = f[2];
			if (f[1] != INT && w[i] <= 0)
				for (Object[] r : rows)
					w[i] = Math.max(w[i], text(f[1], r[i]).length);
		}
		return w;
	}

	/** All rows in one package. */
	public byte[] toBytes() {
		return toBytes(rows.size(), 0);
	}

	/** All rows in one package whose header says total and start. */
	public byte[] toBytes(int total, int start) {
		return toBytes(total, start, 0, rows.size());
	}

	/** Rows [from, from+count) in one package whose header says total and start. */
	public byte[] toBytes(int total, int start, int from, int count) {
		int[] w = widths();
		int rec = 0;
		for (int x : w)
			rec += x;
		byte[] b = new byte[7 + 4 * w.length + rec * count];
		b[0] = (byte) w.length;
		MyByteBuffer.putShort(b, 1, (short) total);
		MyByteBuffer.putShort(b, 3, (short) start);
		MyByteBuffer.putShort(b, 5, (short) count);
		int off = 7;
		for (int i = 0; i < w.length; i++) {
			b[off] = (byte) fields.get(i)[0];
			MyByteBuffer.putShort(b, off + 1, (short) w[i]);
			b[off + 3] = (byte) fields.get(i)[1];
			off += 4;
		}
		for (int r = from; r < from + count; r++) {
			Object[] row = rows.get(r);
			for (int i = 0; i < w.length; i++) {
				Object v = row[i];
				if (fields.get(i)[1] == INT) {
					long x = v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
					if (w[i] == 1) b[off] = (byte) x;
					else if (w[i] == 2) MyByteBuffer.putShort(b, off, (short) x);
					else if (w[i] == 4) MyByteBuffer.putInt(b, off, (int) x);
					else if (w[i] == 8) MyByteBuffer.putLong(b, off, x);
				} else {
					byte[] t = text(fields.get(i)[1], v);
					System.arraycopy(t, 0, b, off, Math.min(t.length, w[i]));
				}
				off += w[i];
			}
		}
		return b;
	}

	/** The rows split into packages of at most maxBytes each (at least one package, even when empty). */
	public List<byte[]> packages(int maxBytes) {
		List<byte[]> out = new ArrayList<byte[]>();
		int[] w = widths();
		int rec = 0;
		for (int x : w)
			rec += x;
		int per = Math.max(1, (maxBytes - 7 - 4 * w.length) / Math.max(1, rec));
		int from = 0;
		do {
			int n = Math.min(per, rows.size() - from);
			out.add(toBytes(rows.size(), from, from, n));
			from += n;
		} while (from < rows.size());
		return out;
	}

	/** Parses a request body (the first package) with the app's own MDBF, positioned on its first row. */
	public static MDBF parse(byte[] body) {
		MDBF m = new MDBF();
		m.SetPackage(body, 0, body.length);
		m.Goto(0);
		return m;
	}
}
