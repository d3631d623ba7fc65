package be.LORVAFEN.typeimplementations;

/**
 * This exception is thrown by the closure RA operator when an attribute is duplicated.
 *
 *
 */
public final class DuplicateClosureAttributeException extends RelationalAlgebraException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -6450437334177254863L;

	/**
	 * The message should name the duplicated attribute for the closure operator.
	 */
	public DuplicateClosureAttributeException(String message)
	{
		super(message);
	}

}
