package be.LORVAFEN.server;

import java.math.BigInteger;

/**
 * Holds an exponent and modulus pair; the same class serves for either half of a key pair,
 * depending on which exponent it is given.
 */
final class RsaKey
{
	private BigInteger modulus;			//The RSA modulus.
	private BigInteger exponent;			//The exponent.
	
	
	/**
	 * Creates a new RSA key based on the given exponent and modulus.
	 * @param exponent The exponent.
	 * @param modulus The modulus.
	 */
	RsaKey (BigInteger exponent, BigInteger modulus)
	{
		this.exponent = exponent;
		this.modulus = modulus;
	}
	
	
	/**
	 * Raises the given big integer to this key's exponent, modulo this key's modulus.
	 */
	BigInteger encrypt (BigInteger number)
	{
		// BigInteger.modPow throws ArithmeticException when the modulus is zero or negative, so a
		// key built with such a modulus fails on every call.
		return number.modPow (exponent, modulus);
	}
	
	
	/**
	 * Returns the RSA modulus.
	 */
	BigInteger getModulus()
	{
		return modulus;
	}
	
	
	/**
	 * Returns the exponent.
	 */
	BigInteger getExponent()
	{
		return exponent;
	}
}
