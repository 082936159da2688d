/*
 * Creates random byte blocks, and encrypts such a block with an RSA public key given as a blob.
 */
package com.oblarix.proud;

import java.security.SecureRandom;

class CryptoRsa {

	static SecureRandom random = new SecureRandom();
	public static boolean createRandomBlock(ByteArray output, int bitLength) {
		// The byte count is bitLength / 8, so 128 bits gives 16 bytes and any leftover bits are
		// dropped.
		int count = bitLength / 8;
		output.clear();
		output.setCount(count);

		for (int index = 0; index < count; index++) {
			output.set((byte) (random.nextInt() % 0xFF), index);
		}

		return true;
	}



	public static boolean encryptSessionKeyByPublicKey(
			ByteArray outEncryptedSessionKey, ByteArray randomBlock,
			ByteArray publicKeyBlob) {
		boolean result = false;

		CryptoRsaKey publicKey = new CryptoRsaKey();

		if (publicKey.fromBlob(publicKeyBlob)) {
			int blobLen = randomBlock.getCount();
			int dataSize = TomMPInt.unsignedBinSize(publicKey.key.N);
			// The output is sized with TomMPInt.unsignedBinSize of the key's N before
			// TomRsa.encrypt writes into it, and is set to that size on success. An unreadable
			// blob returns false.
			outEncryptedSessionKey.setCount(dataSize);
			if(TomRsa.encrypt(randomBlock.data, blobLen, 
					outEncryptedSessionKey.data, null, 0, publicKey.key)
				&& dataSize <= outEncryptedSessionKey.getCount())
			{
				outEncryptedSessionKey.setCount(dataSize);
				result = true;
			}
		}
		return result;
	}
}
