/*
 * Registers SEMIMINUSUSING with exactly three arguments, two expressions and a string; asking it
 * for an operator implementation always throws UnsupportedOperationException.
 */
package be.LORVAFEN.typeimplementations;

@OperatorGeneratorCharacteristics(maximumArgumentCount=3,minimumArgumentCount=3,name="SEMIMINUSUSING",signature={OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class SEMIMINUSUSING extends RelationalOperator implements UsingRelationalOperator {

	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args) { throw new UnsupportedOperationException(); }

}
