package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of JAVABACKEDTYPE, one per attribute: getJavabackedtype&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToJavabackedtype extends DBObject {

	/**
	 * The only attribute this interface gives for JAVABACKEDTYPE is TYPENAME.
	 */
	String getJavabackedtypeTypename();
}
