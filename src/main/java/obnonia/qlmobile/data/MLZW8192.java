package obnonia.qlmobile.data;

/**
 * LZW expander with an 8192-entry table. Codes are packed LSB first; a code's width is 9 bits
 * growing to 13 as the table fills (the k-th code after a reset is as wide as 256+k, at most 13).
 * 0..255 are bytes, 256 resets the table, 257 ends the data.
 */
public class MLZW8192 {

	public static final int TABLE_SIZE = 8192;
	public static final int CODE_CLEAR = 256;
	public static final int CODE_END = 257;
	public static final int CODE_FIRST = 258;

	private int[] mPrefix = new int[TABLE_SIZE];
	private byte[] mSuffix = new byte[TABLE_SIZE];
	private byte[] mStack = new byte[TABLE_SIZE];

	/** Width of the k-th code (1-based) after a reset; the encoder uses the same rule. */
	public static int codeBits(int k)
	{
		// For example, k=255 gives 511 and 9 bits, k=256 gives 512 and 10 bits, and k=7936 gives
		// 8192, clamped to 13 bits.
		return Math.max(9, Math.min(13, 32 - Integer.numberOfLeadingZeros(256 + k)));
	}

	/** Expands src[0..srcLen) into dst; returns the expanded length, or <0 on bad data or overflow. */
	public int ExpandBuf(byte[] src, int srcLen, byte[] dst, int dstMax)
	{
		// next is the next free table slot. prev = -1 means no previous code yet, so the first
		// code after a reset adds no entry.
		int bitPos = 0, outLen = 0, next = CODE_FIRST, k = 0, prev = -1;
		byte first = 0;
		while (true) {
			int bits = codeBits(++k);
			// Running out of input before CODE_END fails with -1.
			if (bitPos + bits > srcLen * 8)
				return -1;
			int code = 0;
			for (int i = 0; i < bits; i++, bitPos++)
				code |= ((src[bitPos >> 3] >> (bitPos & 7)) & 1) << i;
			if (code == CODE_END)
				return outLen;
			if (code == CODE_CLEAR) {
				next = CODE_FIRST;
				k = 0;
				prev = -1;
				continue;
			}
			if (code > next || (code == next && prev < 0) || (code >= CODE_CLEAR && code < CODE_FIRST))
				return -2;
			int sp = 0, c = code;
			// This is the code being defined right now: its string is prev's string followed by
			// the first byte of that string.
			if (code == next) {
				mStack[sp++] = first;
				c = prev;
			}
			// A chain has at most one byte per table entry, so the 8192-byte stack is large
			// enough.
			while (c >= CODE_FIRST) {
				mStack[sp++] = mSuffix[c];
				c = mPrefix[c];
			}
			first = (byte) c;
			mStack[sp++] = first;
			// The check happens before writing, so dst only ever holds whole strings.
			if (outLen + sp > dstMax)
				return -3;
			while (sp > 0)
				dst[outLen++] = mStack[--sp];
			// Once the table is full, no entries are added and the width stays at 13 until
			// CODE_CLEAR.
			if (prev >= 0 && next < TABLE_SIZE) {
				mPrefix[next] = prev;
				mSuffix[next] = first;
				next++;
			}
			prev = code;
		}
	}
}
