/*
 * Generator for XMINUS over two relation expressions: it merges both argument headings into their
 * common supertype heading and picks an implementation for that heading. Headings holding
 * interval-typed attributes are routed to XMINUSUSING over all of those attributes; other headings
 * get a plain XMINUS_RELATION_RELATION.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

@OperatorGeneratorCharacteristics(name = "XMINUS", minimumArgumentCount = 2,
        maximumArgumentCount = 256,
        signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION})
public abstract class XMINUS extends RelationalOperator {

    public static AggregationOperatorImplementation getInstance(Heading h) {
        // headings with interval typed attributes are handled by XMINUSUSING over all of them
        if(h.hasIntervals()==true) {
            // XMINUSUSING.getInstance itself returns the plain instance when the attribute list is
            // empty.
            return XMINUSUSING.getInstance(h, h.getAllIntervalTypedAttributeNameIdentifiersList());
        }
        else {
            return getPlainInstance(h);
        }
    }

    // Also the fallback XMINUSUSING uses when it receives no attribute names.
    public static XMINUS_RELATION_RELATION getPlainInstance(Heading h) {
        return new XMINUS_RELATION_RELATION(h);
    }

    public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            Heading leftHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration());
            Heading rightHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[1]).getTypeDeclaration());
            // Both argument headings must merge; a mismatch throws TypeMismatchException, caught
            // below.
            return XMINUS.getInstance(leftHeading.getCommonSuperTypesHHeading(rightHeading));
        }
        catch(NotFoundException nfe) {
            // Lookup and type-mismatch failures are rewrapped as NotFoundException naming this
            // operator, with the original exception kept as cause.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}),nfe);  //$NON-NLS-1$
        }
        catch(TypeMismatchException tme) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}),tme);  //$NON-NLS-1$
        }
    }
}
