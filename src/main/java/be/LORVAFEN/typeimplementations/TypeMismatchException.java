package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

/**
 * Exception for when a type does not match the wanted type.
 *
 */
public final class TypeMismatchException
		extends Exception {
	
	private static final long serialVersionUID = 3588207383110658360L;
	
	private NameIdentifier expected;
	
	private NameIdentifier gotten;
	
	/**
	 * Both names are required, because getString() is called on each to build the message. A null
	 * throws NullPointerException. The names stay available through the getters.
	 */
	public TypeMismatchException(NameIdentifier pExpectedName, NameIdentifier pGottenName) {
		super(MyMessageFormat.format(
		        Messages.getString("TypeMismatchException.message"), //$NON-NLS-1$
				new String[] { pExpectedName.getString(), pGottenName.getString() }));
		this.expected = pExpectedName;
		this.gotten = pGottenName;
	}
	
	/**
	 * Returns the expected type name
	 */
	public final NameIdentifier getExpected() {
		return expected;
	}
	
	/**
	 * Returns the gotten type name
	 */
	public final NameIdentifier getGotten() {
		return gotten;
	}
	
}
