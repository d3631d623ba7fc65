package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TCLOSE(r, (left, right), ...): the transitive closure of a relation whose attributes are paired
 * as left and right.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "TCLOSE", minimumArgumentCount = 2, maximumArgumentCount = 2,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class TCLOSE extends RelationalOperator {

    /**
     * @param attributeMapping each left attribute (NameIdentifier) mapped on its right attribute
     * @throws EvaluationException if the pairing does not fit the heading
     */
    public static Relation computeTClose(Relation r, Map attributeMapping) throws EvaluationException {
        // The result keeps the heading of r.
        Heading heading = r.getHeading();
        try {
            // Validation must come first: it rejects pairings that do not cover the heading, and
            // it yields the right-to-left map the closure needs.
            Map rightAttributes = TCLOSE_RELATION.validateExpressionDetails(heading, attributeMapping, "").getClosureRightAttributes(); //$NON-NLS-1$
            return new Relation(heading, new RelationBuffer(TCLOSE_RELATION.computeTclose(r.getRelationBuffer().getTupleBufferSet(),
                    attributeMapping, rightAttributes)));
        } catch (DuplicateClosureAttributeException | ClosureAttributesOmittedException | NonExistingAttributeException
                | IncompatibleClosureTypesException exception) {
            // The four validation failures become one EvaluationException, with the cause kept.
            throw new EvaluationException(exception);
        }
    }

    /**
     * Not supported; TCLOSE is evaluated by the server's own operator.
     */
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        // Always throws.
        throw new UnsupportedOperationException();
    }
}
