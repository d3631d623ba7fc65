package be.fenlanix;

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
	 * Used by MyResource, which leaves the message null.
	 */
	public NotFoundException()
	{
		super();
	}

}
