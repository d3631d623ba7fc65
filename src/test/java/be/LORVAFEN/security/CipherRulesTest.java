package be.LORVAFEN.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

/**
 * The ciphers of the security package encrypt and decrypt with the keys they set themselves.
 */
class CipherRulesTest {

	@Test
	void jceCipherRoundTripsWithTheKeyItSets() throws Exception {
		JCECipher cipher = new JCECipher(Cipher.getInstance("AES"));
		cipher.setPrivateAndPublicKey(null);
		byte[] plain = "forty bytes of a message, three blocks..".getBytes("US-ASCII");
		assertArrayEquals(plain, cipher.decrypt(cipher.encrypt(plain)));
	}
}
