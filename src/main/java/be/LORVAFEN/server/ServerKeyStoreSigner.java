package be.LORVAFEN.server;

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

/** A Signer that still uses the lame local keystore file.
 * It signs/does things with private keys directly in the server's JVM
 *
 */
final class ServerKeyStoreSigner implements Signer {

	///////////////////////////////////////////////////////////////////////////////
	//constructor
 static Signer getInstance() {
 	// There is one shared instance, which holds no state.
 	return instance;
 }
 private static Signer instance = new ServerKeyStoreSigner();
 private ServerKeyStoreSigner() {}
	///////////////////////////////////////////////////////////////////////////////

 /** Method getPrivateKey.
	* @return PrivateKey
	@throws  NotFoundException
	*/
 	private static PrivateKey getPrivateKey(String subAlias) throws NotFoundException {
 		try {
 			// The alias is "SERVERENGINE" followed by the sub-alias, and the store and key password
 			// is the KEYSTOREPASSWORD setting. An entry that is not a private key fails the cast
 			// with ClassCastException.
 			return (PrivateKey)MyKeyStore.getKeyStore(ServerEngine.class, ServerEngine.keyStorePassword.toCharArray()).
 			getKey("SERVERENGINE"+subAlias, ServerEngine.keyStorePassword.toCharArray());
 		} catch (KeyStoreException ks) {
 			// Each checked keystore failure becomes a NotFoundException whose text is the
 			// exception class name followed directly by its message, with no separator.
 			throw new NotFoundException(ks.getClass().getName()+(ks.getMessage() != null ? ks.getMessage() : ""));
 		} catch (NoSuchAlgorithmException e) {
 			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
 		} catch (CertificateException e) {
 			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
 		} catch (IOException e) {
 			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
 		} catch (UnrecoverableKeyException e) {
 			throw new NotFoundException(e.getClass().getName()+(e.getMessage() != null ? e.getMessage() : ""));
 		} 		
 	} // private static PrivateKey getPrivateKey(String subAlias) throws NotFoundException

 /** Method sign.
	@param signer
	@param dataToBeSigned
	@return byte[]
	@throws SignatureException
	@see be.LORVAFEN.util.Signer#sign(Signature, byte[])
	*/
 public byte[] sign(Signature signer, byte[] dataToBeSigned) {
 		// Although no checked exception is declared, callers can receive SignatureException,
 		// InvalidKeyException or NotFoundException, rethrown unchanged.
 		try {
				// The key is chosen by the signature algorithm name. For example, "SHA256withRSA"
				// reads alias "SERVERENGINESHA256withRSA", so every algorithm in use needs its own
				// key entry.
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
  * @see be.LORVAFEN.util.Signer#decryptSecret(Signature, String, byte[])
  */
 public byte[] decryptSecret(Signature signer, String transformation, byte[] encryptSecret) throws NotFoundException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
 	// The Signature argument only selects the key, by its algorithm name; the decryption itself
 	// uses the separate transformation.
 	Cipher decrypt = Cipher.getInstance(transformation);
 	decrypt.init(Cipher.DECRYPT_MODE, getPrivateKey(signer.getAlgorithm()));
 	return decrypt.doFinal(encryptSecret);
 }

 /**
  * At the call site T is inferred as RuntimeException, so the unchecked cast lets a checked
  * exception leave undeclared. The return type exists only so callers can write "throw"; nothing
  * is ever returned.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
 	throw (T) thrown;
 }
}
