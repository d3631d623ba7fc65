package be.LORVAFEN.util;

/**
 * Abstract class to do arbitrary transformations
 */
public abstract class Transformer {
	/**
	 * Transform something into something else.
	 * 
	 * @param value
	 *            The value to transform.
	 * @return A transformed object (class must be determined by subclass).
	 */
	public abstract Object transform(final Object value);
}
