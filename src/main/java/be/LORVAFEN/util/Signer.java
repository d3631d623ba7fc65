package be.LORVAFEN.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The interface to use the user's private key. It provides 2 methods: the
 * first is to sign a piece of data, the second is to decrypt a secret that
 * was encrypted with the matching public key.
 */
public interface Signer {
	/**
	 * Sign a piece of data with a private key
	 * 
	 * @param sig
	 *            Signature algorithm
	 * @param data
	 *            The data to sign
	 * @return The signed bytes
	 */
	byte[] sign(Signature sig, final byte[] data);

	/**
	 * Decrypt a piece of data with a private key
	 * 
	 * @param sig
	 *            Signature algorithm
	 * @param keyType
	 *            The cipher transformation to decrypt with
	 * @param data
	 *            The data to decrypt
	 * @return The decrypted bytes
	 */
	byte[] decryptSecret(Signature sig, final String keyType, final byte[] data)
			throws NotFoundException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException;
}
