package com.oblarix.proud;

/**
 * Pairs an AES and an RC4 key; keyExists holds only when both keys exist.
 */
class SessionKey {
	public CryptoAesKey aesKey;
	public CryptoRc4Key rc4Key;
	
	public SessionKey()
	{
		aesKey= new CryptoAesKey();
		rc4Key= new CryptoRc4Key();

	}
	
	public void clear()
	{
		aesKey.clear();
		rc4Key.clear();
	}
	public boolean keyExists()
	{
		return aesKey.keyExists() && rc4Key.keyExists();
	}
}
