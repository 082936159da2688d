/*
 * Encrypts and decrypts byte ranges, ByteArrays and Messages with Rijndael, using a CryptoAesKey
 * that expandFrom must fill first. The static block builds both S-boxes once, and encryptBlock and
 * decryptBlock run the rounds in place over one block. encrypt lays out the plaintext, its CRC32
 * and the padding at the size getEncryptSize gives, then encrypts each block on its own. decrypt
 * undoes the blocks, reads the pad length from the last byte and accepts the result only when the
 * stored CRC32 matches.
 */
package com.oblarix.proud;

/**
 * Rijndael block cipher (block and key of 16, 24 or 32 bytes), used block by block. The
 * plaintext is followed by its CRC32 and padded to whole blocks, each pad byte holding the pad
 * length, so that a wrong key or a changed byte fails on decryption.
 */
class CryptoAes {
	/**
	 * The most rounds expandFrom can give: a 32-byte key or block makes max(8, 8) + 6 = 14.
	 */
	static final int MaxRounds = 14;

	private static final byte[] sbox = new byte[256];
	private static final byte[] inverseSbox = new byte[256];

	static {
		// The S-box is the multiplicative inverse in GF(2^8) followed by the affine transform.
		for (int x = 0; x < 256; x++) {
			int inverse = 0;
			// Searches y for x·y = 1; x = 0 has no inverse, so the loop is skipped and 0 stays,
			// which the affine step turns into sbox[0] = 0x63.
			for (int y = 1; y < 256 && x != 0; y++) {
				if (mul(x, y) == 1) {
					inverse = y;
					break;
				}
			}
			int s = inverse;
			for (int shift = 1; shift < 5; shift++)
				s ^= ((inverse << shift) | (inverse >>> (8 - shift))) & 0xFF;
			s ^= 0x63;
			sbox[x] = (byte) s;
			inverseSbox[s] = (byte) x;
		}
	}

	/**
	 * Multiplies two bytes in GF(2^8): each set bit of b adds the current a, and a doubles with
	 * reduction by 0x11B when its top bit would overflow, so it stays below 256; mul(0x80, 2)
	 * gives 0x100 ^ 0x11B = 0x1B.
	 */
	private static int mul(int a, int b) {
		int result = 0;
		while (b != 0) {
			if ((b & 1) != 0)
				result ^= a;
			a = (a << 1) ^ (((a & 0x80) != 0) ? 0x11B : 0);
			b >>>= 1;
		}
		return result;
	}

	private static int subWord(int word) {
		return ((sbox[word >>> 24] & 0xFF) << 24) | ((sbox[(word >>> 16) & 0xFF] & 0xFF) << 16)
				| ((sbox[(word >>> 8) & 0xFF] & 0xFF) << 8) | (sbox[word & 0xFF] & 0xFF);
	}

	/**
	 * Fills outKey's round keys from keyLength bytes of inputKey from offset. ke holds the
	 * encryption round keys in order, kd the same keys from the last round back.
	 */
	public static boolean expandFrom(CryptoAesKey outKey, byte[] inputKey, int offset,
			int keyLength, int blockSize) {
		// Returns false with outKey untouched when a length is not 16, 24 or 32 or the key runs
		// past the array.
		if (inputKey == null || (keyLength != 16 && keyLength != 24 && keyLength != 32)
				|| (blockSize != 16 && blockSize != 24 && blockSize != 32)
				|| offset + keyLength > inputKey.length) {
			return false;
		}

		int keyWords = keyLength / 4;
		int blockWords = blockSize / 4;
		// A 16-byte key and block give 4 + 6 = 10 rounds and a schedule of 4 × 11 = 44 words.
		int rounds = Math.max(keyWords, blockWords) + 6;
		int[] words = new int[blockWords * (rounds + 1)];

		for (int i = 0; i < keyWords * 4; i++)
			words[i / 4] = (words[i / 4] << 8) | (inputKey[offset + i] & 0xFF);

		int rcon = 1;
		for (int i = keyWords; i < words.length; i++) {
			int temp = words[i - 1];
			if (i % keyWords == 0) {
				// At each key-length boundary the previous word is rotated one byte left,
				// substituted and XORed with rcon in its top byte; rcon then doubles in GF(2^8):
				// 1, 2, 4 … 0x80, 0x1B.
				temp = subWord((temp << 8) | (temp >>> 24)) ^ (rcon << 24);
				rcon = mul(rcon, 2);
			} else if (keyWords > 6 && i % keyWords == 4) {
				temp = subWord(temp);
			}
			words[i] = words[i - keyWords] ^ temp;
		}

		for (int round = 0; round <= rounds; round++) {
			for (int column = 0; column < blockWords; column++) {
				outKey.ke[round][column] = words[round * blockWords + column];
				// kd holds the same keys in reverse, so decryptBlock starts with the last one;
				// they need no mixing, since decryptBlock adds each before its inverse mixColumns.
				outKey.kd[rounds - round][column] = words[round * blockWords + column];
			}
		}
		outKey.rounds = rounds;
		outKey.blockSize = blockSize;
		outKey.keyLength = keyLength;
		return true;
	}

	/**
	 * The state is column-major: byte 4·column + row is XORed with byte row of word column, row 0
	 * being the word's top byte.
	 */
	private static void addRoundKey(byte[] block, int offset, int[] roundKey, int blockWords) {
		for (int column = 0; column < blockWords; column++)
			for (int row = 0; row < 4; row++)
				block[offset + 4 * column + row] ^= (byte) (roundKey[column] >>> (24 - 8 * row));
	}

	/** Row r of the state moves left by shifts[r] columns (right when decrypting). */
	private static void shiftRows(byte[] block, int offset, int blockWords, boolean inverse) {
		// An 8-column block shifts rows by 0, 1, 3 and 4, other widths by 0 to 3; with 4 columns,
		// row 1 of column 0 takes column 1's byte.
		int[] shifts = blockWords == 8 ? new int[] { 0, 1, 3, 4 } : new int[] { 0, 1, 2, 3 };
		byte[] row = new byte[blockWords];
		for (int r = 1; r < 4; r++) {
			for (int c = 0; c < blockWords; c++) {
				int from = inverse ? (c - shifts[r] + blockWords) % blockWords : (c + shifts[r]) % blockWords;
				row[c] = block[offset + 4 * from + r];
			}
			for (int c = 0; c < blockWords; c++)
				block[offset + 4 * c + r] = row[c];
		}
	}

	private static void mixColumns(byte[] block, int offset, int blockWords, boolean inverse) {
		// Output byte r is the XOR of column[(r + k) % 4]·factors[k], so forward byte 0 becomes
		// 2·c0 ^ 3·c1 ^ c2 ^ c3; the inverse factors undo that matrix.
		int[] factors = inverse ? new int[] { 14, 11, 13, 9 } : new int[] { 2, 3, 1, 1 };
		int[] column = new int[4];
		for (int c = 0; c < blockWords; c++) {
			for (int r = 0; r < 4; r++)
				column[r] = block[offset + 4 * c + r] & 0xFF;
			for (int r = 0; r < 4; r++) {
				int value = 0;
				for (int k = 0; k < 4; k++)
					value ^= mul(column[(r + k) % 4], factors[k]);
				block[offset + 4 * c + r] = (byte) value;
			}
		}
	}

	private static void substitute(byte[] block, int offset, int blockSize, byte[] table) {
		for (int i = 0; i < blockSize; i++)
			block[offset + i] = table[block[offset + i] & 0xFF];
	}

	static void encryptBlock(CryptoAesKey key, byte[] block, int offset) {
		int blockWords = key.blockSize / 4;
		addRoundKey(block, offset, key.ke[0], blockWords);
		for (int round = 1; round <= key.rounds; round++) {
			substitute(block, offset, key.blockSize, sbox);
			shiftRows(block, offset, blockWords, false);
			if (round != key.rounds)
				mixColumns(block, offset, blockWords, false);
			addRoundKey(block, offset, key.ke[round], blockWords);
		}
	}

	static void decryptBlock(CryptoAesKey key, byte[] block, int offset) {
		int blockWords = key.blockSize / 4;
		addRoundKey(block, offset, key.kd[0], blockWords);
		for (int round = 1; round <= key.rounds; round++) {
			shiftRows(block, offset, blockWords, true);
			substitute(block, offset, key.blockSize, inverseSbox);
			addRoundKey(block, offset, key.kd[round], blockWords);
			if (round != key.rounds)
				mixColumns(block, offset, blockWords, true);
		}
	}

	public static int getEncryptSize(CryptoAesKey key, int dataLength) {
		// Always leaves 1 to blockSize pad bytes after the 4 CRC bytes: with 16-byte blocks, 27
		// bytes give (31 / 16 + 1) × 16 = 32 and 1 pad byte, while 28 give 48 and 16.
		return ((dataLength + 4) / key.blockSize + 1) * key.blockSize;
	}

	public static boolean encrypt(CryptoAesKey key, byte[] input, int offset, int inputLength,
			byte[] output) {
		if (!key.keyExists())
			return false;
		int encryptSize = getEncryptSize(key, inputLength);
		if (output.length < encryptSize)
			return false;

		System.arraycopy(input, offset, output, 0, inputLength);

		// append the CRC32 of the plaintext, then the padding
		long crc = Crc.crc32(input, offset, inputLength);
		System.arraycopy(BytesConverter.toBytes((int) crc), 0, output, inputLength, 4);
		int padding = encryptSize - inputLength - 4;
		for (int i = inputLength + 4; i < encryptSize; i++)
			output[i] = (byte) padding;

		for (int block = 0; block < encryptSize; block += key.blockSize)
			encryptBlock(key, output, block);
		return true;
	}

	public static boolean decrypt(CryptoAesKey key, byte[] input, int offset, int inputLength,
			byte[] output, CryptoOutput outputParam) {
		// outputParam.outputLength comes in as the room in output and goes out as the plaintext
		// length.
		if (!key.keyExists() || inputLength < key.blockSize || inputLength % key.blockSize != 0
				|| outputParam.outputLength < inputLength) {
			return false;
		}

		System.arraycopy(input, offset, output, 0, inputLength);
		for (int block = 0; block < inputLength; block += key.blockSize)
			decryptBlock(key, output, block);

		int padding = output[inputLength - 1] & 0xFF;
		// 32 decrypted bytes ending in 1 give 27 plaintext bytes; a wrong key leaves noise here,
		// which the range check or the CRC below turns away.
		int plainLength = inputLength - padding - 4;
		if (padding < 1 || padding > key.blockSize || plainLength < 0)
			return false;

		// the 4 bytes after the plaintext hold its CRC32
		long crc = Crc.crc32(output, 0, plainLength);
		long oldCrc = BytesConverter.toInt(output, plainLength) & 0x00000000ffffffffL;
		if (oldCrc != crc)
			return false;

		outputParam.outputLength = plainLength;
		return true;
	}

	public static boolean encryptByteArray(CryptoAesKey key, ByteArray input, ByteArray output) {
		if (!key.keyExists())
			return false;
		output.setCount(getEncryptSize(key, input.getCount()));
		return encrypt(key, input.data, 0, input.getCount(), output.data);
	}

	public static boolean decryptByteArray(CryptoAesKey key, ByteArray input, ByteArray output) {
		CryptoOutput outputParam = new CryptoOutput();
		outputParam.outputLength = input.getCount();
		// decrypt copies the whole ciphertext into output first, so output is sized to it and
		// trimmed only on success; a failure leaves the ciphertext's count.
		output.setCount(outputParam.outputLength);
		boolean decryptedSuccess = decrypt(key, input.data, 0, outputParam.outputLength,
				output.data, outputParam);
		if (decryptedSuccess)
			output.setCount(outputParam.outputLength);

		return decryptedSuccess;
	}

	public static boolean encryptMessage(CryptoAesKey key, Message input, Message output, int offset) {
		if (!key.keyExists() || input.getLength() - offset <= 0)
			return false;

		output.setLength(getEncryptSize(key, input.getLength() - offset));
		return encrypt(key, input.getData().data, offset, input.getLength() - offset,
				output.getData().data);
	}

	public static boolean decryptMessage(CryptoAesKey key, Message input, Message output, int offset) {
		CryptoOutput outputParam = new CryptoOutput();
		outputParam.outputLength = input.getLength() - offset;
		output.setLength(outputParam.outputLength);
		boolean decryptedSuccess = decrypt(key, input.getData().data, offset,
				outputParam.outputLength, output.getData().data, outputParam);
		if (decryptedSuccess)
			output.setLength(outputParam.outputLength);

		return decryptedSuccess;
	}
}
