package be.LORVAFEN.client;

import be.LORVAFEN.util.MyKeyStore;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Signer;

import java.io.IOException;
import java.security.InvalidKeyException;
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

import lombok.SneakyThrows;

/**
 * An instance of this class signs digests and decrypts secrets with the private keys
 * that the key store holds for the ClientSideTypeImplementationsManager.
 *
 * @invar ...
 *   | getInstance() != null
 */
public final class ClientSideTypeImplementationsManagerSigner implements Signer {
	
	/**
	 * @invar ...
	 *   | instance != null
	 */
	private static Signer instance = new ClientSideTypeImplementationsManagerSigner();
	
	/**
	 * @post ...
	 *   | result != null
	 */
	public static Signer getInstance() {
		return ClientSideTypeImplementationsManagerSigner.instance;
	}
	
	private ClientSideTypeImplementationsManagerSigner() {
		super();
	}
	
	/**
	 * Returns the private key for the given algorithm from the key store.
	 * 
	 * @throws NotFoundException
	 *         We couldn't find any.
	 */
	private static PrivateKey getPrivateKey(String algorithmString) throws NotFoundException {
		char[] password = ClientSideTypeImplementationsManagerProperties.getInstance().getProperty(
			ClientSideTypeImplementationsManagerProperties.KEYSTOREPASSWORD,
			ClientSideTypeImplementationsManager.class.getSimpleName()).toCharArray();
		try {
			return 
			(PrivateKey) MyKeyStore.getKeyStore(ClientSideTypeImplementationsManager.class,password).getKey("CLIENTSIDETYPEIMPLEMENTATIONSMANAGER"+algorithmString,password);
		} catch (KeyStoreException kse) {
			throw new NotFoundException(kse.getClass().getName()+((kse.getMessage()==null)?"":kse.getMessage()));
		} catch (NoSuchAlgorithmException nsae) {
			throw new NotFoundException(nsae.getClass().getName()+((nsae.getMessage()==null)?"":nsae.getMessage()));
		} catch (CertificateException ce) {
			throw new NotFoundException(ce.getClass().getName()+((ce.getMessage()==null)?"":ce.getMessage()));
		} catch (IOException ioe) {
			throw new NotFoundException(ioe.getClass().getName()+((ioe.getMessage()==null)?"":ioe.getMessage()));
		} catch (UnrecoverableKeyException uke) {
			throw new NotFoundException(uke.getClass().getName()+((uke.getMessage()==null)?"":uke.getMessage()));
		}
	}
	
	/**
	 * Decrypts a secret for the client.
	 *
	 * @throws NotFoundException
	 *         No private key was found.
	 */
	@Override
	public byte[] decryptSecret(
		Signature signatureAlgorithm,
		String cryptAlgorithms,
		byte[] cipherText) 
	throws
		NotFoundException,
		InvalidKeyException,
		NoSuchAlgorithmException,
		BadPaddingException,
		IllegalBlockSizeException,
		NoSuchPaddingException
	{
		
		// create a cipher:
		Cipher cipher = Cipher.getInstance(cryptAlgorithms);
		
		// get my key
		PrivateKey key = getPrivateKey(signatureAlgorithm.getAlgorithm());
		
		cipher.init(Cipher.DECRYPT_MODE,key);
		// return the secret:
		return cipher.doFinal(cipherText);
	}
	
	/**
	 * Sign a digest by signing it with the private key from the key store.
	 * 
	 * @post   ...
	 *   | result != null
	 * @throws java.security.SignatureException
	 *         | if some argument is invalid.
	 */
	@Override
	@SneakyThrows
	public byte[] sign(Signature signature, byte[] digest) {
		
		// get my key
		PrivateKey key = getPrivateKey(signature.getAlgorithm());

		// sign the digest:
		signature.initSign(key);
		signature.update(digest);
		return signature.sign();
	}
	
}
