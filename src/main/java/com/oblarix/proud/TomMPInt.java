package com.oblarix.proud;

import java.math.BigInteger;

/**
 * Multiple precision integer used by the RSA code. The arithmetic is done by BigInteger; the
 * static functions take their result holder last and return false on failure.
 */
class TomMPInt
{
	private BigInteger value = BigInteger.ZERO;

	public boolean init()
	{
		value = BigInteger.ZERO;
		return true;
	}

	public void clear()
	{
		value = BigInteger.ZERO;
	}

	/** Reads len big-endian bytes of src from offset as an unsigned number. */
	public static boolean readUnsignedBin(TomMPInt a, byte[] src, int len, int offset)
	{
		if (len < 0 || offset < 0 || offset + len > src.length)
			return false;
		byte[] mag = new byte[len];
		System.arraycopy(src, offset, mag, 0, len);
		a.value = new BigInteger(1, mag);
		return true;
	}

	/** Writes a big-endian, unsignedBinSize(a) bytes long, into dest from offset. */
	public static boolean toUnsignedBin(TomMPInt a, byte[] dest, int offset)
	{
		int size = unsignedBinSize(a);
		if (a.value.signum() < 0 || offset < 0 || offset + size > dest.length)
			return false;
		byte[] bytes = a.value.toByteArray();
		System.arraycopy(bytes, bytes.length - size, dest, offset, size);
		return true;
	}

	public static int unsignedBinSize(TomMPInt a)
	{
		return (countBits(a) + 7) / 8;
	}

	public static int countBits(TomMPInt a)
	{
		return a.value.bitLength();
	}

	/** a = 2^b */
	public static boolean twoExpt(TomMPInt a, int b)
	{
		a.value = BigInteger.ONE.shiftLeft(b);
		return true;
	}

	/** c = a - b */
	public static boolean sub(TomMPInt a, TomMPInt b, TomMPInt c)
	{
		c.value = a.value.subtract(b.value);
		return true;
	}

	/** -1, 0 or 1 as a is less than, equal to or greater than b */
	public static int cmp(TomMPInt a, TomMPInt b)
	{
		return a.value.compareTo(b.value);
	}

	/** y = g^x mod p */
	public static boolean exptMod(TomMPInt g, TomMPInt x, TomMPInt p, TomMPInt y)
	{
		if (p.value.signum() <= 0)
			return false;
		y.value = g.value.modPow(x.value, p.value);
		return true;
	}
}
