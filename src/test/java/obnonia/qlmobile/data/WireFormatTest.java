/*
 * Round-trips three body codecs. An MDBF record is built with MakePackage, its header bytes are
 * checked at fixed offsets, and it is parsed back with SetPackage. CDataEncrypt works in place
 * with a key drawn from random printable bytes, and MLZW8192 expands what the qlstub LZW encoder
 * produced, short output room and cut input included.
 */
package obnonia.qlmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import obnonia.qlmobile.net.MyByteBuffer;
import qlstub.Lzw8192Encoder;

/** The body formats every link relies on: MDBF records, the cipher and the LZW expansion. */
public class WireFormatTest {

	@Test
	public void mdbfRecordSurvivesMakeAndSetPackage() {
		MDBF out = new MDBF();
		out.AddFieldINT(7, 9);
		out.AddFieldINT(22, 1234567890123L);
		out.AddFieldString(2, "pw");
		out.AddFieldStringW(15, "港币");
		byte[] buf = new byte[256];
		int size = out.MakePackage(0, 1, buf, 0, buf.length);

		// Byte 0 matches the four fields added; the short at offset 5 reads 1, as GetRecNum does
		// after parsing.
		assertEquals(4, MyByteBuffer.getByte(buf, 0));
		assertEquals(1, MyByteBuffer.getShort(buf, 5));
		// Field descriptors take 4 bytes each from offset 7, so the second one (id 22) starts at 7
		// + 4, with its 8-byte width just after the id.
		assertEquals(22, MyByteBuffer.getByte(buf, 7 + 4));
		assertEquals(8, MyByteBuffer.getShort(buf, 7 + 4 + 1));
		// Values begin after the four descriptors, at 7 + 16.
		assertEquals(9, buf[7 + 16]);	// little-endian: low byte first

		MDBF in = new MDBF();
		// SetPackage reports consuming exactly the bytes MakePackage wrote.
		assertEquals(size, in.SetPackage(buf, 0, size));
		in.GotoFirst();
		assertEquals(1, in.GetRecNum());
		assertEquals(9, in.GetFieldValueINT(7));
		assertEquals(1234567890123L, in.GetFieldValueINT64(22));
		assertEquals("pw", in.GetFieldValueString(2));
		assertEquals("港币", in.GetFieldValueString(15));
	}

	@Test
	public void cipherKeepsLengthAndRoundTrips() {
		byte[] plain = "account=10001,password=123456".getBytes();
		byte[] buf = Arrays.copyOf(plain, 40);
		byte[] key = new byte[17];
		byte[] rand = new byte[1025];
		CDataEncrypt.CreateRandData(rand, 1024);
		for (int i = 0; i < 1024; i++)
			assertFalse(rand[i] < 0x21 || rand[i] > 0x7E);
		CDataEncrypt.GetKeyFromRandData(rand, 1024, key, 16);

		// Source and destination are the same buffer; the return is the plain length, 29 bytes.
		assertEquals(plain.length, CDataEncrypt.Encrypt(buf, 0, plain.length, buf, 0, buf.length, key));
		assertFalse(Arrays.equals(plain, Arrays.copyOf(buf, plain.length)));
		// decrypting more than was encrypted still restores the encrypted prefix
		assertEquals(buf.length, CDataEncrypt.Decrypt(buf, 0, buf.length, buf, 0, buf.length, key));
		assertArrayEquals(plain, Arrays.copyOf(buf, plain.length));
		// An output room of 39 for 40 input bytes gives -1.
		assertEquals(-1, CDataEncrypt.Encrypt(buf, 0, 40, buf, 0, 39, CDataEncrypt.HQ_DEFAULT_KEY));
	}

	@Test
	public void lzwExpandsTheStandInEncoderOutput() {
		Random random = new Random(7);
		byte[] text = new byte[8000];
		for (int i = 0; i < text.length; i++)
			text[i] = (byte) "000001上证指数600000浦发银行".charAt(random.nextInt(20));
		byte[] noise = new byte[30000];	// fills the 8192-entry table, so it is reset
		random.nextBytes(noise);
		MLZW8192 lzw = new MLZW8192();
		// The empty array checks that zero-length input expands to zero bytes.
		for (byte[] data : new byte[][] { text, noise, new byte[0] }) {
			byte[] zip = Lzw8192Encoder.compress(data, data.length);
			byte[] dst = new byte[data.length + 100];
			assertEquals(data.length, lzw.ExpandBuf(zip, zip.length, dst, dst.length));
			assertArrayEquals(data, Arrays.copyOf(dst, data.length));
		}
		byte[] zip = Lzw8192Encoder.compress(text, text.length);
		assertEquals(true, zip.length < text.length / 2);
		// Too little output room (here) and input cut to half (next line) both give a negative
		// result.
		assertEquals(true, lzw.ExpandBuf(zip, zip.length, new byte[100], 100) < 0);
		assertEquals(true, lzw.ExpandBuf(zip, zip.length / 2, new byte[8192], 8192) < 0);
	}
}
