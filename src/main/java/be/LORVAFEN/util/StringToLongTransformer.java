package be.LORVAFEN.util;

/**
 * Transformer from a string to a Long.
 */
public final class StringToLongTransformer extends Transformer {
	/**
	 * Transform a string value (which must be a number) into a Long object
	 * 
	 * @param t
	 *            The String to transform.
	 * @return A new Long object.
	 */
	public Long transform(final String t) {
		// Decode reads 0x or # as hex and a leading 0 as octal, so "010" gives 8.
		return Long.decode(t);
	}

	@Override
	public Object transform(final Object o) {
		return transform((String) o);
	}
}
