/*
 * Registers SEMIMINUS with exactly two expression arguments; asking it for an operator
 * implementation always throws UnsupportedOperationException.
 */
package be.LORVAFEN.typeimplementations;

@OperatorGeneratorCharacteristics(maximumArgumentCount=2,minimumArgumentCount=2,name="SEMIMINUS",signature={OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
public abstract class SEMIMINUS extends RelationalOperator {

	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) { throw new UnsupportedOperationException(); }

}
