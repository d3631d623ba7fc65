/*
 * Registers RESTRICT as a relational operator that takes an expression and a string. Asking it for
 * an operator implementation from generator arguments always throws.
 */
package be.LORVAFEN.typeimplementations;

@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "RESTRICT", signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING}, minimumArgumentCount = 2, maximumArgumentCount = 2)
public abstract class RESTRICT extends RelationalOperator {
    @Override
    public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        throw new UnsupportedOperationException();
    }
}
