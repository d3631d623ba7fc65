package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of TYPEPROPERTIES, one per attribute: getTypeproperties&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToTypeproperties extends DBObject {

	/**
	 * Flags and sizes come back as text; the attribute read here is ISORDERED.
	 */
	String getTypepropertiesIsordered();

	String getTypepropertiesIsscalar();

	String getTypepropertiesMaximumsize();

	String getTypepropertiesMinimumsize();

	String getTypepropertiesTypename();
}
