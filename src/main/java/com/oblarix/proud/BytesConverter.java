/*
 * Converts primitives, strings and UUIDs to byte arrays and back. Every numeric type uses
 * little-endian order, so toX(toBytes(v)) returns v at the same width. Float and double values
 * travel as their raw bit patterns through the int and long paths, and booleans travel as a single
 * 0 or 1 byte. UUIDs use their own mixed byte order. The decoders reject null or too-short input
 * with a RuntimeException before reading.
 */
package com.oblarix.proud;

import java.util.UUID;


class BytesConverter
{
	public static byte[] toBytes(short data)
	{
		// Low byte first: 0x1234 becomes {0x34, 0x12}, and each (byte) cast keeps only the low
		// eight bits of the shifted value.
		return new byte[] { (byte)(data >> 0), (byte)(data >> 8) };
	}

	public static byte[] toBytes(char data)
	{
		return new byte[] { (byte)(data >> 0), (byte)(data >> 8) };
	}

	public static byte[] toBytes(int data)
	{
		return new byte[] { (byte)(data >> 0), (byte)(data >> 8), (byte)(data >> 16), (byte)(data >> 24) };
	}

	public static byte[] toBytes(long data)
	{
		return new byte[] { (byte)(data >> 0), (byte)(data >> 8), (byte)(data >> 16), (byte)(data >> 24),
							(byte)(data >> 32), (byte)(data >> 40), (byte)(data >> 48), (byte)(data >> 56) };
	}

	public static byte[] toBytes(float data)
	{
		// Raw bits keep NaN payloads unchanged, so toFloat rebuilds exactly the same bit pattern.
		return toBytes(Float.floatToRawIntBits(data));		
	}

	public static byte[] toBytes(double data)
	{
		return toBytes(Double.doubleToRawLongBits(data));		
	}

	public static byte[] toBytes(boolean data)
	{
		return new byte[] { (byte) (data == false ? 0 : 1) };
	}

	public static byte[] toBytes(String data)
	{
		if(data == null)
			throw new RuntimeException("toBytes(String) string null");
		// getBytes with no charset uses the platform default charset, and toString decodes with
		// that same default, so both ends must share it.
		return data.getBytes();
	}

	public static byte[] toBytes(final UUID uuid)
	{
		long msb = uuid.getMostSignificantBits(); 
		long lsb = uuid.getLeastSignificantBits();

		byte[] buffer = new byte[16];

		// The most significant long is split into three little-endian groups: bytes 0-3 hold bits
		// 32-63, bytes 4-5 hold bits 16-31 and bytes 6-7 hold bits 0-15. toUUID undoes exactly
		// this order.
		buffer[0] = (byte) (msb >>> 32);
		buffer[1] = (byte) (msb >>> 40);
		buffer[2] = (byte) (msb >>> 48);
		buffer[3] = (byte) (msb >>> 56);
		buffer[4] = (byte) (msb >>> 16);
		buffer[5] = (byte) (msb >>> 24);
		buffer[6] = (byte) (msb >>> 0);
		buffer[7] = (byte) (msb >>> 8);

		// For i = 8 the shift count is -8, and Java uses only the low six bits of a long shift
		// count, so it acts as 56. For i = 15 it is 0, so the least significant long is written
		// big-endian.
		for (int i=8; i<16; i++)
			buffer[i] = (byte) (lsb >>> (7-i) * 8);

		return buffer;
	}

	public static short toShort(byte[] data)
	{
		// The length is checked before indexing, so a short or null array fails with a
		// RuntimeException rather than an array or null-pointer error.
		if(data == null || data.length < 2)
			throw new RuntimeException("toShort datalength not enough");
		// Masking with 0xff stops sign extension: {0xFF, 0x7F} gives 0x7FFF rather than a value
		// filled with ones.
		return (short) ((data[0] & 0xff) << 0 | (data[1] & 0xff) << 8);
	}

	public static short toShort(byte[] data, int offset)
	{
		// Only the bytes after offset count: a 5-byte array with offset 4 fails because just one
		// byte remains.
		if(data == null || data.length-offset < 2)
			throw new RuntimeException("toShort datalength not enough");
		return (short) ((data[offset+0] & 0xff) << 0 | (data[offset+1] & 0xff) << 8);
	}
	
	public static char toChar(byte[] data)
	{
		if(data == null || data.length < 2)
			throw new RuntimeException("toChar datalength not enough");
		// A char is unsigned, so {0xFF, 0xFF} gives 65535 here, while toShort gives -1.
		return (char) ((data[0] & 0xff) << 0 | (data[1] & 0xff) << 8);
	}

	public static char toChar(byte[] data, int offset)
	{
		if(data == null || data.length-offset < 2)
			throw new RuntimeException("toChar datalength not enough");
		return (char) ((data[offset+0] & 0xff) << 0 | (data[offset+1] & 0xff) << 8);
	}

	public static int toInt(byte[] data)
	{
		if(data == null || data.length < 4)
			throw new RuntimeException("toInt datalength not enough");
		return (data[0] & 0xff) << 0 | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
	}
	
	public static int toInt(byte[] data, int offset)
	{
		if(data == null || data.length-offset < 4)
			throw new RuntimeException("toInt datalength not enough");
		return (data[offset+0] & 0xff) << 0 | (data[offset+1] & 0xff) << 8 | (data[offset+2] & 0xff) << 16 | (data[offset+3] & 0xff) << 24;
	}

	public static long toLong(byte[] data)
	{
		if(data == null || data.length < 8)
			throw new RuntimeException("toLong datalength not enough");
		// Each byte is widened to long before shifting, because an int shift by 32 or more would
		// wrap its count and lose the top four bytes.
		return (long)(data[0] & 0xff) << 0 | (long)(data[1] & 0xff) << 8 | (long)(data[2] & 0xff) << 16 | (long)(data[3] & 0xff) << 24
				| (long)(data[4] & 0xff) << 32 | (long)(data[5] & 0xff) << 40 | (long)(data[6] & 0xff) << 48 | (long)(data[7] & 0xff) << 56;
	}
	
	public static long toLong(byte[] data, int offset)
	{
		if(data == null || data.length-offset < 8)
			throw new RuntimeException("toLong datalength not enough");
		return (long)(data[offset+0] & 0xff) << 0 | (long)(data[offset+1] & 0xff) << 8 | (long)(data[offset+2] & 0xff) << 16 | (long)(data[offset+3] & 0xff) << 24
				| (long)(data[offset+4] & 0xff) << 32 | (long)(data[offset+5] & 0xff) << 40 | (long)(data[offset+6] & 0xff) << 48 | (long)(data[offset+7] & 0xff) << 56;
	}

	public static float toFloat(byte[] data)
	{
		if(data == null || data.length < 4)
			throw new RuntimeException("toFloat datalength not enough");
		return Float.intBitsToFloat(toInt(data));	
	}

	public static float toFloat(byte[] data, int offset)
	{
		if(data == null || data.length-offset < 4)
			throw new RuntimeException("toFloat datalength not enough");
		return Float.intBitsToFloat(toInt(data, offset));	
	}

	public static double toDouble(byte[] data)
	{
		if(data == null || data.length < 8)
			throw new RuntimeException("toDouble datalength not enough");
		return Double.longBitsToDouble(toLong(data));	
	}

	public static double toDouble(byte[] data, int offset)
	{
		if(data == null || data.length-offset < 8)
			throw new RuntimeException("toDouble datalength not enough");
		return Double.longBitsToDouble(toLong(data, offset));	
	}

	public static boolean toBoolean(byte[] data)
	{
		// Exactly one byte is accepted, and any nonzero value reads as true, so 0x02 also decodes
		// to true.
		if(data == null || data.length != 1)
			throw new RuntimeException("toBoolean datalength not enough");
		return data[0] == 0 ? false : true;
	}
	
	public static boolean toBoolean(byte data)
	{
		return data != 0;
	}

	public static String toString(byte[] data)
	{
		if(data == null)
			throw new RuntimeException("toString datalength not enough");
		return new String(data);
	}

	public static UUID toUUID(byte[] src, int offset)
	{
		if(src == null || src.length - offset < 16)
			throw new RuntimeException("toUUID datalength not enough");
		// Reassembles the mixed order written by toBytes(UUID): bytes 0-3 go to bits 32-63, bytes
		// 4-5 to bits 16-31 and bytes 6-7 to bits 0-15.
		long msb = ((long)(src[offset+0] & 0xff)) << 32 | ((long)(src[offset+1] & 0xff)) << 40 
				| ((long)(src[offset+2] & 0xff)) << 48 | ((long)(src[offset+3] & 0xff)) << 56 
				| ((long)(src[offset+4] & 0xff)) << 16 | ((long)(src[offset+5] & 0xff)) << 24
				| ((long)(src[offset+6] & 0xff)) << 0 | ((long)(src[offset+7] & 0xff)) << 8;
		long lsb = 0;
		// Bytes 8-15 are read big-endian, and each step shifts the bytes read so far up by eight
		// bits.
		for (int i=8; i<16; i++)
			lsb = (lsb << 8) | (src[i+offset] & 0xff);
		UUID result = new UUID(msb, lsb);
		return result;
	}

}
