/*
 * Holds one running SHA-1 computation: chaining words, bit count, partial block.
 */
package com.oblarix.proud;

class TomSha1State
{
	public final static int BUF_SIZE = 64;

	public long length = 0;
	public long state[] = new long[5];
	public int currentLength = 0;
	public byte[] buf = new byte[BUF_SIZE];
}
