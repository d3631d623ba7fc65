/*
 * Declares a checked exception type that adds nothing beyond its serialization id.
 */
package be.LORVAFEN.server;

final class ServerException2 extends Exception {

	private static final long serialVersionUID = 6553828995677385927L;

}
