package be.LORVAFEN.client.jsba;

/**
 * Thrown when no converter exists from the return type of a getter to the values of a type
 * implementation. The message names the Java type and the type implementation.
 */
public class JavaTypeToLorvaFenTypeConverterNotSupportedException extends Exception {
	private static final long serialVersionUID = 4187213650442083316L;

	/**
	 * The thrower sets the message format; the converters manager uses the return type name, a
	 * slash, then the implementation class name.
	 */
	public JavaTypeToLorvaFenTypeConverterNotSupportedException(String message) {
		super(message);
	}
}
