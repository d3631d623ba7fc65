/*
 * Checked exception with no state beyond its serial version.
 */
package be.LORVAFEN.typeimplementations;

public final class TypeIsNotOrdinalException
		extends
		Exception {
	private static final long serialVersionUID = 2109523063399719156L;
}
