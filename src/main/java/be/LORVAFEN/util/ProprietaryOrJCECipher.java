/*
 * Abstract cipher contract. It generates a key pair while given a callback object, exports or
 * imports published info as bytes, names its algorithm, and encrypts or decrypts byte arrays.
 */
package be.LORVAFEN.util;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class ProprietaryOrJCECipher {
	
	public abstract void generatePrivateAndPublicKey (ProprietaryOrJCECipherCallbackObject aBusyIndicator);
	
	public abstract byte[] getPublishInfo();
	
	public abstract void setPublishedInfo(byte[] aPublishedInfo); 
	
	public abstract String getAlgorithm();
	
	public abstract byte[] encrypt (byte[] aClearText);
	
	public abstract byte[] decrypt (byte[] aCipherText) throws InvalidKeyException, BadPaddingException,IllegalBlockSizeException;
	

}
