/*
 * Checked exception with only a no-argument constructor and no message.
 */
package be.LORVAFEN.server;

final class UnsupportedStateException extends Exception {

	private static final long serialVersionUID = 3603150987768198420L;

	UnsupportedStateException() {
	}

}
