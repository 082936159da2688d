/*
 * Holds an RC4 state table and a flag saying whether it has been set.
 */
package com.oblarix.proud;

class CryptoRc4Key {
	public ByteArray key = new ByteArray();

	public boolean keyExists = false;

	public boolean keyExists() {
		return keyExists;
	}


	public void clear() {
		key.clear();
		keyExists = false;
	}
}
