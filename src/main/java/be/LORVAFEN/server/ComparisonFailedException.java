/*
 * Checked exception with no fields or constructors; it signals by type alone.
 */
package be.LORVAFEN.server;

final class ComparisonFailedException extends Exception {

	private static final long serialVersionUID = -8459472267374956253L;

}
