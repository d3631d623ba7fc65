package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of CONSTRAINTMESSAGETEXT, one per attribute: getConstraintmessagetext&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToConstraintmessagetext extends DBObject {

	/**
	 * The prefix is stripped once, so this getter gives attribute CONSTRAINTMESSAGETEXT.
	 */
	String getConstraintmessagetextConstraintmessagetext();

	String getConstraintmessagetextErrorcode();
}
