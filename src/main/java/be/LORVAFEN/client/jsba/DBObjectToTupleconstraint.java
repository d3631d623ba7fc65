package be.LORVAFEN.client.jsba;

/**
 * Getters giving the value texts of a tuple of TUPLECONSTRAINT, one per attribute: getTupleconstraint&lt;Attribute&gt;.
 * DmlSingleAssignmentCommand finds them through this interface's name.
 */
public interface DBObjectToTupleconstraint extends DBObject {

	/**
	 * The underscore is kept: the attribute name derived here is SP_EXPRESSION.
	 */
	String getTupleconstraintSp_expression();

	String getTupleconstraintErrorcode();

	String getTupleconstraintRelvarname();
}
