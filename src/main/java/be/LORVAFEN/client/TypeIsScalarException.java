package be.LORVAFEN.client;

/**
 * Thrown when the heading of an attribute is asked for while the attribute has a scalar type, which
 * has no heading.
 */
public class TypeIsScalarException extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 5630542786402231180L;

	public TypeIsScalarException() {
		super();
	}
}
