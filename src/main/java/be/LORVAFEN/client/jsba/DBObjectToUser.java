package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of USER, one per attribute: getUser&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToUser extends DBObject {

	/**
	 * Relvar USER becomes "User" in the interface name; this getter gives USERID.
	 */
	String getUserUserid();
}
