package be.LORVAFEN.util;

/**
 * Checked exception carrying only a message, so callers must declare or catch it. It is the newer
 * name of NoOpeningBracketException (a name with no bracketed value), so callers catching either
 * one catch it.
 */
public class NoValueCorrespondingToNameException extends NoOpeningBracketException {

	private static final long serialVersionUID = -718487446564468768L;
	
	public NoValueCorrespondingToNameException (String aMessage) {
		super (aMessage);
	}

}
