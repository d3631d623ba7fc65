/*
 * Unchecked wrapper whose message is the type name and whose cause is the failed instantiation.
 */
package be.LORVAFEN.typeimplementations;

public class TypeImplementationsManagerRunTimeException
		extends
		RuntimeException {	
	
	private final static long serialVersionUID = 8406261361937234817L;
	
	public TypeImplementationsManagerRunTimeException(String pTypeName, Exception pException) {
		super(pTypeName, pException);
	}

}
