/*
 * Signs byte arrays for the server with a private key chosen by the signature algorithm's name.
 * Each sign call loads the key afresh. It first reads a JKS keystore file in the server home
 * directory and, only if that file cannot be opened, falls back to a keystore obtained from
 * MyKeyStore for ServerEngine. Keystore, algorithm, certificate, I/O and key-recovery failures are
 * rethrown as NotFoundException.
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
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

final class KeyStoreSigner2 implements Signer {
	private static Signer instance = new KeyStoreSigner2();

	static Signer getInstance() {
		return instance;
	}

	private KeyStoreSigner2() {
	}

	/**
	 * Loads the server's private key for the given algorithm, from the keystore file
	 * if present, else from the built-in keystore.
	 */
	private PrivateKey loadPrivateKey(String string) throws be.fenlanix.NotFoundException {
    	try {
	    	KeyStore ks = KeyStore.getInstance("JKS");
	    	// The file name is the home directory, the platform separator, then the fully
	    	// qualified ServerEngine class name with a ".keystore" suffix.
	    	File dir = new File(ServerEngine.homeDirectory + File.separatorChar + ServerEngine.class.getName() + ".keystore");
	    	try (FileInputStream in = new FileInputStream(dir)) {
	    		// The store password is ServerEngine's simple class name; try-with-resources
	    		// closes the stream whether or not load succeeds.
	    		ks.load(in, ServerEngine.class.getSimpleName().toCharArray());
	    	}
	    	// The alias is "SERVERENGINE" followed by the algorithm name, so "SHA256withRSA"
	    	// becomes "SERVERENGINESHA256withRSA"; the key password equals the store password.
	    	return (PrivateKey)ks.getKey("SERVERENGINE" + string, ServerEngine.class.getSimpleName().toCharArray());
	    } catch (FileNotFoundException fnfx) {
	    	// Reached only when FileInputStream throws FileNotFoundException; the same alias and
	    	// password are then read from the keystore MyKeyStore supplies.
	    	try {
				KeyStore ks = MyKeyStore.getKeyStore(ServerEngine.class);
				return (PrivateKey)ks.getKey("SERVERENGINE" + string, ServerEngine.class.getSimpleName().toCharArray());
			} catch (UnrecoverableKeyException urkx) {
				// The message is the exception's class name followed directly by its message with
				// no separator; a null message adds nothing.
				throw new be.fenlanix.NotFoundException(urkx.getClass().getName() + ((urkx.getMessage() != null) ? urkx.getMessage() : ""));
			} catch (KeyStoreException ksx) {
				throw new be.fenlanix.NotFoundException(ksx.getClass().getName() + ((ksx.getMessage() != null) ? ksx.getMessage() : ""));
			} catch (NoSuchAlgorithmException nsax) {
				throw new be.fenlanix.NotFoundException(nsax.getClass().getName() + ((nsax.getMessage() != null) ? nsax.getMessage() : ""));
			} catch (CertificateException cx) {
				throw new be.fenlanix.NotFoundException(cx.getClass().getName() + ((cx.getMessage() != null) ? cx.getMessage() : ""));
			} catch (IOException iox) {
				throw new be.fenlanix.NotFoundException(iox.getClass().getName() + ((iox.getMessage() != null) ? iox.getMessage() : ""));
			}
	    } catch (KeyStoreException kse) {
	    	throw new be.fenlanix.NotFoundException(kse.getClass().getName() + ((kse.getMessage() != null) ? kse.getMessage() : ""));
	    } catch (NoSuchAlgorithmException nsx) {
	    	throw new be.fenlanix.NotFoundException(nsx.getClass().getName() + ((nsx.getMessage() != null) ? nsx.getMessage() : ""));
	    } catch (CertificateException cex) {
	    	throw new be.fenlanix.NotFoundException(cex.getClass().getName() + ((cex.getMessage() != null) ? cex.getMessage() : ""));
	    } catch (IOException iox) {
	    	throw new be.fenlanix.NotFoundException(iox.getClass().getName() + ((iox.getMessage() != null) ? iox.getMessage() : ""));
	    } catch (UnrecoverableKeyException urx) {
	    	throw new be.fenlanix.NotFoundException(urx.getClass().getName() + ((urx.getMessage() != null) ? urx.getMessage() : ""));
	    }
    }

	@Override
	public byte[] sign(Signature alg, byte[] body) throws be.fenlanix.NotFoundException, InvalidKeyException, SignatureException {
    	// The key is picked by this Signature's own algorithm name, the whole body is fed in one
    	// update, and sign() returns the bytes and resets the Signature.
    	alg.initSign(loadPrivateKey(alg.getAlgorithm()));
    	alg.update(body);
    	return alg.sign();
	}
}
