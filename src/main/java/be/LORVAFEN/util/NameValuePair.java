package be.LORVAFEN.util;

/**
 * One parsed name(value) pair. The value is null when the name had no bracketed value.
 */
public class NameValuePair extends MyReadOnlyEntry<String, String> {

	private static final long serialVersionUID = 7520431697446203385L;

	public NameValuePair(String name, String value) {
		super(name, value);
	}

	/**
	 * The name is the entry key, so equality and hash code compare the name and the value.
	 */
	public String getName() {
		return getKey();
	}

	/**
	 * Prints the pair the way it is written: NAME(value), or just NAME without a value.
	 */
	@Override
	public String toString() {
		return getValue() == null ? getName() : getName() + '(' + getValue() + ')';
	}
}
