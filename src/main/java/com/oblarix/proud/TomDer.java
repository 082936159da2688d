package com.oblarix.proud;

class TomDer {
	/**
	 * Read a TomMPInt from a DER encoded buffer
	 * 
	 * @param src
	 *            The source buffer
	 * @param outNum
	 *            The destination number
	 * @param outLen
	 *            [out] The number of octets used in the encoding
	 * @return boolean true if successful.
	 */
	public static boolean decodeInteger(byte[] src, TomMPInt outNum, RefHolder<Integer> outLen) {
		// Expects a DER INTEGER at src[0]. Only the low 5 bits of the tag byte are checked.
		int x;
		int y;
		int z;
		
		/* check length */
		if(src.length < 3)
			return false;
		
		z = 0;
		
		/* check for 0x02 */
		if ( (src[z++] & 0x1F) != 0x02 )
			return false;
		
		/* now read the size field */
		x = src[z++];
		
		/* short form or long form length */
		if (  (x & 0x80) == 0 ) {
			/* valid x? (x = length of mpint) */
			if ((int)x + 2 > src.length)
				return false;
			if (!TomMPInt.readUnsignedBin(outNum, src, x, z))
				return false;
			outLen.value = x + 2;
		} else {
			x &= 0x7F;  /* force to 7 bits */
			
			/* too many bytes? */
			if (x+2 > src.length || x > 4 || x == 0)
				return false;
			
			/* read the length field */
			for (y = 0; x > 0; x--) {
				// The length is big-endian and 1 to 4 bytes long.
				y = (int)(y << 8) | (src[z++] & 0xFF);
			}
			
			/* now can we read y bytes? */
			if ((int)y + z > src.length)
				return false;
			
			/* read it */
			if (!TomMPInt.readUnsignedBin(outNum, src, y, z))
				return false;
			
			// The total length covers tag, length bytes and content.
			outLen.value = y + z;
		}
		
		
		
		/* neg? */
		
		if( (src[z] & 0x80) !=0 ) {
			TomMPInt tmpNum = new TomMPInt();

			if (!tmpNum.init())
				return false;
			
			if (!TomMPInt.twoExpt(tmpNum, TomMPInt.countBits(outNum))) {
				tmpNum.clear();
				return false;
			}
			
			if (!TomMPInt.sub(outNum, tmpNum, outNum)) {
				tmpNum.clear();
				return false;
			}
			
			tmpNum.clear();
		}
		
		return true;
	}
	
}
