package be.LORVAFEN.server;

/**
 * Error 454 with the given id as its argument.
 */
final class ServerErrorException extends DbmsRuntimeException
{
	private static final long serialVersionUID = 564171107191141519L;


	ServerErrorException (int id)
	{
		// The id is boxed so it can be passed as a message argument.
		super (454, new Object[] {new Integer (id)});
	}
}
