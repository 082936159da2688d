/*
 * Wraps a TomRsaKey whose fields all start as null and are filled by importing a key blob through
 * TomRsa.importKey.
 */
package com.oblarix.proud;

class CryptoRsaKey
{
	public TomRsaKey key = new TomRsaKey();

	public CryptoRsaKey()
	{
		key.e = null;
		key.d = null;
		key.N = null;

		key.p = null;
		key.q = null;
		key.qP = null;
		key.dP = null;
		key.dQ = null;
	}

	public boolean fromBlob(ByteArray blob)
	{
		return TomRsa.importKey(blob.data, blob.getCount(), key);
	}
}
