package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

/**
 * JOIN USING a list of interval-typed common attributes. The name-list argument adds one to both
 * the minimum and the maximum argument count of JOIN.
 */
@OperatorGeneratorCharacteristics(name = "JOINUSING", minimumArgumentCount = 3,
        maximumArgumentCount = 257,
        signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class JOINUSING extends RelationalOperator implements UsingRelationalOperator {

    // The USING names are parsed against the left heading and then checked against the right one.
    // Both checks must pass.
    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            Heading leftHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration());
            Heading rightHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[1]).getTypeDeclaration());
            // The using names must be interval typed in both headings.
            return JOINUSING_RELATION_RELATION.getInstance(leftHeading, rightHeading, RelationalOperator.requireIntervalTypedAttributes(rightHeading,
                    RelationalOperator.parseIntervalTypedAttributes(((NonScalarOperatorGeneratorTextArgument)args[2]).getText(), leftHeading)));
        }
        catch(AttributeNotIntervalTypedException e) {
            // Both kinds of failure give the same message, with the cause attached.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
        catch(TypeMismatchException e) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}), e);  //$NON-NLS-1$
        }
    }
}
