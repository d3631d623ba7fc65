/*
 * Abstract base for server errors carrying a numeric code and message arguments.
 */
package be.LORVAFEN.server;

abstract class AbstractServerException extends DbmsRuntimeException 
{

	private static final long serialVersionUID = -3686784726117474723L;

	AbstractServerException(long code, Object[] arguments) 
	{
		super(code, arguments);
	}
}
