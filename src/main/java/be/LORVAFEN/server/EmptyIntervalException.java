/*
 * Checked exception raised when a parsed tuple literal contains an empty interval value.
 */
package be.LORVAFEN.server;

final class EmptyIntervalException extends Exception {

	private static final long serialVersionUID = 2813698386706435975L;
}
