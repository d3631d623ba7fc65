package be.LORVAFEN.client;

/**
 * Thrown when an update command is asked for an object whose state equals its pre-update state, so
 * there is nothing to update.
 */
public class NoUpdatesException extends Exception {
	/**
	 * Fixed, so serialized instances stay readable after this class is recompiled.
	 */
	private static final long serialVersionUID = 2473921905533270874L;

	public NoUpdatesException() {
		super();
	}

	public NoUpdatesException(String message) {
		super(message);
	}
}
