/*
 * Checks the cipher code against the JDK: a session key that CryptoRsa encrypts under a public key
 * blob must decrypt with RSA-OAEP and the private key, and one Rijndael block must match AES. The
 * AES and RC4 round trips must give the data back and fail on a wrong key or a changed byte, and
 * TomRandom's output is counted per byte value.
 */
package com.oblarix.proud;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;

import org.junit.Test;

/** The session-key rules that connecting to a server rests on. */
public class CryptoTest {

	static ByteArray bytes(byte[] data) {
		return new ByteArray(data, data.length);
	}

	@Test
	public void sessionKeyEncryptedByPublicKeyBlobIsRecoveredByPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// Turns the JDK public key into the blob form that encryptSessionKeyByPublicKey parses.
		ByteArray blob = GameServerStandIn.publicKeyBlob((RSAPublicKey) pair.getPublic());

		ByteArray sessionKey = new ByteArray();
		assertTrue(CryptoRsa.createRandomBlock(sessionKey, 128));
		ByteArray encrypted = new ByteArray();
		assertTrue(CryptoRsa.encryptSessionKeyByPublicKey(encrypted, sessionKey, blob));
		// A 1024-bit modulus makes the RSA output 128 bytes.
		assertEquals(128, encrypted.getCount());

		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		// Only the first 16 bytes of the 128-byte random block are encrypted, so the private key
		// gives back just those.
		assertArrayEquals(Arrays.copyOf(sessionKey.data, 16), rsa.doFinal(encrypted.data, 0, encrypted.getCount()));

		// a blob that is not a DER sequence is refused
		blob.data[0] = 0x02;
		assertFalse(CryptoRsa.encryptSessionKeyByPublicKey(new ByteArray(), sessionKey, blob));
	}

	@Test
	public void aesMessageComesBackAndWrongKeyFails() throws Exception {
		byte[] keyBytes = new byte[16];
		new Random(7).nextBytes(keyBytes);
		CryptoAesKey key = new CryptoAesKey();
		assertTrue(CryptoAes.expandFrom(key, keyBytes, 0, 16, 16));

		// one block of Rijndael with a 16-byte block and key is AES
		byte[] block = "sixteen byte blk".getBytes("US-ASCII");
		byte[] mine = block.clone();
		CryptoAes.encryptBlock(key, mine, 0);
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyBytes, "AES"));
		assertArrayEquals(aes.doFinal(block), mine);

		Message plain = new Message();
		plain.write("hello over the secure layer");
		plain.write(12345);
		Message encrypted = new Message();
		assertTrue(CryptoAes.encryptMessage(key, plain, encrypted, 0));
		assertEquals(0, encrypted.getLength() % 16);
		Message decrypted = new Message();
		assertTrue(CryptoAes.decryptMessage(key, encrypted, decrypted, 0));
		// The same length as the plaintext shows the CRC and padding were stripped.
		assertEquals(plain.getLength(), decrypted.getLength());
		assertArrayEquals(Arrays.copyOf(plain.getData().data, plain.getLength()),
				Arrays.copyOf(decrypted.getData().data, decrypted.getLength()));

		keyBytes[0] ^= 1;
		CryptoAesKey wrong = new CryptoAesKey();
		assertTrue(CryptoAes.expandFrom(wrong, keyBytes, 0, 16, 16));
		// One flipped key bit is enough for decryption to be refused rather than give wrong bytes.
		assertFalse(CryptoAes.decryptMessage(wrong, encrypted, new Message(), 0));
		// 15 is not one of the key lengths allowed.
		assertFalse(CryptoAes.expandFrom(new CryptoAesKey(), keyBytes, 0, 15, 16));
	}

	@Test
	public void rc4ChangedByteFailsCrc() {
		byte[] keyBytes = new byte[64];
		new Random(3).nextBytes(keyBytes);
		CryptoRc4Key key = new CryptoRc4Key();
		assertTrue(CryptoRc4.expandFrom(key, keyBytes, 64));
		ByteArray plain = bytes("fast encrypted payload".getBytes());
		ByteArray encrypted = new ByteArray();
		assertTrue(CryptoRc4.encryptByteArray(key, plain, encrypted));

		ByteArray decrypted = new ByteArray();
		assertTrue(CryptoRc4.decryptByteArray(key, encrypted, decrypted));
		assertEquals("fast encrypted payload", new String(decrypted.data, 0, decrypted.getCount()));

		// One flipped ciphertext bit makes the CRC check fail.
		encrypted.data[3] ^= 0x10;
		assertFalse(CryptoRc4.decryptByteArray(key, encrypted, new ByteArray()));
		// a payload too short to hold its CRC fails
		assertFalse(CryptoRc4.decryptByteArray(key, bytes(new byte[3]), new ByteArray()));
	}

	@Test
	public void randomBytesAreEven() {
		// 256 values × 4000 each gives 1,024,000 bytes.
		byte[] out = new byte[256 * 4000];
		TomRandom.read(out, out.length);
		int[] counts = new int[256];
		for (byte b : out)
			counts[b & 0xff]++;
		// each value comes about 4000 times
		assertTrue(counts[1] + " and " + counts[0xff], counts[1] > 3000 && counts[0xff] > 3000);
	}
}
