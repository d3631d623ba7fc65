/*
 * Signs data with a private key looked up per signature algorithm, first in a JKS keystore file in
 * the server home directory and, only when that file is missing, in a built-in keystore. sign asks
 * loadPrivateKey for the key on every call, so the keystore is read again each time. All checked
 * keystore failures are logged at SEVERE through ServerEngine.fail and rethrown as
 * NotFoundException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Signer;
import be.LORVAFEN.util.MyKeyStore;
import be.LORVAFEN.util.NotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.logging.Level;

/**
 * A class that can sign a piece of data starting from an (possibly userdefined) keystore or an inbuilt one
 */
final class KeyStoreSigner implements Signer
{
	/**
	 * Prepended to the algorithm name to form the alias in the user keystore, e.g. prefix P and
	 * algorithm SHA256withRSA give alias PSHA256withRSA.
	 */
	private String aliasPrefix;
	
	KeyStoreSigner(String aliasPrefix){
		this.aliasPrefix = aliasPrefix;
	}
	
	private PrivateKey loadPrivateKey(final String algorithm) throws NotFoundException{
		//Try user-defined keystore first
		try{
			KeyStore myKeyStore = KeyStore.getInstance("JKS");
			//the password is the simple name of ServerEngine
			char [] password = ServerEngine.class.getSimpleName().toCharArray();
			// The file name is the fully qualified ServerEngine class name plus .keystore; if it
			// cannot be opened, the FileNotFoundException branch switches to the built-in store.
			FileInputStream keyStoreStream = new FileInputStream(ServerEngine.homeDirectory + File.separatorChar + ServerEngine.class.getName() + ".keystore");
			try{
				myKeyStore.load(keyStoreStream, password);
			}finally{
				// Closing in finally releases the file even when load fails on a bad password or
				// format.
				keyStoreStream.close();
			}
			Key key = myKeyStore.getKey(aliasPrefix + algorithm, password);
			// KeyStore.getKey returns null for an unknown alias, which also fails this test, so a
			// missing key raises 491 just like a non-private key.
			if(!(key instanceof PrivateKey)){ //if found, but not a privateKey
				throw new DbmsRuntimeException(491L,new String[]{aliasPrefix,algorithm}); //throw 491L exception
			}else{
				return (PrivateKey)key;
			}
		} catch(FileNotFoundException ffn){  //Otherwise use default keystore
			try{
				// The built-in store uses the fixed alias prefix SERVERENGINE instead of
				// aliasPrefix.
				Key myKey = MyKeyStore.getKeyStore(ServerEngine.class).getKey("SERVERENGINE" + algorithm, ServerEngine.class.getSimpleName().toCharArray());
				if(!(myKey instanceof PrivateKey)){ //if found, but not a privateKey
					throw new DbmsRuntimeException(491L,new String[]{aliasPrefix,algorithm}); //throw 491L exception
				}else{
					return (PrivateKey)myKey;
				}
			}catch(UnrecoverableKeyException uke){
				ServerEngine.fail(uke,Level.SEVERE);
				// The message is the exception class name followed directly by its message, or by
				// nothing when the message is null.
				throw new NotFoundException(uke.getClass().getName() + (uke.getMessage()!=null?uke.getMessage():""));
			}catch(KeyStoreException kse){
				ServerEngine.fail(kse,Level.SEVERE);
				throw new NotFoundException(kse.getClass().getName() + (kse.getMessage()!=null?kse.getMessage():""));
			}catch(NoSuchAlgorithmException nsae){
				ServerEngine.fail(nsae,Level.SEVERE);
				throw new NotFoundException(nsae.getClass().getName() + (nsae.getMessage()!=null?nsae.getMessage():""));
			}catch(CertificateException ce){
				ServerEngine.fail(ce,Level.SEVERE);
				throw new NotFoundException(ce.getClass().getName() + (ce.getMessage()!=null?ce.getMessage():""));
			}catch(IOException ioe){
				ServerEngine.fail(ioe,Level.SEVERE);
				throw new NotFoundException(ioe.getClass().getName() + (ioe.getMessage()!=null?ioe.getMessage():""));
			}
		} catch(KeyStoreException kse){
			ServerEngine.fail(kse,Level.SEVERE);
			throw new NotFoundException(kse.getClass().getName() + (kse.getMessage()!=null?kse.getMessage():""));
		}catch(NoSuchAlgorithmException nsae){
			ServerEngine.fail(nsae,Level.SEVERE);
			throw new NotFoundException(nsae.getClass().getName() + (nsae.getMessage()!=null?nsae.getMessage():""));
		}catch(CertificateException ce){
			ServerEngine.fail(ce,Level.SEVERE);
			throw new NotFoundException(ce.getClass().getName() + (ce.getMessage()!=null?ce.getMessage():""));
		}catch(IOException ioe){
			ServerEngine.fail(ioe,Level.SEVERE);
			throw new NotFoundException(ioe.getClass().getName() + (ioe.getMessage()!=null?ioe.getMessage():""));
		}catch(UnrecoverableKeyException uke){
			ServerEngine.fail(uke,Level.SEVERE);
			throw new NotFoundException(uke.getClass().getName() + (uke.getMessage()!=null?uke.getMessage():""));
		}
	}
	
	@Override
	public byte[] sign(Signature signature, byte[] data) throws NotFoundException, InvalidKeyException, SignatureException{
		// The key algorithm is taken from the Signature itself, so the alias follows whatever
		// algorithm the caller chose.
		signature.initSign(loadPrivateKey(signature.getAlgorithm()));
		signature.update(data);
		return signature.sign();
	}
}
