/*
 * Implements Signer by loading a key store through MyKeyStore once, at construction. On each sign
 * call it then looks up the private key that matches the given Signature's algorithm. The checked
 * failures from loading the store and from the key lookup are rethrown as NotFoundException. A
 * provider exists only if its store loaded, so sign never runs against an unloaded store.
 */
package be.LORVAFEN.util;

import be.LORVAFEN.client.Signer;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * <p>
 * Signs using a private key which is fetched from the key store
 * that MyKeyStore provides for the given password. The key alias
 * is the password followed by the signature's algorithm name, and
 * the same password unlocks the key.
 * </p>
 * 
 *
 */
public class UserPrivateKeyProvider implements Signer {

	
	/**
	 * Filled once by the constructor and reused for every key lookup.
	 */
	private	KeyStore	keyStore;
	/**
	 * Kept after construction because getPrivateKey needs it on every lookup.
	 */
	private	String	   password;
	
	
	public UserPrivateKeyProvider(
					final String 	password
			)
			throws NotFoundException 
	{
		super();

		this.password			=	password;
		try {
			// Loading is delegated to MyKeyStore with the same password, and each checked failure
			// from it is turned into NotFoundException.
			this.keyStore		=	MyKeyStore.getKeyStore(password);
		} catch (KeyStoreException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		} catch (NoSuchAlgorithmException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		} catch (CertificateException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		} catch (IOException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		}
	}


	/**
	 * The hash argument is the Signature's algorithm name. For example, a password "p" and the
	 * algorithm "SHA256withRSA" give the alias "pSHA256withRSA". A non-private key stored under
	 * that alias makes the cast throw ClassCastException.
	 */
	private PrivateKey getPrivateKey(final String hash) 
			throws NotFoundException {
		
		try {
			return  (PrivateKey)this.keyStore.getKey(this.password+hash, 
				    												 this.password.toCharArray());
		} catch (KeyStoreException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		} catch (NoSuchAlgorithmException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		} catch (UnrecoverableKeyException e) {
			throw new NotFoundException(e.getClass().getName() + e.getMessage() != null ? e.getMessage() : "");
		}
		
	}


	@Override
	public byte[] sign(Signature signature, byte[] bytes)
			throws NotFoundException, InvalidKeyException, 
			SignatureException {
		
		// The key must be set by initSign before update; update on an uninitialised Signature
		// throws SignatureException. sign() returns the signature bytes and leaves the Signature
		// ready to sign again with the same key.
		signature.initSign(getPrivateKey(signature.getAlgorithm()));
		signature.update(bytes);
		return	signature.sign();		
	}
	
	
	
}
