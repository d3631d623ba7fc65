package be.LORVAFEN.typeimplementations;

/**
 * TRANSFORM(r, (transformations)): the server rewrites it as a PROJECT over an EXTEND of its relational argument.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "TRANSFORM", minimumArgumentCount = 2, maximumArgumentCount = 2,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class TRANSFORM extends RelationalOperator {

    /**
     * Not supported; TRANSFORM is evaluated by the server's own operator.
     */
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        // Always throws.
        throw new UnsupportedOperationException();
    }
}
