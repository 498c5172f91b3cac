package qlstub;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import obnonia.qlmobile.data.MLZW8192;

/**
 * Part of the stand-in server: the LZW encoder that matches the app's MLZW8192.ExpandBuf
 * (8192-entry table, 9 to 13 bit codes packed LSB first, 256 reset, 257 end).
 */
public class Lzw8192Encoder {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int acc, accBits, k;

	public static byte[] compress(byte[] data, int len)
	{
		Lzw8192Encoder e = new Lzw8192Encoder();
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = MLZW8192.CODE_FIRST;
		if (len > 0) {
			int w = data[0] & 0xFF;
			for (int i = 1; i < len; i++) {
				int c = data[i] & 0xFF;
				Integer code = table.get(w << 8 | c);
				if (code != null) {
					w = code;
					continue;
				}
				e.emit(w);
				table.put(w << 8 | c, next++);
				if (next == MLZW8192.TABLE_SIZE) {
					e.emit(MLZW8192.CODE_CLEAR);
					table.clear();
					next = MLZW8192.CODE_FIRST;
					e.k = 0;
				}
				w = c;
			}
			e.emit(w);
		}
		e.emit(MLZW8192.CODE_END);
		if (e.accBits > 0)
			e.out.write(e.acc);
		return e.out.toByteArray();
	}

	private void emit(int code)
	{
		int bits = MLZW8192.codeBits(++k);
		acc |= code << accBits;
		accBits += bits;
		while (accBits >= 8) {
			out.write(acc & 0xFF);
			acc >>>= 8;
			accBits -= 8;
		}
	}
}
