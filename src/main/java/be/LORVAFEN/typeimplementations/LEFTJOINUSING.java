/*
 * Registers the LEFTJOINUSING relational operator with the operator generator, taking exactly four
 * arguments: two expressions, then two strings; it is also marked as a using relational operator.
 */
package be.LORVAFEN.typeimplementations;

// BEGIN OperatorGeneratorCharacteristics
@OperatorGeneratorCharacteristics(maximumArgumentCount = 4, minimumArgumentCount = 4, name = "LEFTJOINUSING", signature = {
        OperatorGeneratorArgumentType.EXPRESSION,
        OperatorGeneratorArgumentType.EXPRESSION,
        OperatorGeneratorArgumentType.STRING,
        OperatorGeneratorArgumentType.STRING })
// END OperatorGeneratorCharacteristics
public abstract class LEFTJOINUSING extends RelationalOperator implements UsingRelationalOperator {

    // Final and unconditional: every call throws UnsupportedOperationException, whatever the
    // arguments.
    @Override
    public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        throw new UnsupportedOperationException();
    }

}
