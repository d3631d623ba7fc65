package be.LORVAFEN.typeimplementations;

/**
 * SUMMARIZEBY(r, (by attributes), (summaries)): the summaries computed per combination of the by attributes; the server rewrites it in terms of GROUP, EXTEND, PROJECT and UNGROUP.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "SUMMARIZEBY", minimumArgumentCount = 3, maximumArgumentCount = 3,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING, OperatorGeneratorArgumentType.STRING})
public abstract class SUMMARIZEBY extends RelationalOperator {

    /**
     * Not supported; SUMMARIZEBY is evaluated by the server's own operator.
     */
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        // Any request for an implementation fails. The annotation still supplies the name and the
        // exact count of three arguments.
        throw new UnsupportedOperationException();
    }
}
