/*
 * Checked exception type that adds no state beyond its serialization identifier.
 */
package be.LORVAFEN.server;

final class QueryException extends Exception {
	private static final long serialVersionUID = -4603658014377807184L;
}
