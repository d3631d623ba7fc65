package be.LORVAFEN.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;

/**
 * Wrapper to use JCE algorithms that adheres to the "ProprietaryOrJCECipher" interface.
 * 
 * @see ProprietaryOrJCECipher
 */
public class JCECipher extends ProprietaryOrJCECipher {

    /**
     * The actual JCE cipher.
     */
    private Cipher cipher;

    /**
     * The key used for encryption.
     */
    private Key encryptKey;

    /**
     * The key used for decryption.
     */
    private Key decryptKey;

    /**
     * Initializes the <code>JCECipher</code>.
     * 
     * @param cipher
     *            the actual JCE cipher
     */
    public JCECipher(final Cipher cipher) {
        super();
        this.cipher = cipher;
    }

    /**
     * Decrypts a message.
     * 
     * @param bytes
     *            the message
     * @return the decrypted message
     * @throws InvalidKeyException
     *             when the decrypting key is invalid or has invalid parameters
     * @throws BadPaddingException
     *             when the message's padding is not valid
     * @throws IllegalBlockSizeException
     *             when the message length is not valid
     * @see ProprietaryOrJCECipher#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(final byte[] bytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        this.cipher.init(Cipher.DECRYPT_MODE, this.decryptKey);
        return this.cipher.doFinal(bytes);
    }

    /**
     * Encrypts a message.
     * 
     * @param bytes
     *            the message
     * @return the encrypted message
     * @throws InvalidKeyException
     *             when the encrypting key is invalid or has invalid parameters
     * @throws BadPaddingException
     *             when the message's padding is not valid
     * @throws IllegalBlockSizeException
     *             when the message length is not valid
     * @see ProprietaryOrJCECipher#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(final byte[] bytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        this.cipher.init(Cipher.ENCRYPT_MODE, this.encryptKey);
        return this.cipher.doFinal(bytes);
    }

    /**
     * Returns the used algorithm.
     * 
     * @return the name of the algorithm
     * @see ProprietaryOrJCECipher#getAlgorithm()
     */
    @Override
    public String getAlgorithm() {
        return this.cipher.getAlgorithm();
    }

    /**
     * Generates a random secret key for the cipher's algorithm. This is not a public key cipher, so the one key
     * serves for both encryption and decryption, and it is not published.
     * 
     * @param keys
     *            the keys (not used)
     * @see ProprietaryOrJCECipher#setPrivateAndPublicKey(ProprietaryOrJCECipherCallbackObject)
     */
    @Override
    public void setPrivateAndPublicKey(final ProprietaryOrJCECipherCallbackObject keys) {
        try {
            this.encryptKey = this.decryptKey = KeyGenerator.getInstance(this.cipher.getAlgorithm()).generateKey();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This implementation throws an exception because this is not a public key cipher.
     * 
     * @param in
     *            the inputStream
     * @throws UnsupportedOperationException
     *             when this operation is invoked
     * @see ProprietaryOrJCECipher#getPublishedKey(DataInputStream)
     */
    @Override
    public void getPublishedKey(final DataInputStream in) {
        throw new UnsupportedOperationException();
    }

    /**
     * This implementation throws an exception because this is not a public key cipher.
     * 
     * @param out
     *            the outputStream
     * @throws UnsupportedOperationException
     *             when this operation is invoked
     * @see ProprietaryOrJCECipher#publishKey(DataOutputStream)
     */
    @Override
    public void publishKey(final DataOutputStream out) {
        throw new UnsupportedOperationException();
    }

}
