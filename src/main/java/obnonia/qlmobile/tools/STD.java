package obnonia.qlmobile.tools;

import java.util.Locale;

/**
 * C-style helpers: field splitting of "a:b|c" and "k=v,k2=v2" texts, 0-terminated byte text
 * (UTF-16LE for names), and number/date formatting. Every byte helper stops at the array end.
 */
public class STD {

	/** The n-th field (1-based) of s split at sep, or "" if there is none. */
	public static String GetValue(String s, int n, char sep)
	{
		if (s == null || n < 1)
			return "";
		int start = 0;
		// This skips n-1 separators. For example, "a:b|c" with n 2 and sep ':' gives "b|c".
		for (int i = 1; i < n; i++) {
			int p = s.indexOf(sep, start);
			if (p < 0)
				return "";
			start = p + 1;
		}
		int end = s.indexOf(sep, start);
		// The last field runs to the end of s. An empty field between two separators returns "".
		return end < 0 ? s.substring(start) : s.substring(start, end);
	}

	public static int GetValueInt(String s, int n, char sep)
	{
		return toInt(GetValue(s, n, sep));
	}

	/** The value of key in a "k=v,k2=v2" list (each item split at its first eq), or "". */
	public static String GetPara(String s, String key, char eq, char sep)
	{
		if (s == null || key == null)
			return "";
		// quote makes sep literal, so '|' or '.' are not read as regex. The first matching key
		// wins.
		for (String item : s.split(java.util.regex.Pattern.quote(String.valueOf(sep)))) {
			int p = item.indexOf(eq);
			// Only the key is trimmed, so the value keeps its spaces.
			if (p >= 0 && item.substring(0, p).trim().equals(key))
				return item.substring(p + 1);
		}
		return "";
	}

	public static int GetParaInt(String s, String key, char eq, char sep)
	{
		return toInt(GetPara(s, key, eq, sep));
	}

	private static int toInt(String s)
	{
		try {
			// Blank, non-numeric or out-of-range text gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** v in 1/10000 units as text with dot decimals. */
	public static String DataToString(long v, int dot)
	{
		// For example, 123456 with dot 2 gives "12.35". Locale.US keeps '.' as the decimal mark.
		return String.format(Locale.US, "%." + dot + "f", v / 10000.0);
	}

	public static float StringToValue(String s)
	{
		return (float) StringToDouble(s);
	}

	public static double StringToDouble(String s)
	{
		try {
			// Null input also lands here, through trim, and gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A numeric text re-formatted to dot decimals; other text is returned as it is. */
	public static String ValueString(String s, int dot)
	{
		try {
			// Null input is returned as null.
			return String.format(Locale.US, "%." + dot + "f", Double.parseDouble(s.trim()));
		} catch (Exception e) {
			return s;
		}
	}

	/** off if t's first bytes (up to max, its end or its first 0) start s at off, else -1. */
	public static int bytechr(byte[] s, int off, byte[] t, int max)
	{
		// Only t's bytes before its first 0 are compared, capped at max. If n is 0, any off up to
		// s.length matches.
		int n = Math.min(max, strlen(t));
		if (s == null || off < 0 || off + n > s.length)
			return -1;
		for (int i = 0; i < n; i++)
			if (s[off + i] != t[i])
				return -1;
		return off;
	}

	public static void bytecpy(byte[] d, int doff, byte[] s, int soff, int len)
	{
		// The length is clamped to the room left in both arrays. For example, len 10 with 4 bytes
		// left in d copies 4.
		len = Math.min(len, Math.min(s.length - soff, d.length - doff));
		if (len > 0)
			System.arraycopy(s, soff, d, doff, len);
	}

	public static void bytecpy(byte[] d, int doff, char[] s)
	{
		// Only the low byte of each char is kept. Copying stops at a 0 char or at d's end, and no
		// terminator is written.
		for (int i = 0; i < s.length && s[i] != 0 && doff + i < d.length; i++)
			d[doff + i] = (byte) s[i];
	}

	/** UTF-16LE text of at most n chars from off, up to a 0 char or the array end. */
	public static String strcpy(byte[] s, int off, int n)
	{
		// A negative n gives an empty string.
		char[] c = new char[Math.max(n, 0)];
		return new String(c, 0, strcpy(c, 0, s, off, n));
	}

	public static int strcpy(char[] d, int doff, byte[] s, int soff, int n)
	{
		int i = 0;
		// The loop stops when a full two-byte pair no longer fits, so an odd trailing byte is
		// dropped. It returns the number of chars copied.
		for (; i < n && soff + 2 * i + 1 < s.length && doff + i < d.length; i++) {
			char c = (char) ((s[soff + 2 * i] & 0xFF) | (s[soff + 2 * i + 1] & 0xFF) << 8);
			if (c == 0)
				break;
			d[doff + i] = c;
		}
		return i;
	}

	public static int strlen(byte[] s)
	{
		return strlen(s, 0, s.length);
	}

	public static int strlen(byte[] s, int off, int max)
	{
		int i = 0;
		// Counting stops at the first 0, at max or at the array end, whichever comes first.
		while (i < max && off + i < s.length && s[off + i] != 0)
			i++;
		return i;
	}

	public static int strlen(char[] s)
	{
		int i = 0;
		while (i < s.length && s[i] != 0)
			i++;
		return i;
	}

	public static void memset(byte[] d)
	{
		java.util.Arrays.fill(d, (byte) 0);
	}

	public static void memset(int[] d)
	{
		java.util.Arrays.fill(d, 0);
	}

	public static void memset(byte[] d, int off, int len)
	{
		// Only the end is clamped to d.length.
		java.util.Arrays.fill(d, off, Math.min(off + len, d.length), (byte) 0);
	}

	public static void memcpy(byte[] d, byte[] s, int len)
	{
		bytecpy(d, 0, s, 0, len);
	}

	/** Two digits, e.g. 5 gives "05". */
	public static String getNumString(int n)
	{
		// Negative values and values of 100 or more are neither padded nor cut.
		return n < 10 && n >= 0 ? "0" + n : String.valueOf(n);
	}

	/** hhmm as "HH:MM". */
	public static String getTimeSringhhmm(int hhmm)
	{
		// For example, 930 gives "09:30".
		return getNumString(hhmm / 100) + ":" + getNumString(hhmm % 100);
	}

	/** yyyymmdd and hhmm as "dd HH:MM". */
	public static String getTimeSringddhhmm(int date, int hhmm)
	{
		// Only the day is taken from date.
		return getNumString(date % 100) + " " + getTimeSringhhmm(hhmm);
	}

	/** yyyymmdd as "MM-dd". */
	public static String getDateSringmmdd(int date)
	{
		return getNumString(date / 100 % 100) + "-" + getNumString(date % 100);
	}

	/** yyyymmdd as "yyyy-MM-dd". */
	public static String getDateSring(int date)
	{
		return date / 10000 + "-" + getDateSringmmdd(date);
	}

	/** mmdd and hhmm as "MM-dd HH:MM". */
	public static String getStringDateMin(int mmdd, int hhmm)
	{
		// mmdd works here because getDateSringmmdd reads only the last four digits.
		return getDateSringmmdd(mmdd) + " " + getTimeSringhhmm(hhmm);
	}
}
