/*
 * Checked exception with no message or cause, built only through its no-argument constructor.
 */
package be.LORVAFEN.server;

final class ServerException3 extends Exception {

	ServerException3() {
	}

	private static final long serialVersionUID = 4760862768633052175L;

}
