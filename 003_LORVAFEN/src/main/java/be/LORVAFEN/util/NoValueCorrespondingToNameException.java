package be.LORVAFEN.util;

/**
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
public class NoValueCorrespondingToNameException extends Exception {

	private static final long serialVersionUID = -718487446564468768L;
	
	public NoValueCorrespondingToNameException (String aMessage) {
		super (aMessage);
	}

}
