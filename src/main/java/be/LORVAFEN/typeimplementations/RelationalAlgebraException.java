/*
 * Abstract checked base for relational algebra errors; each constructor passes its message, cause
 * or both straight to Exception.
 */
package be.LORVAFEN.typeimplementations;

public abstract class RelationalAlgebraException extends Exception {

	private static final long serialVersionUID = 4607437321452516151L;

	public RelationalAlgebraException() { super(); };
	public RelationalAlgebraException(Exception detail) { super(detail); }
	public RelationalAlgebraException(String message) { super(message); }
	public RelationalAlgebraException(String message, Exception detail) { super(message, detail); }
}
