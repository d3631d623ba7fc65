/*
 * Both string forms return the stored string unchanged, ignoring user data, so a null given to the
 * constructor comes back as null.
 */
package be.RENROVEX.PresentationLayer;

/**
 * Generic wrapper for a String
 */
public class GenericStringValue implements WaarValue {

	private String string;

	public GenericStringValue(String val) {
		string = val;
	}

	public String getString() {
		return string;
	}

	@Override
	public String toString() {
		return string;
	}

	@Override
	public String toWAARString(UserData userdata) {
		return string;
	}
}
