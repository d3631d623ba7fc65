/*
 * Server error built from an error code that is handed to FormattedException.
 */
package be.LORVAFEN.server;

final class ServerException extends FormattedException {
	private static final long serialVersionUID = 3025573854122339191L;

	ServerException(String errorCode) {
		super(errorCode);
	}
}
