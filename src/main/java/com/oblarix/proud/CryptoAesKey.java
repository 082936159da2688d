/*
 * Holds two 15 by 8 int tables built through reflection, plus a key length, block size and round
 * count. A key counts as present only while keyLength is positive; until then the three getters
 * return -1. clear resets only keyLength and leaves the tables as they are.
 */
package com.oblarix.proud;

import java.lang.reflect.Array;

class CryptoAesKey {
	int ke[][];
	int kd[][];
	int keyLength;
	int blockSize;
	int rounds;

	CryptoAesKey() {
		
		int[] sizes = new int[2] ;
		sizes[0] = 15;
		sizes[1] = 8;
		ke = (int[][]) Array.newInstance(int.class, sizes); 
		kd = (int[][]) Array.newInstance(int.class, sizes); 

		keyLength = 0;
		blockSize = 0;
		rounds = 0;
	}

	public int getKeyLength() {
		return !keyExists() ? -1 : keyLength;
	}

	public int getBlockSize() {
		return !keyExists() ? -1 : blockSize;
	}
	
	public int getRounds() {
		return !keyExists() ? -1 : rounds;
	}
	
	public boolean keyExists() {
		return keyLength > 0;
	}
	
	public void clear() {
		keyLength = 0;
	}
}
