package be.LORVAFEN.util;

/**
 * A name occurs more than once in a list of name(value) pairs.
 */
public class DuplicateNameException extends Exception {

	private static final long serialVersionUID = -2630358937211505784L;

	private String name;

	public DuplicateNameException(String name) {
		// The name is also the message, so getMessage returns it.
		super(name);
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
