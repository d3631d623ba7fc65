package be.LORVAFEN.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Common interface to use proprietary or JCE algorithms as they were public key algorithms.
 */
public abstract class ProprietaryOrJCECipher {

    /**
     * Decrypts a message.
     *
     * @param bytes
     *            the message
     * @return the decrypted message
     * @exception InvalidKeyException
     *                when the decrypting key is invalid or has invalid parameters
     * @exception BadPaddingException
     *                when the message's padding is not valid
     * @exception IllegalBlockSizeException
     *                when the message length is not valid
     */
    public abstract byte[] decrypt(byte[] bytes) throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException;

    /**
     * Encrypts a message.
     *
     * @param bytes
     *            the message
     * @return the encrypted message
     * @exception InvalidKeyException
     *                when the encrypting key is invalid or has invalid parameters
     * @exception BadPaddingException
     *                when the message's padding is not valid
     * @exception IllegalBlockSizeException
     *                when the message length is not valid
     */
    public abstract byte[] encrypt(byte[] bytes) throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException;

    /**
     * Returns the used algorithm.
     * 
     * @return the name of the algorithm
     */
    public abstract String getAlgorithm();

    /**
     * Sets the private key and publishes the public key.
     * 
     * @param keys
     *            the keys
     */
    public abstract void setPrivateAndPublicKey(ProprietaryOrJCECipherCallbackObject keys);

    /**
     * Reads the public key from a stream.
     * 
     * @param in
     *            the inputStream
     * @exception IOException
     *                when an IO error occurs
     */
    public abstract void getPublishedKey(DataInputStream in) throws IOException;

    /**
     * Writes the public key to a stream.
     * 
     * @param out
     *            the outputStream
     * @exception IOException
     *                when an IO error occurs
     */
    public abstract void publishKey(DataOutputStream out) throws IOException;

}
