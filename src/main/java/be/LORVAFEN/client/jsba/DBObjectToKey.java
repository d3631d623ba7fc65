package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of KEY, one per attribute: getKey&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToKey extends DBObject {

	/**
	 * The text is returned as is; the attribute read is ERRORCODE.
	 */
	String getKeyErrorcode();

	String getKeyRelvarname();
}
