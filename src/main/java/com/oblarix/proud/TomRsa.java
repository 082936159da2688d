/*
 * Reads an RSA public key from DER bytes and encrypts with it. `importKey` checks a SEQUENCE or
 * SET header, then decodes the modulus N and then the exponent e into a key that `initKey` has
 * prepared. `encrypt` pads the message with `TomPKCS1.oaepEncode`, sized to N's bit length. It
 * then passes it to `exptMod`, which computes the padded value to the power e modulo N and writes
 * the result big-endian, left-padded with zeros to N's byte size.
 */
package com.oblarix.proud;

import java.util.Arrays;

class TomRsa
{
	protected static final int HASH_SIZE = 20;
	protected static final int HASH_BLOCK_SIZE = 64;

	protected static final int MIN_RSA_SIZE = 1024;
	protected static final int MAX_RSA_SIZE = 4096;

	public static void initKey(
			/* in, out */ TomRsaKey key
	)
	{
		if (key.e == null)
		{
			key.e = new TomMPInt();
		}
		if (key.d == null)
		{
			key.d = new TomMPInt();
		}
		if (key.N == null)
		{
			key.N = new TomMPInt();
		}
		if (key.p == null)
		{
			key.p = new TomMPInt();
		}
		if (key.q == null)
		{
			key.q = new TomMPInt();
		}
		if (key.qP == null)
		{
			key.qP = new TomMPInt();
		}
		if (key.dP == null)
		{
			key.dP = new TomMPInt();
		}
		if (key.dQ == null)
		{
			key.dQ = new TomMPInt();
		}

		key.e.init();
		key.d.init();
		key.N.init();
		key.p.init();
		key.q.init();
		key.qP.init();
		key.dP.init();
		key.dQ.init();
	}

	public static boolean importKey(
			byte[] hexEncoded,
			int hexEncodedLength, /* in */
			TomRsaKey resultKey     /* out */
	)
	{
		boolean ret;
		int len2;

		if (hexEncoded == null) {
			ret = false;
		} else {
			initKey(resultKey);

			// A header needs at least the tag byte and one length byte.
			if (hexEncodedLength < 1 + 1) {
				return false;
			}
			if ((hexEncoded[0] != 0x30) && (hexEncoded[0] != 0x31)) {
				return false;
			}

			int x = 1;
			char y = (char) (((char) hexEncoded[x]) & 0xFF);

			int len = 0;
			// Short form: a byte below 0x80 is the content length itself. Long form: the low 7
			// bits count the length bytes that follow, and only 1 to 3 are accepted. For example,
			// 0x82 0x01 0x0A gives len 0x010A = 266 and x = 4.
			if (y < 0x80) {
				len = hexEncoded[x];
				x++;
			} else if ((y & 0x80) != 0) {
				if (y < 0x80 + 1 || y > 0x80 + 3) {
					return false;
				}
				y &= 0x7F;
				x++;

				if (y + x > hexEncodedLength) {
					return false;
				}

				len = 0;
				while (y != 0) {
					len = (len << 8) | ((int) hexEncoded[x] & 0xFF);
					x++;
					y--;
				}
			}

			// The declared content must fit inside the supplied length, otherwise the import
			// fails.
			if (len + x > hexEncodedLength) {
				ret = false;
			} else {
				byte[] nByteArray = new byte[len];
				System.arraycopy(hexEncoded, x, nByteArray, 0, len);
				{
					RefHolder<Integer> outLenHolder = new RefHolder<Integer>(0);
					len2 = 0;
					// N is decoded first. `outLenHolder` then reports how many bytes it used, and
					// e is decoded from the bytes after them.
					if (!TomDer.decodeInteger(nByteArray, resultKey.N, outLenHolder)) {
						ret = false;
					} else {
						len2 = outLenHolder.value;
						outLenHolder.value = len2;
						byte[] eByteArray = new byte[nByteArray.length - len2];
						System.arraycopy(nByteArray, len2, eByteArray, 0, nByteArray.length - len2);
						ret = TomDer.decodeInteger(eByteArray, resultKey.e, outLenHolder);
					}
				}
			}
		}

		return ret;
	}

	/** all arguments must be initialized */
	public static boolean encrypt(
			byte[] msg,
			int msgLength,
			byte[] outMsg,
			byte[] lParam,
			int lparamLength,
			TomRsaKey pubKey
	)
	{
		{
			int modulus_bitlen;

			// The modulus bit length tells the padding step how large the encoded block must be.
			modulus_bitlen = TomMPInt.countBits(pubKey.N);

			RefHolder<Integer> x_holder = new RefHolder<Integer>(0);
			if (!TomPKCS1.oaepEncode(msg, msgLength, lParam, lparamLength, modulus_bitlen, outMsg, x_holder))
			{
				return false;
			}
			// The padded block is encrypted in place, so `outMsg` is both the input and the output
			// of `exptMod`.
			return exptMod(outMsg, x_holder.value, outMsg, pubKey);
		}
	}

	public static boolean exptMod(
			byte[] inMsg,
			int msgLength,
			byte[] resultMsg,
			TomRsaKey pubKey

	)
	{
		boolean ret;
		int size;

		TomMPInt tmp = new TomMPInt();
		tmp.init();

		if (!TomMPInt.readUnsignedBin(tmp, inMsg, msgLength, 0/*msgOffset*/)) {
			ret = false;
		} else if (TomMPInt.cmp(pubKey.N, tmp) == -1) {
			ret = false;
		} else if (!TomMPInt.exptMod(tmp, pubKey.e, pubKey.N, tmp)) {
			ret = false;
		} else {
			size = TomMPInt.unsignedBinSize(pubKey.N);
			if (TomMPInt.unsignedBinSize(tmp) > TomMPInt.unsignedBinSize(pubKey.N)) {
				ret = false;
			}  else {
				// Zeroing the first `size` bytes and writing at offset `size - resultSize`
				// right-aligns the value. For example, with a 128-byte N and a 126-byte result,
				// bytes 0–1 stay zero and the value starts at offset 2.
				Arrays.fill(resultMsg, 0, size, (byte)0);
				if (!TomMPInt.toUnsignedBin(tmp, resultMsg, size - TomMPInt.unsignedBinSize(tmp))) {
					ret = false;
				} else {
					ret = true;
				}
			}
		}

		return ret;
	}
}
