/*
 * Checked; caught when building an interval type and rethrown as NotFoundException.
 */
package be.LORVAFEN.typeimplementations;

public final class TypeIsNotOrderedException
		extends
		Exception {
	private static final long serialVersionUID = -8559707387542098632L;
}
