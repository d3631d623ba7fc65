/*
 * Provides static natural-join helpers over Relation values and the generator hook that picks a
 * JOIN implementation from two argument headings. Both helpers first validate the headings,
 * wrapping interval, heading-compatibility and using-attribute exceptions in EvaluationException,
 * then take the result heading from the validation details and compute the tuples through
 * JOIN_RELATION_RELATION. computeJoin validates with an empty using set and joins plainly;
 * computeUsingJoin also passes on the partitioning keys and interval maps that validation derived.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Natural JOIN of relations on their common attributes. At least 2 and at most 256 arguments
 * are accepted; common interval-typed attributes are joined USING.
 */
@OperatorGeneratorCharacteristics(name = "JOIN", minimumArgumentCount = 2,
        maximumArgumentCount = 256,
        signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
public abstract class JOIN extends RelationalOperator {

    // Each heading gets a single KeyDef over all its attributes, and both predicate strings are
    // empty.
    private static JOINInvocationResultDetails validate(Relation relation1, Relation relation2, LinkedHashSet usingAttributes) throws EvaluationException {
        Heading heading1 = relation1.getHeading();
        Heading heading2 = relation2.getHeading();
        try {
            return JOIN_RELATION_RELATION.validateExpressionDetails(heading1, heading2, usingAttributes, "", "", //$NON-NLS-1$ //$NON-NLS-2$
                    Arrays.asList(new KeyDef[] { new KeyDef(heading1.getAttributeNameIdentifiers(), false) }),
                    Arrays.asList(new KeyDef[] { new KeyDef(heading2.getAttributeNameIdentifiers(), false) }));
        } catch (AttributeNotIntervalTypedException | IncompatibleJoinHeadingsException | JoinUsingAttributeNotCommonBetweenArgumentsException exception) {
            throw new EvaluationException(exception);
        }
    }

    /**
     * The natural join of both relations on their common attributes.
     */
    public static Relation computeJoin(Relation relation1, Relation relation2) throws EvaluationException {
        // Validation still runs for a plain join: it rejects incompatible headings and supplies
        // the result heading, the only part of the details used here.
        return new Relation(validate(relation1, relation2, new LinkedHashSet()).getHeading(),
                JOIN_RELATION_RELATION.computePlainJoin(relation1.getRelationBuffer(), relation2.getRelationBuffer()));
    }

    /**
     * The join of both relations on their common attributes, where the given interval-typed ones
     * match when their intervals overlap and give their intersection.
     */
    public static Relation computeUsingJoin(Relation relation1, Relation relation2, LinkedHashSet usingAttributes) throws EvaluationException {
        // The details carry the partitioning keys and the interval operator and type maps for the
        // using attributes, which the tuple computation needs.
        JOINInvocationResultDetails details = validate(relation1, relation2, usingAttributes);
        return new Relation(details.getHeading(), JOIN_RELATION_RELATION.computeUsingJoin(relation1.getRelationBuffer(),
                relation2.getRelationBuffer(), details.getPartitioningKeys(), details.getIntervalOperatorImplementationsMap(),
                details.getIntervalTypeImplementationsMap()));
    }

    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            // Only args[0] and args[1] are read; each must be a non-scalar expression argument
            // whose type declaration yields a relation heading.
            return JOIN_RELATION_RELATION.getInstance(
                    RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration()),
                    RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[1]).getTypeDeclaration()));
        }
        catch(TypeMismatchException e) {
            // A TypeMismatchException becomes a NotFoundException naming this operator, with the
            // original kept as cause.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
    }
}
