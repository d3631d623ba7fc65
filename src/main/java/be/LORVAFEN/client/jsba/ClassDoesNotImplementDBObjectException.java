package be.LORVAFEN.client.jsba;

/**
 * Thrown when objects are to be made of a class that does not implement {@link DBObject}. The
 * message is the class name.
 */
public class ClassDoesNotImplementDBObjectException extends Exception {
	private static final long serialVersionUID = -3107352870623716411L;

	public ClassDoesNotImplementDBObjectException(Class clazz) {
		// A null class fails here with NullPointerException, since getName is called on it.
		super(clazz.getName());
	}
}
