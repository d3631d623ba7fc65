/*
 * Checked exception without fields or constructors, meaningful only by its type.
 */
package be.LORVAFEN.server;

final class NoSuchTupleException extends Exception {

	private static final long serialVersionUID = -8153649278371066335L;

}
