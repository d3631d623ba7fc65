/*
 * Runtime error carrying message code 454 and the offending int as its argument.
 */
package be.LORVAFEN.server;

final class InvalidIntegerException extends DbmsRuntimeException {
	private static final long serialVersionUID = 564171107191141519L;

	InvalidIntegerException(final int i) {
		super(454L, new Object[] {new Integer(i)});
	}
}
