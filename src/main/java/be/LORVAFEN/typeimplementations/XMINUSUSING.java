/*
 * Generator for XMINUSUSING: it takes two relation expressions and a text list of attribute names,
 * merges the two headings into their common supertype heading, parses the names against that
 * merged heading, and builds the implementation. With an empty name list it yields the plain
 * XMINUS implementation instead of an interval-aware one.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;

@OperatorGeneratorCharacteristics(name = "XMINUSUSING", minimumArgumentCount = 3, 
        maximumArgumentCount = 257,
        signature = {OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.EXPRESSION, OperatorGeneratorArgumentType.STRING})
public abstract class XMINUSUSING extends RelationalOperator implements UsingRelationalOperator {
    // n.size() of zero selects XMINUS.getPlainInstance, so XMINUSUSING without names behaves like
    // XMINUS on a heading without intervals.
    public static AggregationOperatorImplementation getInstance(Heading h, LinkedList n) {
        return n.size() > 0 ? (AggregationOperatorImplementation)new XMINUSUSING_RELATION_RELATION(h, n) : XMINUS.getPlainInstance(h);
    }

    // Narrows the return type to AggregationOperatorImplementation; args[0] and args[1] must be
    // expression arguments and args[2] a text argument, per the declared signature.
    public final AggregationOperatorImplementation getOperatorImplementation(OperatorGeneratorArgument[] args)
    throws NotFoundException {
        try {
            Heading leftHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[0]).getTypeDeclaration());
            Heading rightHeading = RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)args[1]).getTypeDeclaration());
            Heading targetHeading = leftHeading.getCommonSuperTypesHHeading(rightHeading);
            // Names are checked against the merged heading, not against either input heading
            // alone.
            LinkedList intervalTypedLinkedList = RelationalOperator.parseIntervalTypedAttributes(((NonScalarOperatorGeneratorTextArgument)args[2]).getText(), targetHeading);
            return XMINUSUSING.getInstance(targetHeading, intervalTypedLinkedList);
        }
        catch(NotFoundException nfe) {
            // Each failure kind, whether lookup, interval typing or type mismatch, becomes a
            // NotFoundException naming this operator, keeping the original as cause.
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}),nfe);  //$NON-NLS-1$
        }
        catch(AttributeNotIntervalTypedException anite) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}),anite);  //$NON-NLS-1$
        }
        catch(TypeMismatchException tme) {
            throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[] {getName()}),tme);  //$NON-NLS-1$
        }
    }
}
