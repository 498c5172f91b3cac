package obnonia.qlmobile.data;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body cipher shared by the app and the stand-in server: AES/CTR/NoPadding keyed from the
 * key's first 16 bytes. It keeps the length and works in place, so a partly encrypted buffer
 * decrypts its encrypted prefix.
 */
public class CDataEncrypt {

	public static final byte[] HQ_DEFAULT_KEY = "QlMobileHqKey#01".getBytes();
	public static final byte[] DEFAULT_KEY = "QlMobileTrKey#01".getBytes();

	private static final char[] RAND_CHARS =
			"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final SecureRandom mRandom = new SecureRandom();

	/** Returns the length written (= inLen), or <0 on error. */
	public static int Encrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff, int outMax, byte[] key)
	{
		return crypt(in, inOff, inLen, out, outOff, outMax, key);
	}

	public static int Decrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff, int outMax, byte[] key)
	{
		return crypt(in, inOff, inLen, out, outOff, outMax, key);
	}

	private static int crypt(byte[] in, int inOff, int inLen, byte[] out, int outOff, int outMax, byte[] key)
	{
		// outMax is the room in out from outOff. A key shorter than 16 bytes is zero-padded and a
		// longer one is cut to 16.
		if (inLen < 0 || inLen > outMax || key == null)
			return -1;
		try {
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			// The counter restarts on every call. A buffer must be decrypted with the same
			// starting offset it was encrypted with, not in separately started pieces.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"),
					new IvParameterSpec(new byte[16]));
			return cipher.doFinal(in, inOff, inLen, out, outOff);
		} catch (GeneralSecurityException e) {
			// This also covers out being shorter than outMax claims (ShortBufferException).
			return -2;
		}
	}

	/** Fills len bytes with printable, non-zero random characters. */
	public static void CreateRandData(byte[] data, int len)
	{
		// There are 62 possible characters and none of them is a zero byte. data must hold at
		// least len bytes.
		for (int i = 0; i < len; i++)
			data[i] = (byte) RAND_CHARS[mRandom.nextInt(RAND_CHARS.length)];
	}

	/** key[0..keyLen) = MD5 of rand[0..len), repeated if keyLen > 16. */
	public static void GetKeyFromRandData(byte[] rand, int len, byte[] key, int keyLen)
	{
		// An MD5 digest is 16 bytes. With keyLen 32, key[16..31] repeats key[0..15].
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(rand, 0, len);
			byte[] digest = md.digest();
			for (int i = 0; i < keyLen; i++)
				key[i] = digest[i % digest.length];
		} catch (GeneralSecurityException e) {
			// MD5 is a required JDK algorithm, so this is unchecked and callers need no handler.
			throw new IllegalStateException(e);
		}
	}
}
