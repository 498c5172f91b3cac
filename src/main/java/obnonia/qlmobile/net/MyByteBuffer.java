/*
 * Reads and writes values in a caller-owned byte array at absolute offsets. Each multi-byte call
 * wraps the array in a new little-endian ByteBuffer, so no position is kept between calls and puts
 * change the array itself. Single bytes and byte runs index or copy the array directly. An offset
 * with too few bytes left throws IndexOutOfBoundsException.
 */
package obnonia.qlmobile.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian reads and writes of the wire's integers and UTF-16 chars at a byte offset.
 */
public class MyByteBuffer {

	private static ByteBuffer wrap(byte[] data)
	{
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static byte getByte(byte[] data, int offset)
	{
		return data[offset];
	}

	public static short getShort(byte[] data, int offset)
	{
		return wrap(data).getShort(offset);
	}

	public static int getInt(byte[] data, int offset)
	{
		return wrap(data).getInt(offset);
	}

	public static long getLong(byte[] data, int offset)
	{
		return wrap(data).getLong(offset);
	}

	public static char getChar(byte[] data, int offset)
	{
		// A char is one UTF-16 unit with the low byte first, the same order STD.strcpy decodes.
		return wrap(data).getChar(offset);
	}

	public static void getBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}

	public static void putByte(byte[] data, int offset, byte value)
	{
		data[offset] = value;
	}

	public static void putShort(byte[] data, int offset, short value)
	{
		wrap(data).putShort(offset, value);
	}

	public static void putInt(byte[] data, int offset, int value)
	{
		wrap(data).putInt(offset, value);
	}

	public static void putLong(byte[] data, int offset, long value)
	{
		wrap(data).putLong(offset, value);
	}

	public static void putChar(byte[] data, int offset, char value)
	{
		wrap(data).putChar(offset, value);
	}

	public static void putBytes(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len)
	{
		// An empty field (MDBF.AddFieldString of a zero-length value) copies nothing, even into no buffer.
		if (len > 0)
			System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}
}
