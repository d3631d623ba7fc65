/*
 * Checked exception that declares no message or fields of its own.
 */
package be.LORVAFEN.server;

final class PageLockException extends Exception {

	private static final long serialVersionUID = -8153649278371066335L;
	
}
