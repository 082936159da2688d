/*
 * Computes SHA-1 digests incrementally over one caller-owned `TomSha1State`. `init` loads the
 * chaining values, and `process` gathers input into 64-byte blocks that `compress` mixes into the
 * state. `done` pads the tail, appends the message bit length and writes the 20-byte big-endian
 * digest. Calls must run `init`, then any number of `process` calls, then `done`. Every 32-bit
 * word is kept in a long and masked to 0xffffffff after each addition.
 */
package com.oblarix.proud;

class TomSha1
{
	public final static int BLOCK_SIZE = 64; // 64 bytes

	public static void init(TomSha1State sha1)
	{
		sha1.state[0] = 0x67452301L;
		sha1.state[1] = 0xefcdab89L;
		sha1.state[2] = 0x98badcfeL;
		sha1.state[3] = 0x10325476L;
		sha1.state[4] = 0xc3d2e1f0L;
		sha1.currentLength = 0;
		sha1.length = 0;
	}

	public static boolean process(TomSha1State sha1, byte[] msg, int msgLength)
	{
		boolean ret = false;

		// An over-full buffer makes the call return false without consuming any input.
		if (sha1.currentLength > BLOCK_SIZE)
		{
			// error
		}
		else
		{
			int n;
			int msgOffset = 0;
			int n2;

			n = msgLength;
			while (n > 0)
			{
				// When nothing is buffered, whole blocks are compressed straight from `msg`
				// without copying.
				if (sha1.currentLength == 0 && n >= BLOCK_SIZE)
				{
					compress(sha1, msg, msgOffset);
					sha1.length += BLOCK_SIZE * 8;
					msgOffset += BLOCK_SIZE;
					n -= BLOCK_SIZE;
				}
				else
				{

					// Only enough bytes to fill the buffer are copied. For example, with
					// `currentLength` 40 and n 100, n2 is 24 and the full buffer is compressed.
					// The next pass compresses 64 bytes directly, and the last 12 bytes stay
					// buffered.
					if (n < (BLOCK_SIZE - sha1.currentLength))
					{
						n2 = n;
					}
					else
					{
						n2 = BLOCK_SIZE - sha1.currentLength;
					}
					System.arraycopy(msg, msgOffset, sha1.buf, sha1.currentLength, n2);
					msgOffset += n2;
					sha1.currentLength += n2;
					n -= n2;

					if (sha1.currentLength == BLOCK_SIZE)
					{
						compress(sha1, sha1.buf, 0);
						sha1.length += BLOCK_SIZE * 8;
						sha1.currentLength = 0;
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	public static void compress(TomSha1State sha1, byte[] buf, int _offset)
	{
		long a, b, c, d, e;
		int i, offset;
		long[] W = new long[80];

		offset = _offset;

		for (i = 0; i < 16; i++)
		{

			// Loads sixteen big-endian words. The first byte is widened to long before the 24-bit
			// shift so it cannot become a negative int.
			W[i] = ((long) (buf[i * 4 + offset] & 0xFF)) << 24;
			W[i] |= (buf[i * 4 + offset + 1] & 0xFF) << 16;
			W[i] |= (buf[i * 4 + offset + 2] & 0xFF) << 8;
			W[i] |= buf[i * 4 + offset + 3] & 0xFF;
		}

		a = sha1.state[0];
		b = sha1.state[1];
		c = sha1.state[2];
		d = sha1.state[3];
		e = sha1.state[4];

		// Expands the sixteen words to eighty, each the XOR of four earlier words rotated left by
		// one.
		for (i = 16; i < 80; i++)
		{
			W[i] = W[i - 3] ^ W[i - 8] ^ W[i - 14] ^ W[i - 16];
			W[i] = rol(W[i], 1);
		}

		i = 0;
		// Each pass runs five rounds and rotates the roles of a–e instead of moving values, so i
		// advances by 5. The four loops of twenty rounds differ only in the mixing function and
		// the added constant.
		while( i < 20)
		{
			e = rol(a, 5) + (((c ^ d) & b) ^ d) + e + W[i++] + 0x5a827999;
			e &= 0xffffffffL;
			b = rol(b, 30);
			d = rol(e, 5) + (((b ^ c) & a) ^ c) + d + W[i++] + 0x5a827999;
			d &= 0xffffffffL;
			a = rol(a, 30);
			c = rol(d, 5) + (((a ^ b) & e) ^ b) + c + W[i++] + 0x5a827999;
			c &= 0xffffffffL;
			e = rol(e, 30);
			b = rol(c, 5) + (((e ^ a) & d) ^ a) + b + W[i++] + 0x5a827999;
			b &= 0xffffffffL;
			d = rol(d, 30);
			a = rol(b, 5) + (((d ^ e) & c) ^ e) + a + W[i++] + 0x5a827999;
			a &= 0xffffffffL;
			c = rol(c, 30);
		}

		while (i < 40)
		{
			e = rol(a, 5) + (b ^ c ^ d) + e + W[i++] + 0x6ed9eba1;
			e &= 0xffffffffL;
			b = rol(b, 30);
			d = rol(e, 5) + (a ^ b ^ c) + d + W[i++] + 0x6ed9eba1;
			d &= 0xffffffffL;
			a = rol(a, 30);
			c = rol(d, 5) + (e ^ a ^ b) + c + W[i++] + 0x6ed9eba1;
			c &= 0xffffffffL;
			e = rol(e, 30);
			b = rol(c, 5) + (d ^ e ^ a) + b + W[i++] + 0x6ed9eba1;
			b &= 0xffffffffL;
			d = rol(d, 30);
			a = rol(b, 5) + (c ^ d ^ e) + a + W[i++] + 0x6ed9eba1;
			a &= 0xffffffffL;
			c = rol(c, 30);
		}

		while (i < 60)
		{
			e = rol(a, 5) + ((b & c) | (b & d) | (c & d)) + e + W[i++] + 0x8f1bbcdc;
			e &= 0xffffffffL;
			b = rol(b, 30);
			d = rol(e, 5) + ((a & b) | (a & c) | (b & c)) + d + W[i++] + 0x8f1bbcdc;
			d &= 0xffffffffL;
			a = rol(a, 30);
			c = rol(d, 5) + ((e & a) | (e & b) | (a & b)) + c + W[i++] + 0x8f1bbcdc;
			c &= 0xffffffffL;
			e = rol(e, 30);
			b = rol(c, 5) + ((d & e) | (d & a) | (e & a)) + b + W[i++] + 0x8f1bbcdc;
			b &= 0xffffffffL;
			d = rol(d, 30);
			a = rol(b, 5) + ((c & d) | (c & e) | (d & e)) + a + W[i++] + 0x8f1bbcdc;
			a &= 0xffffffffL;
			c = rol(c, 30);
		}

		while (i < 80)
		{
			e = rol(a, 5) + (b ^ c ^ d) + e + W[i++] + 0xca62c1d6;
			e &= 0xffffffffL;
			b = rol(b, 30);
			d = rol(e, 5) + (a ^ b ^ c) + d + W[i++] + 0xca62c1d6;
			d &= 0xffffffffL;
			a = rol(a, 30);
			c = rol(d, 5) + (e ^ a ^ b) + c + W[i++] + 0xca62c1d6;
			c &= 0xffffffffL;
			e = rol(e, 30);
			b = rol(c, 5) + (d ^ e ^ a) + b + W[i++] + 0xca62c1d6;
			b &= 0xffffffffL;
			d = rol(d, 30);
			a = rol(b, 5) + (c ^ d ^ e) + a + W[i++] + 0xca62c1d6;
			a &= 0xffffffffL;
			c = rol(c, 30);
		}

		// The block's result is added to the previous chaining value modulo 2^32.
		sha1.state[0] = (sha1.state[0] + a) & 0xffffffffL;
		sha1.state[1] = (sha1.state[1] + b) & 0xffffffffL;
		sha1.state[2] = (sha1.state[2] + c) & 0xffffffffL;
		sha1.state[3] = (sha1.state[3] + d) & 0xffffffffL;
		sha1.state[4] = (sha1.state[4] + e) & 0xffffffffL;
	}

	public static boolean done(TomSha1State sha1, byte[] outBuf)
	{
		boolean ret = false;

		if (sha1.currentLength >= BLOCK_SIZE)
		{
			// error
		}
		else
		{
			int i;

			// Bytes still buffered are added to the bit count before padding.
			sha1.length += sha1.currentLength * 8;

			// The 0x80 marker byte starts the padding.
			sha1.buf[sha1.currentLength++] = (byte) 0x80;

			// Past byte 56 there is no room for the 8-byte length. For example, with
			// `currentLength` 60 the block is zero-filled and compressed, and the length goes into
			// a fresh block.
			if (sha1.currentLength > 56)
			{
				while (sha1.currentLength < BLOCK_SIZE)
				{
					sha1.buf[sha1.currentLength++] = 0;
				}

				compress(sha1, sha1.buf, 0);
				sha1.currentLength = 0;
			}

			while (sha1.currentLength < 56)
			{
				sha1.buf[sha1.currentLength++] = 0;
			}

			// The total bit count is stored big-endian in the block's last eight bytes.
			sha1.buf[56] = (byte) ((sha1.length >> 56) & 0xFF);
			sha1.buf[57] = (byte) ((sha1.length >> 48) & 0xFF);
			sha1.buf[58] = (byte) ((sha1.length >> 40) & 0xFF);
			sha1.buf[59] = (byte) ((sha1.length >> 32) & 0xFF);
			sha1.buf[60] = (byte) ((sha1.length >> 24) & 0xFF);
			sha1.buf[61] = (byte) ((sha1.length >> 16) & 0xFF);
			sha1.buf[62] = (byte) ((sha1.length >> 8) & 0xFF);
			sha1.buf[63] = (byte) (sha1.length & 0xFF);

			compress(sha1, sha1.buf, 0);

			// The digest is the five state words, big-endian, so `outBuf` needs at least 20 bytes.
			for (i = 0; i < 5; ++i)
			{
				outBuf[i * 4] = (byte) ((sha1.state[i] >> 24) & 0xFF);
				outBuf[i * 4 + 1] = (byte) ((sha1.state[i] >> 16) & 0xFF);
				outBuf[i * 4 + 2] = (byte) ((sha1.state[i] >> 8) & 0xFF);
				outBuf[i * 4 + 3] = (byte) (sha1.state[i] & 0xFF);
			}

			ret = true;
		}
		return ret;
	}

	public static long rol(long x, long y)
	{
		// This is a 32-bit left rotation that needs x within 0..2^32-1. For example,
		// rol(0x80000000, 1) gives 0 from the masked left shift OR 1 from the right shift, which
		// is 1.
		return ((x << (int)y) & 0xffffffffL) | (x >> (int)(32 - y));
	}
}
