package be.LORVAFEN.typeimplementations;

/**
 * A BinaryBooleanOperatorImplementation is an operator implementation
 * which takes boolean values as parameters and is between those parameters.
 * An example is the AND operator. Operators implementing this interface allow 
 * that a negated version of the binary boolean operator applied in between 
 * two operands, is returned.
 */
public interface BinaryBooleanOperatorImplementation 
{
	/**
	 * Returns the negated version of the binary boolean operator applied
	 * on the given operands.
	 * @param arg1 a textual expression
	 * @param arg2 a textual expression
	 * @return textual expression that is the negation of the binary 
	 * boolean operator applied to the given operands
	 */
	public String getNegated(String arg1, String arg2);
}
