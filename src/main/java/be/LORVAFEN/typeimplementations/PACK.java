package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * PACK(r, (a, ...)): the relation with, per combination of the other attributes, the fewest
 * tuples whose intervals in the named interval-typed attributes cover the same points, merging
 * intervals that overlap or meet.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "PACK", minimumArgumentCount = 2, maximumArgumentCount = 2,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class PACK extends RelationalOperator {

    /**
     * @throws EvaluationException if an attribute does not exist in the heading or is not interval typed
     */
    public static Relation computePack(Relation r, NameIdentifier... n) throws EvaluationException {
        Heading heading = r.getHeading();
        // Duplicate names collapse while the given order is kept, and that order becomes the key
        // order of the interval operator maps built below.
        LinkedHashSet packAttributes = new LinkedHashSet(Arrays.asList(n));
        try {
            // The details this returns are not used here. The call only serves to reject names
            // that are not attributes of the heading or are not interval typed.
            PACK_RELATION_STRING.validateExpressionDetails(heading, packAttributes, "", //$NON-NLS-1$
                    Arrays.asList(new KeyDef[] { new KeyDef(heading.getAttributeNameIdentifiers(), false) }));
        } catch (AttributeNotIntervalTypedException | NonExistingAttributeException exception) {
            throw new EvaluationException(exception);
        }
        LinkedList packAttributeList = new LinkedList(packAttributes);
        // Partitioning is on every attribute not being packed, and the result keeps the input
        // heading unchanged.
        return new Relation(heading, PACK_RELATION_STRING.computePack(r.getRelationBuffer(),
                IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, packAttributeList),
                heading.subHeadingExcluding(packAttributes, false).getAttributeNameIdentifiers(),
                IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, packAttributeList)));
    }

    /**
     * Not supported; PACK is evaluated by the server's own operator.
     */
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] arguments) {
        throw new UnsupportedOperationException();
    }
}
