/*
 * Builds the UNIONUSING operator from two relation operands and a text argument listing
 * interval-typed attribute names. The common super type heading of both operand headings serves as
 * the result heading. It is also the context in which the names are parsed into a list. Heading
 * and list then go to UNIONUSING_RELATION_RELATION.getInstance. A failure to find a heading, a
 * name that is not interval typed, and a type mismatch all become a NotFoundException naming the
 * operator.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;

/**
 * UNION USING a list of interval-typed attributes. The name-list argument adds one to both the
 * minimum and the maximum argument count of UNION.
 */
@OperatorGeneratorCharacteristics(name = "UNIONUSING", minimumArgumentCount = 3,
        maximumArgumentCount = 257,
        signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class UNIONUSING extends RelationalOperator implements UsingRelationalOperator {

    /**
     * An empty name list gives the plain UNION operator.
     */
    public static AggregationOperatorImplementation getInstance(Heading h, LinkedList n) {
        // An empty name list yields plain UNION over h instead of an error.
        return UNIONUSING_RELATION_RELATION.getInstance(h, n);
    }

    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            Heading leftHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration());
            Heading rightHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[1]).getTypeDeclaration());
            // Names are resolved against this heading because it is the one the operator produces.
            Heading targetHeading = leftHeading.getCommonSuperTypesHHeading(rightHeading);
            // Names are resolved against the common heading.
            return UNIONUSING.getInstance(targetHeading, RelationalOperator.parseIntervalTypedAttributes(((NonScalarOperatorGeneratorTextArgument)args[2]).getText(), targetHeading));
        }
        catch(NotFoundException e) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
        catch(AttributeNotIntervalTypedException e) {
            // A named attribute that is not interval typed is reported like any other invalid
            // invocation, with the cause kept.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
        catch(TypeMismatchException e) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
    }
}
