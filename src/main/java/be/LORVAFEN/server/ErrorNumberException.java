/*
 * Checked exception that pairs a finished message with a numeric error code; toString returns only
 * the message, without the class name.
 */
package be.LORVAFEN.server;

final class ErrorNumberException extends FormattedException {

	private static final long serialVersionUID = 2260408817881787791L;
	private long errorNumber;

	ErrorNumberException(String message, long errorNumber) {
		super(message);
		this.errorNumber = errorNumber;
	}
	long getErrorNumber() {
		return errorNumber;
	}
	public String toString() {
		return getMessage();
	}
	

}
