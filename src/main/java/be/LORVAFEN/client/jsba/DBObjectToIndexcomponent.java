package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of INDEXCOMPONENT, one per attribute: getIndexcomponent&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToIndexcomponent extends DBObject {

	/**
	 * After the prefix and upper-casing the attribute is SP_EXPRESSION; the underscore stays.
	 */
	String getIndexcomponentSp_expression();

	String getIndexcomponentIndexname();

	String getIndexcomponentOrdinal();

	String getIndexcomponentRelvarname();
}
