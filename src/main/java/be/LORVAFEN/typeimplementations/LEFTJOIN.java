/*
 * Registers the LEFTJOIN relational operator with the operator generator, taking exactly three
 * arguments in order: two expressions, then a string.
 */
package be.LORVAFEN.typeimplementations;

/**
 * Operator node implementation for the <code>LEFTJOIN</code>
 * relational operator.
 */

// BEGIN OperatorGeneratorCharacteristics
@OperatorGeneratorCharacteristics(maximumArgumentCount = 3, minimumArgumentCount = 3, name = "LEFTJOIN", signature = {
        OperatorGeneratorArgumentType.EXPRESSION,
        OperatorGeneratorArgumentType.EXPRESSION,
        OperatorGeneratorArgumentType.STRING })
// END OperatorGeneratorCharacteristics
public abstract class LEFTJOIN extends RelationalOperator {

    // Final and unconditional, so no subclass can supply an implementation, and every call throws
    // UnsupportedOperationException whatever the arguments.
    @Override
    public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        throw new UnsupportedOperationException();
    }

}
