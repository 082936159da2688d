/*
 * Fills the first `size` bytes of an array from one shared SecureRandom, one `nextInt(256)` call
 * per byte.
 */
package com.oblarix.proud;

import java.security.SecureRandom;
import java.util.Random;

class TomRandom
{
	static Random random = new SecureRandom();

	public static void read(byte[] outarray, int size)
	{
		for (int i=0; i<size; i++)
		{
			outarray[i] = (byte) random.nextInt(256);
		}
	}
}
