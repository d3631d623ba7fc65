package be.LORVAFEN.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Provides methods to sign a piece of text with a private key. The key
 * comes from the user's keystore.
 */
public class UserPrivateKeyProvider implements Signer {
	/**
	 * The user's keystore.
	 */
	private KeyStore keyStore;
	/**
	 * The name of the user, which is a prefix in the keystore to read the
	 * private key from, and the password of that key.
	 */
	private String keyStoreName;

	/**
	 * Initialize the class with the username.
	 * 
	 * @param keyStoreUser
	 *            The user who its keystore needs to be initialized.
	 * @throws NotFoundException
	 *             If we cant load the keystore for the given user.
	 */
	public UserPrivateKeyProvider(String keyStoreUser) throws NotFoundException {
		keyStoreName = keyStoreUser;
		try {
			keyStore = MyKeyStore.getKeyStore(keyStoreUser);
		} catch (KeyStoreException e) {
			// Each failure becomes a NotFoundException whose message is the class name followed
			// directly by the detail, with no separator. The original cause is not kept.
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		} catch (NoSuchAlgorithmException e) {
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		} catch (CertificateException e) {
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		} catch (IOException e) {
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		}
	}

	/**
	 * Get a private key from the keystore, stored under the user name
	 * followed by the given extension.
	 * 
	 * @param keyExtension
	 *            The extension with which the private key is stored
	 * @return An Object, by definition a PrivateKey
	 * @throws NotFoundException
	 *             The private key wasn't found in the system for the given type
	 */
	private PrivateKey getPrivateKey(final String keyExtension)
			throws NotFoundException {
		PrivateKey privKey;
		try {
			// The alias is the user name followed by the extension, and the key password is the
			// user name itself. getKey returns null for an absent alias, and an entry that is not
			// a PrivateKey fails the cast.
			privKey = (PrivateKey) keyStore.getKey(keyStoreName + keyExtension,
					keyStoreName.toCharArray());
		} catch (KeyStoreException e) {
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		} catch (NoSuchAlgorithmException e) {
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		} catch (UnrecoverableKeyException e) {
			throw new NotFoundException(e.getClass().getName()
					+ ((e.getMessage() != null) ? e.getMessage() : ""));
		}
		return privKey;
	}

	/**
	 * Sign a piece of data with a private key
	 * 
	 * @param sig
	 *            Signature algorithm
	 * @param data
	 *            The data to sign
	 * @return The signed bytes
	 */
	@Override
	public byte[] sign(Signature sig, final byte[] data) {
		try {
			// The algorithm name doubles as the key extension, so each algorithm needs its own key
			// entry.
			sig.initSign(getPrivateKey(sig.getAlgorithm()));
			sig.update(data);
			return sig.sign();
		} catch (Throwable e) {
			// Checked exceptions such as NotFoundException escape unchanged, even though sign
			// declares none.
			throw rethrow(e);
		}
	}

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
	@Override
	public byte[] decryptSecret(Signature sig, final String keyType,
			final byte[] data) throws NotFoundException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		/**
		 * Decrypt
		 */
		Cipher c = Cipher.getInstance(keyType);
		// The key is chosen by sig's algorithm, not by keyType. keyType only picks the cipher
		// transformation, and an unknown one fails before any key lookup.
		c.init(Cipher.DECRYPT_MODE, getPrivateKey(sig.getAlgorithm()));
		return c.doFinal(data);
	}

	/**
	 * Rethrows the given throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown as is. The return type lets
		// callers write throw rethrow(e).
		throw (T) thrown;
	}
}
