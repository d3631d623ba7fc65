/*
 * Evaluates PROJECT in two ways: computeProjection projects a relation already in hand, and
 * getOperatorImplementation turns a relation expression's type and a comma-separated name list
 * into a PROJECT_RELATION for later execution. Both paths pass the names to
 * PROJECT_RELATION.validateExpressionDetails, with the whole heading as the argument's only key,
 * before any tuples are handled.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * PROJECT(r, (a, ...)): the relation restricted to the named attributes.
 */
@MonoRelationOperator
@OperatorGeneratorCharacteristics(name = "PROJECT", minimumArgumentCount = 2, maximumArgumentCount = 2,
    signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class PROJECT extends RelationalOperator {

    /**
     * @throws EvaluationException if an attribute does not exist in the heading
     */
    public static Relation computeProjection(Relation r, NameIdentifier... a) throws EvaluationException {
        Heading heading = r.getHeading();
        try {
            // The result heading comes from validation; the tuples are projected separately.
            // Example: heading {A,B,C} projected on (A,B) does not contain the key {A,B,C}, so the
            // result key becomes {A,B}, and tuples equal on A and B collapse into one.
            return new Relation(PROJECT_RELATION.validateExpressionDetails(heading, new HashSet(Arrays.asList(a)), "", //$NON-NLS-1$
                    Arrays.asList(new KeyDef[] { new KeyDef(heading.getAttributeNameIdentifiers(), false) })).getHeading(),
                    new RelationBuffer(PROJECT_RELATION.projectTuples(r.getRelationBuffer().getTupleBufferSet(), a)));
        } catch (NonExistingAttributeException exception) {
            // An unknown attribute is wrapped so callers see a single evaluation error type.
            throw new EvaluationException(exception);
        }
    }

    // args[0] is the relation expression and args[1] a comma-separated list of attribute names.
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            Heading heading = getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration());
            // Example: the text "A,B,A" gives the set {A, B}, because repeated names are dropped.
            Set attributeNames = new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToSet(
                    MyString.getNamesInEntryOrderWithoutDuplicates(((NonScalarOperatorGeneratorTextArgument)args[1]).getText(), ','));
            return new PROJECT_RELATION(PROJECT_RELATION.validateExpressionDetails(heading, attributeNames, "", //$NON-NLS-1$
                    Arrays.asList(new KeyDef[] { new KeyDef(heading.getAttributeNameIdentifiers(), false) })).getHeading());
        }
        catch(NonExistingAttributeException e) {
            // The message carries only the operator's name; the cause keeps the missing attribute.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
        catch(TypeMismatchException e) {
            // A type mismatch gets the same message as an unknown attribute.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
    }
}
