package be.LORVAFEN.typeimplementations;

/**
 * This exception is thrown when an attempt at creating two attributes with the same name are made in the context of typed attributes
 */
public final class DuplicateAttributeException extends Exception
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3369052834574132899L;
	
	/**
	 * The message should name the duplicated attribute; it is the only detail carried.
	 */
	public DuplicateAttributeException(String message)
	{
		super(message);
	}

}
