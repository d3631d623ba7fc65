/*
 * Exception naming two closure operand types that do not fit together.
 */
package be.LORVAFEN.typeimplementations;

/**
 * Incompatible closure type Exception
 *
 */
public final class IncompatibleClosureTypesException extends RelationalAlgebraException {
	private static final long serialVersionUID = -7161096739164631650L;

	public IncompatibleClosureTypesException(String leftOpTypeName, String rightOpTypeName) {
		// The message joins both type names with a slash.
		super(leftOpTypeName + "/" + rightOpTypeName);
	}
}
