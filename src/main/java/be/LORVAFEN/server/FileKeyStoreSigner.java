package be.LORVAFEN.server;

import be.LORVAFEN.util.MyKeyStore;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Signer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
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

/** A Signer class that uses a private keystore file.
 * The alias prefix of the keys is given to the constructor.
 * It signs/does things with private keys directly in the server's JVM
 *
 */
final class FileKeyStoreSigner implements Signer { 

	///////////////////////////////////////////////////////////////////////////////
	//constructor
	FileKeyStoreSigner(String keyStorePrefix) {
		// The prefix is joined to the signature algorithm name to form the alias in the keystore
		// file.
		this.aliasPrefix = keyStorePrefix;
	}
	private String aliasPrefix;
	///////////////////////////////////////////////////////////////////////////////

	/** Method getPrivateKey.
	 * @return PrivateKey
	 @throws  NotFoundException
	 */
	private PrivateKey getPrivateKey(String subAlias) throws NotFoundException {
		// NotFoundException is declared, and DbmsRuntimeException reaches callers unchecked.
		// The outer handlers cover failures of the
		// keystore file; the inner handler covers only a missing file.
		try {
			try {
				// The file is a JKS keystore at keyStoreDirectory/<ServerEngine's full class
				// name>.keystore. The store and the key share one password, the KEYSTOREPASSWORD
				// setting.
				KeyStore ks = KeyStore.getInstance("JKS");
				char[] pwdEntry = ServerEngine.keyStorePassword.toCharArray();
				// try-with-resources closes the stream even when load throws.
				try (FileInputStream fis = new FileInputStream(ServerEngine.dataDirectory+File.separatorChar+ServerEngine.class.getName()+".keystore")) {
					ks.load(fis, pwdEntry);
				}
				Key result = ks.getKey(aliasPrefix+subAlias, pwdEntry);
				// instanceof is false for null too, so a missing alias raises error 491 instead of
				// returning null.
				if (!(result instanceof PrivateKey)) {
					throw new DbmsRuntimeException(491, new String[] {aliasPrefix, subAlias});
				} // if not a private key
				return (PrivateKey)result;
			} catch (java.io.FileNotFoundException file) {
				try {
					// When the file does not exist, this falls back to MyKeyStore with the fixed
					// "SERVERENGINE" prefix, and aliasPrefix is ignored. Error 491 still reports
					// aliasPrefix, though.
					Key result = MyKeyStore.getKeyStore(ServerEngine.class, ServerEngine.keyStorePassword.toCharArray()).
					getKey("SERVERENGINE"+subAlias, ServerEngine.keyStorePassword.toCharArray());
					if (!(result instanceof PrivateKey)) {
						throw new DbmsRuntimeException(491, new String[] {aliasPrefix, subAlias});
					} // if not a private key
					return (PrivateKey)result;
				} catch (UnrecoverableKeyException e) {
					// Every fallback failure is logged as SEVERE before being turned into a
					// NotFoundException made of the class name followed directly by the message.
					ServerEngine.log(e, java.util.logging.Level.SEVERE);
					throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
				} catch (KeyStoreException e) {
					ServerEngine.log(e, java.util.logging.Level.SEVERE);
					throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
				} catch (NoSuchAlgorithmException e) {
					ServerEngine.log(e, java.util.logging.Level.SEVERE);
					throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
				} catch (CertificateException e) {
					ServerEngine.log(e, java.util.logging.Level.SEVERE);
					throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
				} catch (IOException e) {
					ServerEngine.log(e, java.util.logging.Level.SEVERE);
					throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
				} 
			} // try catch file
		} catch (KeyStoreException e) {
			// These handlers cover the file keystore, for example an IOException from load on a
			// wrong password. They log and convert the same way as the fallback handlers.
			ServerEngine.log(e, java.util.logging.Level.SEVERE);
			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
		} catch (NoSuchAlgorithmException e) {
			ServerEngine.log(e, java.util.logging.Level.SEVERE);
			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
		} catch (CertificateException e) {
			ServerEngine.log(e, java.util.logging.Level.SEVERE);
			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
		} catch (IOException e) {
			ServerEngine.log(e, java.util.logging.Level.SEVERE);
			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
		} catch (UnrecoverableKeyException e) {
			ServerEngine.log(e, java.util.logging.Level.SEVERE);
			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
		} 		
	} // private PrivateKey getPrivateKey(String subAlias)

	/** Method sign.
	 @param signer
	 @param dataToBeSigned
	 @return byte[]
	 @throws SignatureException
	 @see be.LORVAFEN.util.Signer#sign(Signature, byte[])
	 */
	public byte[] sign(Signature signer, byte[] dataToBeSigned) {
		try {
			// Any exception, including a checked one, is rethrown unchanged through
			// rethrowUnchecked.
			signer.initSign(getPrivateKey(signer.getAlgorithm()));
			signer.update(dataToBeSigned);
			return signer.sign();
		} catch (Exception e) {
			// the original exception is propagated unchanged
			throw rethrowUnchecked(e);
		}
	} // public byte[] sign(Signature signer, byte[] dataToBeSigned)

	/** Decode the secret that is encoded in encryptSecret.
	 * Return the decoded secret
	 * @param signer indicates which private key to use for the SECRET (decrypting challenge)
	 * @param transformation is the Cipher transformation to be used with the private key
	 * @param encryptSecret
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NotFoundException 
	 * @see be.LORVAFEN.util.Signer#decryptSecret(Signature, String, byte[])
	 */
	public byte[] decryptSecret(Signature signer, String transformation, byte[] encryptSecret) throws NotFoundException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The key is selected by the signer's algorithm name, exactly as in sign.
		Cipher decrypt = Cipher.getInstance(transformation);
		decrypt.init(Cipher.DECRYPT_MODE, getPrivateKey(signer.getAlgorithm()));
		return decrypt.doFinal(encryptSecret);
	}

	/**
	 * T is inferred as RuntimeException, which lets checked exceptions escape undeclared. Nothing
	 * is ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
