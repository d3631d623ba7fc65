/*
 * Both string forms use Integer.toString, so neither user data nor locale affects the output; for
 * example, -7 prints as "-7".
 */
package be.RENROVEX.PresentationLayer;

/**
 * Generic wrapper for an integer
 */
public class GenericIntegerValue implements WaarValue {

	private int integer;

	public GenericIntegerValue(int i) {
		integer = i;
	}

	public int getInteger() {
		return integer;
	}
	
	@Override
	public String toString() {
		return Integer.toString(integer);
	}

	@Override
	public String toWAARString(UserData userData) {
		return Integer.toString(integer);
	}
}
