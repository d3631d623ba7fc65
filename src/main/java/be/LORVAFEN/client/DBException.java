/*
 * A checked exception for client failures that can carry a numeric error code taken from a server
 * error message. When the constructor used supplies no code, the code stays at -1.
 */
package be.LORVAFEN.client;

public class DBException

	extends Exception


{


	DBException(final Exception EXCEPTION)


	{


		super(EXCEPTION);


	}





	/**
	 * Takes both the text and the error number from the server error message wrapped in the given
	 * exception, then delegates to the (String, long) constructor.
	 */
	DBException(final ErrorMessageException EXCEPTION)


	{


		this(
				EXCEPTION.getServerErrorMessage().getOriginalExceptionMessage(),
				EXCEPTION.getServerErrorMessage().getErrorNumber());


	}





	DBException(
			final String ERRORMESSAGE)


	{


		super(ERRORMESSAGE);


	}





	DBException(
			final String ERRORMESSAGE,


			final long ERRORCODE)


	{


		super(ERRORMESSAGE);


		errorCode = ERRORCODE;


	}





	private static final long serialVersionUID = -2514060383420476028L;





	public long getErrorCode()


	{


		return(errorCode);


	}



	/**
	 * Remains -1 unless the (String, long) constructor ran, either directly or through the
	 * ErrorMessageException constructor.
	 */
	private long errorCode = -1;

}
