/*
 * Carries the duplicated object, whose toString becomes the message, so a null argument throws
 * NullPointerException.
 */
package be.LORVAFEN.util;

public class DuplicateException
extends Exception {
	private static final long serialVersionUID = 2439240438598376408L;
	private Object duplicate;
	
	public DuplicateException(Object _duplicate) {
		super(_duplicate.toString());
		duplicate = _duplicate;
	}
	
	public final Object getDuplicate() {
		return duplicate;
	}
}
