/*
 * Static helpers computing the difference of two relations, alongside the MINUS operator
 * declaration with exactly two expression arguments. Each public helper first validates both
 * headings through MINUS_RELATION_RELATION, takes the heading that validation returns, then builds
 * a new Relation around a buffer of tuple differences. The plain form passes no using attributes,
 * while the using form also hands interval maps to MINUSUSING_RELATION_RELATION. Validation
 * failures reach callers as EvaluationException.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Operator node implementation for the <code>MINUS</code>
 * relational operator.
 */

// BEGIN OperatorGeneratorCharacteristics
@OperatorGeneratorCharacteristics(maximumArgumentCount = 2, minimumArgumentCount = 2, name = "MINUS", signature = {
        OperatorGeneratorArgumentType.EXPRESSION,
        OperatorGeneratorArgumentType.EXPRESSION })
// END OperatorGeneratorCharacteristics
public abstract class MINUS extends RelationalOperator {

    // Validation receives empty strings and an empty using set; because Java evaluates constructor
    // arguments left to right, the headings are checked before any tuple is compared.
    public static Relation computePlainDifference(Relation relation1, Relation relation2) throws EvaluationException {
        try {
            return new Relation(MINUS_RELATION_RELATION
                    .validateExpressionDetails(relation1.getHeading(), relation2.getHeading(), "", "",
                            new LinkedHashSet<NameIdentifier>()).getHeading(), MINUS.plainDifferenceBuffer(relation1
                    .getRelationBuffer(), relation2.getRelationBuffer()));
        } catch (MinusHeadingsIncompatibleException | AttributeNotIntervalTypedException
                | NonExistingAttributeException exception) {
            // All three validation failures are wrapped in EvaluationException, the only checked
            // exception this method declares.
            throw new EvaluationException(exception);
        }
    }

    // Delegates the tuple-set difference to MINUS_RELATION_RELATION and wraps the returned set in
    // a new RelationBuffer.
    private static RelationBuffer plainDifferenceBuffer(RelationBuffer relationBuffer1, RelationBuffer relationBuffer2) {
        return new RelationBuffer(MINUS_RELATION_RELATION.computePlainDifference(relationBuffer1.getTupleBufferSet(),
                relationBuffer2.getTupleBufferSet()));
    }

    // The using set names the attributes for the range difference; the remaining attributes of
    // relation1's heading form the set passed on as non-using names.
    public static Relation computeUsingDifference(Relation relation1, Relation relation2,
            LinkedHashSet usingAttributeNameIdentifiers) throws EvaluationException {
        try {
            Heading heading = relation1.getHeading();
            // A list copy of the using set, the form passed to both IntervalMapsForHeading
            // lookups.
            LinkedList usingAttributeNameIdentifiers2 = new LinkedList<>(
                    usingAttributeNameIdentifiers);
            // Both interval maps and the non-using names come from relation1's heading alone,
            // after validation against relation2's heading has already run.
            return new Relation(MINUS_RELATION_RELATION
                    .validateExpressionDetails(heading, relation2.getHeading(), "", "", usingAttributeNameIdentifiers).getHeading(),
                    MINUS.usingDifferenceBuffer(relation1.getRelationBuffer(),
                    relation2.getRelationBuffer(), heading.subHeadingExcluding(usingAttributeNameIdentifiers, false)
                            .getAttributeNameIdentifiers(), IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, usingAttributeNameIdentifiers2),
                    IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, usingAttributeNameIdentifiers2)));
        } catch (MinusHeadingsIncompatibleException | AttributeNotIntervalTypedException
                | NonExistingAttributeException exception) {
            throw new EvaluationException(exception);
        }
    }

    private static RelationBuffer usingDifferenceBuffer(RelationBuffer relationBuffer1, RelationBuffer relationBuffer2,
            MyReadOnlySet nonUsingAttributeNameIdentifiers, MyReadOnlyLinkedHashMap attributeIntervalOperatorImplementationsMap, Map attributeIntervalTypeImplementationsMap) {
        return new RelationBuffer(MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(
                relationBuffer1.getTupleBufferSet(), relationBuffer2.getTupleBufferSet(),
                nonUsingAttributeNameIdentifiers, attributeIntervalOperatorImplementationsMap, attributeIntervalTypeImplementationsMap));
    }

    /**
     * Not supported; always throws.
     */
    @Override
    public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        throw new UnsupportedOperationException();
    }

}
