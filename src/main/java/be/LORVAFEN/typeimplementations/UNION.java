/*
 * Unites two relations, either plainly or USING interval-typed attributes, and builds the UNION
 * operator from argument type declarations. Both compute methods first run
 * UNION_RELATION_RELATION.validateExpressionDetails on the two headings to get the result heading.
 * They then compute the tuple set and wrap heading and tuples in a new Relation. The USING variant
 * derives interval operator and type maps from that heading and packs the united tuples through
 * UNIONUSING_RELATION_RELATION. Validation failures surface as EvaluationException, and lookup
 * failures in getOperatorImplementation as NotFoundException naming the operator.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * UNION of relations with the same attributes. At least 2 and at most 256 arguments are
 * accepted; headings with interval-typed attributes are united USING all of them.
 */
@OperatorGeneratorCharacteristics(name = "UNION", minimumArgumentCount = 2,
        maximumArgumentCount = 256,
        signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
public abstract class UNION extends RelationalOperator {

    // Gives the implementation over heading h as UNION_RELATION_RELATION supplies it;
    // getOperatorImplementation passes the common super type heading here.
    public static AggregationOperatorImplementation getInstance(Heading h) {
        return UNION_RELATION_RELATION.getInstance(h);
    }

    /**
     * The tuples of both relations, under their common heading.
     */
    public static Relation computePlainUnion(Relation relation1, Relation relation2) throws EvaluationException {
        try {
            // The empty using set makes this the plain case; only the heading of the validation
            // result is kept, while the tuple sets of both buffers are united separately.
            return new Relation(UNION_RELATION_RELATION.validateExpressionDetails(relation1.getHeading(), relation2.getHeading(), "", "", //$NON-NLS-1$ //$NON-NLS-2$
                    new LinkedHashSet()).getHeading(), new RelationBuffer(UNION_RELATION_RELATION.computePlainUnion(
                    relation1.getRelationBuffer().getTupleBufferSet(), relation2.getRelationBuffer().getTupleBufferSet())));
        } catch (UnionHeadingsIncompatibleException | AttributeNotIntervalTypedException | NonExistingAttributeException exception) {
            // Checked validation errors are wrapped with the cause kept, so callers handle one
            // exception type.
            throw new EvaluationException(exception);
        }
    }

    /**
     * The points of both relations in the given interval-typed attributes, packed, under their
     * common heading.
     */
    public static Relation computeUsingUnion(Relation relation1, Relation relation2, LinkedHashSet usingAttributeNameIdentifiers) throws EvaluationException {
        try {
            // The same validation, now with the using set, checks the named attributes against
            // both headings before any tuple is touched.
            Heading heading = UNION_RELATION_RELATION.validateExpressionDetails(relation1.getHeading(), relation2.getHeading(), "", "", //$NON-NLS-1$ //$NON-NLS-2$
                    usingAttributeNameIdentifiers).getHeading();
            // The interval map helpers take a list; copying the LinkedHashSet keeps the caller's
            // order of the using attributes.
            LinkedList usingAttributes = new LinkedList(usingAttributeNameIdentifiers);
            // Tuples are grouped by the attributes outside the using set (the heading minus those
            // names), and each group is packed on the using attributes.
            return new Relation(heading, new RelationBuffer(UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(
                    relation1.getRelationBuffer().getTupleBufferSet(), relation2.getRelationBuffer().getTupleBufferSet(),
                    IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, usingAttributes),
                    IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, usingAttributes),
                    heading.subHeadingExcluding(usingAttributeNameIdentifiers, false).getAttributeNameIdentifiers())));
        } catch (UnionHeadingsIncompatibleException | AttributeNotIntervalTypedException | NonExistingAttributeException exception) {
            throw new EvaluationException(exception);
        }
    }

    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            // Each argument must be a non-scalar expression argument whose declared type yields a
            // relation heading.
            Heading leftHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration());
            Heading rightHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[1]).getTypeDeclaration());
            // The operator is built over the common supertype heading of both operands.
            return UNION.getInstance(leftHeading.getCommonSuperTypesHHeading(rightHeading));
        }
        catch(NotFoundException e) {
            // Both catch branches build the same message naming this operator and keep the cause.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
        catch(TypeMismatchException e) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
    }
}
