package be.LORVAFEN.util;

/**
 * A reusable exception for failed searches.
 */

public class NotFoundException extends Exception
{

	private static final long serialVersionUID = 1150699159749429452L;

	/**
	 * @param message
	 */
	public NotFoundException( String message )
	{
		super( message );
	}

	/**
	 * @param message
	 * @param cause the failure that made the search fail
	 */
	public NotFoundException( String message, Throwable cause )
	{
		super( message, cause );
	}

	/**
	 * Used by MyResource, which leaves the message null.
	 */
	public NotFoundException()
	{
		super();
	}

}
