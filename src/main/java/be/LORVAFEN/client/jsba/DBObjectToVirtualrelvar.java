package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of VIRTUALRELVAR, one per attribute: getVirtualrelvar&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToVirtualrelvar extends DBObject {

	String getVirtualrelvarRelvarname();

	/**
	 * Attribute name SP_EXPRESSION; upper-casing leaves the underscore in place.
	 */
	String getVirtualrelvarSp_expression();
}
