package be.LORVAFEN.security;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The <code>SPS</code> (LORVAFEN Signature) is a signature algorithm that can be used in <code>JCE</code> compatible
 * programs.
 * <p>
 * The implementation applies RSA keys to an <code>SPMD</code> digest.
 */
public class SpsSignatureImplementation extends SignatureSpi {
    /**
     * The private key used for signing.
     */
    private RSAPrivateKey privateKey;

    /**
     * The public key used for verifying.
     */
    private RSAPublicKey publicKey;

    /**
     * The <code>SPMD</code> digest.
    */
    private MessageDigest digest;

    /**
     * Implementation does not support parameters.
     * 
     * @param param
     *            the parameter
     * @return the value of the parameter
     * @see SignatureSpi#engineGetParameter(java.lang.String)
     */
    @Override
    protected Object engineGetParameter(final String param) {
        throw new InvalidParameterException();
    }

    /**
     * Creates or resets the message digest algorithm and stores the private key.
     * 
     * @param key
     *            the private key
     * @see SignatureSpi#engineInitSign(PrivateKey)
     */
    @Override
    protected void engineInitSign(final PrivateKey key) throws InvalidKeyException {
        // The digest is created on first use. Re-initialising reuses it and discards bytes added
        // before.
        try {
            if (this.digest == null) {
                this.digest = MessageDigest.getInstance("SPMD");
            } else {
                this.digest.reset();
            }
        } catch (NoSuchAlgorithmException e1) {
            // Reached only when no installed provider registers SPMD. The checked exception
            // becomes an unchecked one.
            throw new java.lang.RuntimeException();
        }

        // The digest has already been reset by the time a key of the wrong type is rejected.
        if (key instanceof RSAPrivateKey) {
            this.privateKey = (RSAPrivateKey) key;
        } else {
            throw new InvalidKeyException();
        }
    }

    /**
     * Creates or resets the message digest algorithm and stores the public key.
     * 
     * @param key
     *            the public key
     * @see #engineVerify(byte[])
     */
    @Override
    protected void engineInitVerify(final PublicKey key) throws InvalidKeyException {
        try {
            if (this.digest == null) {
                this.digest = MessageDigest.getInstance("SPMD");
            } else {
                this.digest.reset();
            }
        } catch (NoSuchAlgorithmException e1) {
            throw new java.lang.RuntimeException();
        }

        if (key instanceof RSAPublicKey) {
            this.publicKey = (RSAPublicKey) key;
        } else {
            throw new InvalidKeyException();
        }
    }

    /**
     * Implementation does not support parameters.
     * 
     * @param param
     *            the parameter
     * @param value
     *            the value
     * @see SignatureSpi#engineSetParameter(java.lang.String,java.lang.Object)
     */
    @Override
    protected void engineSetParameter(final String param, final Object value) {
        throw new InvalidParameterException();
    }

    /**
     * Creates the signature. It consists in computing <code>digest^(privateExponent) % modulus</code> where the
     * digest is the <code>MessageDigest</code>'s checksum.
     * <p>
     * The method throws a <code>NullPointerException</code> if no private key was given.
     * 
     * @return the signature
     * @see SignatureSpi#engineSign()
     */
    @Override
    protected byte[] engineSign() {
        // digest() also resets the digest, so the next signature starts from an empty message.
        byte[] digestValue = this.digest.digest();
        BigInteger number = new BigInteger(digestValue);

        // toByteArray gives a two's-complement encoding, possibly with a leading zero byte, which
        // engineVerify reads back through new BigInteger.
        return number.modPow(this.privateKey.getPrivateExponent(), this.privateKey.getModulus()).toByteArray();
    }

    /**
     * Updates the message digest with only one byte. This byte is included in the signature computation.
     * 
     * @param b
     *            the byte to add to the message
     * @see SignatureSpi#engineUpdate(byte)
     */
    @Override
    protected void engineUpdate(final byte b) {
        this.digest.update(b);
    }

    /**
     * Updates the message digest with some bytes. These bytes are included in the signature computation.
     * 
     * @param bytes
     *            the array of bytes to add to the message
     * @param off
     *            the first element of the array
     * @param len
     *            the number of bytes to add
     * @see SignatureSpi#engineUpdate(byte[],int,int)
     */
    @Override
    protected void engineUpdate(final byte[] bytes, final int off, final int len) {
        this.digest.update(bytes, off, len);
    }

    /**
     * Verifies the signature. It is verified by checking if
     * <code>signature^(publicExponent) % modulus == digest</code>.
     * <p>
     * If no public key or no signature was given, the method throws a <code>NullPointerException</code>.
     * 
     * @param signature
     *            the signature
     * @return <code>true</code> when the signature is valid, <code>false</code> otherwise
     * @see SignatureSpi#engineVerify(byte[])
     */
    @Override
    protected boolean engineVerify(final byte[] signature) {
        // Verification must be fed the same bytes in the same order as signing, since each byte's
        // effect depends on its position.
        byte[] digestValue = this.digest.digest();
        BigInteger digestNumber = new BigInteger(digestValue);

        // An empty signature array makes new BigInteger throw NumberFormatException.
        BigInteger number = new BigInteger(signature);

        number = number.modPow(this.publicKey.getPublicExponent(), this.publicKey.getModulus());
        // Equality is possible only when the digest is below the modulus, since modPow yields
        // values in 0..modulus-1.
        return number.equals(digestNumber);
    }
}
