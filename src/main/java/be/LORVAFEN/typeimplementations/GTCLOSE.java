package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;

import java.util.Map;

/**
 * GTCLOSE, the generalised transitive closure: TCLOSE whose other attributes are computed along
 * the closure paths by aggregations.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "GTCLOSE", minimumArgumentCount = 2, maximumArgumentCount = 3,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING, OperatorGeneratorArgumentType.STRING})
public abstract class GTCLOSE extends RelationalOperator {

    /**
     * Without aggregations this is TCLOSE. Aggregations are expressions, which only the server
     * evaluates.
     * 
     * @param attributeMapping each left attribute (NameIdentifier) mapped on its right attribute
     * @throws UnsupportedOperationException when aggregations are given
     * @throws IllegalArgumentException when the pairing does not fit the heading
     */
    public static Relation computeGTClose(Relation r, Map attributeMapping, Map aggregations) {
        // A null map and an empty map both mean no aggregations. Either one falls through to plain
        // TCLOSE.
        if (aggregations != null && !aggregations.isEmpty())
            throw new UnsupportedOperationException(Messages.getString("Relation.GtcloseUnsupported")); //$NON-NLS-1$
        try {
            return TCLOSE.computeTClose(r, attributeMapping);
        } catch (EvaluationException e) {
            // The checked EvaluationException becomes an unchecked IllegalArgumentException with
            // the same message and the original as its cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Not supported; GTCLOSE is evaluated by the server's own operator.
     */
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        // This always throws, whatever arguments are given. No client-side implementation is ever
        // produced.
        throw new UnsupportedOperationException();
    }
}
