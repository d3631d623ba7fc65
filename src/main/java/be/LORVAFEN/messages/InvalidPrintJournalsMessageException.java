/*
 * Unchecked error for a malformed print journals message; its constructor is visible only inside
 * this package.
 */
package be.LORVAFEN.messages;

public class InvalidPrintJournalsMessageException extends InvalidMessageException {

	private static final long serialVersionUID = 2057280292034660240L;

	InvalidPrintJournalsMessageException(String message) {
		super(message);
	}
}
