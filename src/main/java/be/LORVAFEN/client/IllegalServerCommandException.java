package be.LORVAFEN.client;

import be.LORVAFEN.util.MyException;

/**
 * This exception is thrown when an illegal string is sent to the server. 
 */
public final class IllegalServerCommandException extends Exception {
	private static final long serialVersionUID = 1698624137888569240L;

	/**
	 * Create a new IllegalServerCommandException object.
	 * 
	 * @param e the original cause of the exception.
	 */
	public IllegalServerCommandException(Exception e) {
		// An empty message means the detail text holds only the cause's root cause texts.
		this("", e);
	}
	
	/**
	 * Create a new IllegalServerCommandException object.
	 * 
	 * @param s the detail message.
	 */
	public IllegalServerCommandException(String s) {
		super(s);
	}
	
	/**
	 * Create a new IllegalServerCommandException object.
	 * 
	 * @param message the detail message.
	 * @param e the original cause of the exception.
	 */
	public IllegalServerCommandException(String message, Exception e) {
		// The cause's root cause texts are folded into the message, separated by spaces rather
		// than line breaks; the cause is passed on only as this text.
		this(
			MyException.appendRootCauseTextsToMessage(
				message, e, MyException.LineBreakStyle.SPACES
			)
		);
	}
}
