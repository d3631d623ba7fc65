package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.HashMap;

/** A Database constraint attached to an assignment
 */
final class AssignmentConstraint {
	
	private String message;
	private long errorCode;
	private CompiledExpression checkExpression;
	private HashMap bindings = new HashMap();
	private ConstraintCheckTime checkTime;
	private Heading heading;
	
	AssignmentConstraint(BaseExpression assignmentCheckExpression, String msg, long errorCode, Transaction evaluationContext, ConstraintCheckTime checkTime) {
		this.errorCode = errorCode;
		this.checkTime = checkTime;
		// When msg is null or empty, a default message is built from the error code and one
		// "name=§name§" entry per attribute of the check expression's heading, comma separated.
		// For example, attributes A and B give "...A=§A§,B=§B§". The § pairs are resolved by
		// Tuple.getPropositionText when a violation is reported.
		if (msg == null || msg.length() == 0) {//make up a generic message detailing the use of attributes
			StringBuilder b = new StringBuilder(Messages.getString("AssignmentConstraint.defaultConstraintMessage1")+errorCode+Messages.getString("AssignmentConstraint.defaultConstraintMessage2"));
			String separator = "";
			for (NameIdentifier name : (Iterable<NameIdentifier>) ((NonScalarTypeDeclaration)assignmentCheckExpression.getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers()) {
				b.append(separator).append(name.getString()).append('=').
				append('\u00a7').append(name.getString()).append('\u00a7');
				separator  =  ",";
			}
			this.message = b.toString();
		} else
			this.message = new String(msg);
		// Parameters are bound into bindings before compileValue is called, so compilation sees
		// the filled map.
		assignmentCheckExpression.bindParameters(bindings);			
		this.checkExpression = assignmentCheckExpression.compileValue(evaluationContext);
		this.heading = ((NonScalarTypeDeclaration)assignmentCheckExpression.getReturnTypeDeclaration()).getHeading();
	}

///////////////////////////////////////////////////////////////////////////////
//accessors & misc
	/** Check if this assignment constraint is violated in this session
	 * 
	 * @param cs
	 * @throws ErrorNumberException
	 */
	void check(ClientSession cs) throws ErrorNumberException {
		// The check expression yields the violating tuples, so an empty result means the
		// constraint holds.
		MyReadOnlyCollection result = ((TupleCollectionBuffer)checkExpression.evaluate(cs, null)).getTupleBufferCollection();
		if (result.size() > 0) {
			// Only the first violating tuple fills the message; the others are not reported.
			throw new ErrorNumberException(Tuple.getPropositionText(message, (TupleBuffer)result.iterator().next(), heading),errorCode);
		}
	} // void check(ClientSession cs)
	
	/** Method getErrorCode.
	 * @return long
	 */
	long getErrorCode() {
		return errorCode;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
	    return Long.toString(errorCode);
	} // String toString()
	
	/** Get the check time of this constraint
	* @return ConstraintCheckTime
	*/
	ConstraintCheckTime getCheckTime() {
		return checkTime;
	}
	
} // final class AssignmentConstraint
