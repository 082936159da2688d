package com.oblarix.proud;

class TomPKCS1 {
	
	public static void memSet(byte[] msg, int start, int end, int character) {
		for (int i=start; i<end ; ++i)
		{
			msg[i] = (byte)character;
		}
	}

/**
   PKCS #1 v2.00 OAEP encode (SHA-1)
   @param msg The plaintext
   @param msglen The length of the plaintext (octets)
   @param lparam An optional label
   @param lparamlen The length of the optional label (octets)
   @param modulus_bitlen The bit length of the RSA modulus
   @param outarray [out] The destination for the blob
   @param outlen [out] The resulting size of the encoded blob
   @return boolean true if successful.
 */
	public static boolean oaepEncode(final byte[] msg, int msglen,
			final byte[] lparam, int lparamlen, int modulus_bitlen,
			byte[] outarray, RefHolder<Integer> outlen)
{
    // hLen is the SHA-1 digest size. outarray must hold modulus_len bytes.
    int     x;
    int i, hLen=20, modulus_len;
    TomSha1State    md;

    // Rounds bits up to bytes: 1024 gives 128 and 1025 gives 129.
    modulus_len = (modulus_bitlen>>3) + (((modulus_bitlen & 7) != 0) ? 1 : 0);

    /* test valid size of message */
    if (2 * hLen >= modulus_len - 2) {
    	return false;
    } else if (msglen > modulus_len - 2 * hLen - 2) {
    	return false;
    }


    byte [] DB = new byte[modulus_len];


    md = new TomSha1State();
    if (lparam != null)
    {
    	TomSha1.init(md);
    	if (!TomSha1.process(md, lparam, lparamlen)) {
    		return false;
    	}
    	if (!TomSha1.done(md, DB)) {
    		return false;
    	}
    }
    else
    {
		TomSha1.init(md);
        
    	// A null label hashes zero bytes.
    	if (!TomSha1.process(md, DB, 0)) {
    		return false;
    	}
    	if (!TomSha1.done(md, DB)) {
    		return false;
    	}
    }

    // i is the number of zero pad bytes. With a 128-byte modulus and a 10-byte message, i = 76:
    // DB[20..95] is zero, DB[96] is 0x01 and the message fills 97..106.
    i = modulus_len - msglen - 2 * hLen - 2;
    memSet(DB, hLen, i, 0);
    DB[hLen + i++] = 0x01;
    System.arraycopy (msg, 0, DB, hLen + i, msglen);


    byte [] seed = new byte[hLen];

    TomRandom.read(seed, hLen);

    byte [] dbMask = new byte[modulus_len];

    // DB is masked with MGF1(seed) first, then the seed is masked with MGF1 of the masked DB. The
    // seed step depends on the masked DB, so this order cannot be swapped.
    if (!mgf1(seed, seed.length, dbMask, modulus_len - hLen - 1)) {
    	return false;
    }

    for (x = 0; x < modulus_len - hLen - 1; x++)
        DB[x] ^= dbMask[x];

    byte [] seedMask = new byte[modulus_len];
    if (!mgf1(DB, modulus_len - hLen - 1, seedMask, hLen)) 
    {
    	return false;
    }

    for (x = 0; x < hLen; x++)
        seed[x] ^= seedMask[x];


    // Output is 0x00, then the masked seed (20 bytes), then the masked DB, modulus_len bytes in
    // all.
    x = 0;
    outarray[x++] = 0; /* encode it */
    System.arraycopy(seed, 0, outarray, x, hLen);
    x += hLen;

    System.arraycopy (DB, 0, outarray, x, modulus_len - hLen - 1);
    x += modulus_len - hLen - 1;


    outlen.value = x;
    return true;
}
	
	
	
/**
% Mask Generation Function (SHA-1)
@param seed The seed for MGF1
@param seedLen The length of the seed
@param outMask [out] The destination
@param maskLen The length of the mask desired
@return boolean true if successful
*/
	public static boolean mgf1(byte[] seed, int seedLen, byte[] outMask, int maskLen) {
	/* seed, counter, cache */
	int hLen = 20;
	int  x;
	
	TomSha1State md;
	byte [] buf = new byte[hLen];
	
	/* start counter */
	int cnt = 0;
	int outArrayIndex = 0;
	while (maskLen > 0)
	{
		/* handle counter */
		buf[0] = (byte)((cnt >> 24) & 0xFF);
		buf[1] = (byte)((cnt >> 16) & 0xFF);
		buf[2] = (byte)((cnt >> 8) & 0xFF);
		buf[3] = (byte)((cnt) & 0xFF);
		cnt++;
		
		
		/* get hash of seed || counter */
		md = new TomSha1State();
		TomSha1.init(md);
		if (!TomSha1.process(md, seed, seedLen)) {
			return false;
		}
		if (!TomSha1.process(md, buf, 4)) {
			return false;
		}
		if (!TomSha1.done(md, buf)) {
			return false;
		}

		/* store it */
		for (x = 0; x < hLen && maskLen > 0; x++, maskLen--) {
			outMask[outArrayIndex++] = buf[x];
		}
	}


 
	return true;
}


}
