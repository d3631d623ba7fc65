/*
 * Carries the numeric error code of a violated constraint with its message; toString gives the
 * message alone, without the class name.
 */
package be.LORVAFEN.server;

final class ConstraintViolationException extends ServerException2 {

    private long errorCode;
	private static final long serialVersionUID = 2260408817881787791L;

	ConstraintViolationException (String aMessage, long error_code) {
		super(aMessage);
		errorCode = error_code;
	}
	
	long getErrorCode() {
	    return errorCode;
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
