/*
 * Unchecked exception whose message is the localized text for its error number, formatted with the
 * given parameters and optionally followed by a description of a cause.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

/**
 * Runtime exception whose message is looked up by its error number.
 *
 */
class DbmsRuntimeException extends RuntimeException 
{
	
	private static final long serialVersionUID = 4937563664710540076L;

		DbmsRuntimeException(long errorNumber, Object[] errorParameters)
	{
		// The resource key is DBMSRuntimeException. followed by the number, so error 539 reads the
		// entry DBMSRuntimeException.539.
		super(MyMessageFormat.format(Messages.getString("DBMSRuntimeException." + Long.toString(errorNumber)), errorParameters));
		this.errorNumber = errorNumber;
	}

	DbmsRuntimeException(long errorNumber, Object[] errorParameters, Throwable cause)
	{
		super(MyMessageFormat.format(Messages.getString("DBMSRuntimeException." + Long.toString(errorNumber)), errorParameters)
			+ getCause(cause), cause);
		this.errorNumber = errorNumber;
	}

	/**
	 * This method is static because it runs inside the super call, before the instance exists. It
	 * picks CausedBy with the class name and message, or CausedByWithoutMessage when the message
	 * is null.
	 */
	private static String getCause(Throwable cause)
	{
		String message = cause.getMessage();
		String classname = cause.getClass().getName();
		if (message != null)
			return MyMessageFormat.format(Messages.getString("DBMSRuntimeException.CausedBy"), new String[] {classname, message});
		else
			return MyMessageFormat.format(Messages.getString("DBMSRuntimeException.CausedByWithoutMessage"), new String[] {classname});
	}
	
	long getErrorNumber()
	{
		return errorNumber;
	}
		
	private long errorNumber;

}
