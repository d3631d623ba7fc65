package be.LORVAFEN.util;

import java.math.BigInteger;

public final class MyBigInteger {

	/**
	 * The decimal digits of the number; null gives "null", as String.valueOf does.
	 */
	public static String toString (final BigInteger aBigInteger) {
		// The cast picks String.valueOf(Object); valueOf(char[]) would throw on null.
		return aBigInteger == null ? String.valueOf ((Object) null) : aBigInteger.toString (10);
	}

	private MyBigInteger() {}
}
