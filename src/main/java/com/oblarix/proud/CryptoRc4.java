/*
 * Encrypts and decrypts buffers with an RC4-style stream cipher whose state table is built by
 * expandFrom and kept in CryptoRc4Key. encrypt copies the plaintext, appends its CRC32 as four
 * little-endian bytes, and XORs the whole result with the keystream. decrypt XORs it back and
 * accepts the data only if the trailing CRC matches. The ByteArray and Message wrappers size their
 * output before calling these two.
 */
package com.oblarix.proud;

class CryptoRc4 {
	/**
	 * This sizes the scratch vector in expandFrom, so keyLength is expected to be at most 256.
	 */
	static final int MaxKeyLength = 256;

	public static boolean expandFrom(CryptoRc4Key outKey,
			byte[] inputKey, int keyLength) {
		boolean result = true;
		// A zero-length key is still marked present, but with an empty table encrypt and decrypt
		// then return false.
		if (keyLength == 0) {
			outKey.keyExists = true;
		} else if (inputKey == null) {
			result = false;
		} else {
			byte[] vectorT = new byte[MaxKeyLength];

			// The table has keyLength entries and the swap indices wrap modulo keyLength, instead
			// of using a fixed 256-entry table.
			outKey.key.setCount(keyLength);
			int counter = 0;
			for (; counter < keyLength; ++counter) {
				outKey.key.set((byte) counter, counter);
				vectorT[counter] = (byte) inputKey[counter % keyLength];
			}

			int j = 0;
			counter = 0;
			for (; counter < keyLength; ++counter) {
				// The & 0xff masks read the bytes as 0-255, so j never goes negative before the
				// modulo.
				j = (j + (char) (0xff & outKey.key.get(counter)) + (char) (0xff & vectorT[counter]))
						% keyLength;

				int bswap = j % keyLength;
				byte temp = outKey.key.get(counter);
				outKey.key.set(outKey.key.get(bswap), counter);
				outKey.key.set(temp, bswap);
			}

			outKey.keyExists = true;
		}

		return result;
	}

	public static int getEncryptSize(int dataLength) {
		// Four extra bytes carry the CRC32, so 10 bytes of plaintext need 14 bytes of output.
		return dataLength + 4;
	}

	static public boolean encrypt(CryptoRc4Key key,
			byte[] input, int offset, int inputLength,
			byte[] output) {
		boolean result = false;
		if (key.keyExists() && key.key.getCount() != 0) {
			// Null or empty input succeeds without writing anything to output.
			if (input == null || inputLength == 0) {
				result = true;
			} else {
				if (output.length >= getEncryptSize(inputLength)) {
					System.arraycopy(input, offset, output, 0, inputLength);

					// append the CRC32 of the plaintext before encrypting
					long crc = Crc.crc32(input, offset, inputLength);
											
				    // Only the low 32 bits of the CRC are kept, written low byte first by
				    // BytesConverter.
				    System.arraycopy(BytesConverter.toBytes((int)crc), 0, output, inputLength, 4);

					// The keystream covers both the data and the CRC bytes.
					if (internalEncrypt(key, output,	getEncryptSize(inputLength))) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	public static boolean decrypt(CryptoRc4Key key,
			byte[] input, int offset, int inputLength,
			byte[] output, CryptoOutput outputParam) {
		boolean result = false;
		if (key.keyExists()	&& key.key.getCount() != 0) {
			if (inputLength == 0) {
				result = true;
				return result;
			} else if (outputParam.outputLength < inputLength || inputLength < 4) {
				return result;
			}
			else {
		
				// Decryption works on the copy in output, so input is not changed.
				System.arraycopy(input, offset, output, 0, inputLength);
				
				if(internalEncrypt(key, output, inputLength))
				{
					// the last 4 bytes hold the CRC32 of the plaintext
					long crc	= Crc.crc32(output, 0, inputLength -4);
					// Masking reads the stored four bytes as an unsigned 32-bit value before
					// comparing them with crc. A 14-byte input gives outputLength 10 on a match.
					long oldCrc	= BytesConverter.toInt(output, inputLength -4) & 0x00000000ffffffffL;
					
					// On a CRC mismatch the method returns false, while output already holds the
					// XORed bytes.
					if ( oldCrc == crc)
					{
						outputParam.outputLength = inputLength - 4;
						result = true;
					}
				}

				return result;
			}
		}

		return result;
				
	}

	public static boolean encryptByteArray(CryptoRc4Key key, ByteArray input, ByteArray output) {
		int outputLength = getEncryptSize(input.getCount());
		// The output grows to the input size plus four before encrypt writes into its backing
		// array.
		output.setCount(outputLength);
		return encrypt(key, input.data, 0, input.getCount(), output.data);
	}
	

	public static boolean decryptByteArray(CryptoRc4Key key,
			ByteArray input, ByteArray output) {
		CryptoOutput outputParam = new CryptoOutput();
		outputParam.outputLength = input.getCount();
		// output starts at the full input size so the copy fits, and shrinks by the four CRC bytes
		// only on success.
		output.setCount(outputParam.outputLength);
		boolean decryptedSuccess = decrypt(key, input.data, 0, outputParam.outputLength,
				output.data, outputParam);
		if (decryptedSuccess)
			output.setCount(outputParam.outputLength);

		return decryptedSuccess;
	}
	

	public static boolean encryptMessage(
			CryptoRc4Key key, Message input,
			Message output, int offset) {
		boolean result = false;
		// An offset at or past the end returns false, whereas encrypt treats empty input as
		// success.
		if (input.getLength() - offset <= 0) {
			return result;
		}

		int outputLength = getEncryptSize(input.getLength() - offset);
		output.setLength(outputLength);

		return encrypt(key, input.getData().data,
				offset, input.getLength() - offset, 
				output.getData().data);
	}
	
	public static boolean decryptMessage(
			CryptoRc4Key key, Message input,
			Message output, int offset)
	{
		CryptoOutput outputParam = new CryptoOutput();
		outputParam.outputLength = input.getLength() - offset;
		// Sizes output to the encrypted span after offset, then trims it to the plaintext length
		// only if the CRC matches.
		output.setLength(outputParam.outputLength);
		int tmp = outputParam.outputLength;
		boolean decryptedSuccess = decrypt(key, input.getData().data,	
				offset, outputParam.outputLength,
				output.getData().data, 	outputParam);
		if (decryptedSuccess) {
			if (tmp < outputParam.outputLength)
			{
				Integer a = 1;
			}
			output.setLength(outputParam.outputLength);
		}

		return decryptedSuccess;
	}

	private static void optimizeEncrypt(int size, CryptoRc4Key key, byte[] output, int length) {
		// Works on a copy of the state table, so the key is not changed and every call starts the
		// keystream from the same state. That is why one XOR routine serves both encryption and
		// decryption.
		byte keyClone[] = new byte[size];
		System.arraycopy(key.key.data, 0, keyClone, 0, size);

		int i = 0;
		int j = 0;

		for (int counter = 0; counter < length; counter ++) {
			// i steps through the table and j adds the entry at i, both wrapping at size. With
			// size 64, i runs 1, 2, ..., 63, 0.
			i = (i + 1) % size;
			j = (j + (char) (keyClone[i] & 0xff)) % size;

			int sum = (keyClone[i] & 0xff) + (keyClone[j] & 0xff);

			byte temp = keyClone[i];
			keyClone[i] = keyClone[j];
			keyClone[j] = temp;

			// The keystream byte is the table entry at the sum of the two swapped entries, modulo
			// size.
			int t = ((char)sum % size);
			output[counter] ^= keyClone[t];
		}
	}

	public static boolean internalEncrypt(CryptoRc4Key key, byte[] output, int length) {

		// A 64-byte key gives 512 bits and a 64-entry table. Any size other than 64, 128 or 256
		// bytes returns false, so encrypt and decrypt fail.
		switch (key.key.getCount() * 8) {
		case 512:
			optimizeEncrypt(64, key, output, length);
			break;
		case 1024:
			optimizeEncrypt(128, key, output, length);
			break;
		case 2048:
			optimizeEncrypt(256, key, output, length);
			break;
		default:
			return false;
		}

		return true;
	}
}
