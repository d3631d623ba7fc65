/*
 * Validates the arguments of an INTERSECTUSING invocation and builds the implementation that runs
 * it. The two expression arguments must both be of type RELATION with equal headings. The third,
 * text argument is split into attribute names, and each name must be interval-typed in the left
 * heading. The heading and the names are then handed to
 * INTERSECTUSING_RELATION_RELATION.getInstance.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Operator generator for USING operator implementation
 *
 */
@OperatorGeneratorCharacteristics(
	name = "INTERSECTUSING", minimumArgumentCount = 3,maximumArgumentCount = 256,
	signature = {
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.STRING
	}
)
public abstract class INTERSECTUSING extends RelationalOperator implements UsingRelationalOperator {
	@Override
	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] oga) {
		TypeDeclaration leftArgTypeDecl = ((NonScalarOperatorGeneratorExpressionArgument) oga[0]).getTypeDeclaration();
		TypeDeclaration rightArgTypeDecl = ((NonScalarOperatorGeneratorExpressionArgument) oga[1]).getTypeDeclaration();
		Heading rightHeading = ((NonScalarTypeDeclaration) rightArgTypeDecl).getHeading();
		String rightTypeName = rightArgTypeDecl.getTypeNameIdentifier().getString();
		Heading leftHeading = ((NonScalarTypeDeclaration) leftArgTypeDecl).getHeading();
		String leftTypeName = leftArgTypeDecl.getTypeNameIdentifier().getString();
		// Failing any of the three conditions rejects the call, and the message carries both type
		// names and both headings.
		if (!leftTypeName.equals("RELATION") || !rightTypeName.equals("RELATION") || !leftHeading.equals(rightHeading)) {
			throw new IllegalArgumentException(
					MyMessageFormat.format(
							Messages.getString("XMINUS_RELATION_RELATION_STRING.InvalidRelationalArgumentTypes"),
							new String[] { leftTypeName, leftHeading.toString(), rightTypeName, rightHeading.toString() }
					)
			);
		}
		// Names are split on commas and kept in the order they were written.
		LinkedList usingAttributes = MyNameIdentifier.getNameIdentifiersInEntryOrder(((NonScalarOperatorGeneratorTextArgument) oga[2]).getText(), ',');
		if (!leftHeading.getAllIntervalTypedAttributeNameIdentifiers().containsAll(usingAttributes)) {
			Set nonIntervalAttrs = new HashSet(leftHeading.getAttributeNameIdentifiers());
			nonIntervalAttrs.removeAll(usingAttributes);
			// The headings are equal at this point, so the right heading's interval-typed names
			// are the same set as the left's.
			throw new IllegalArgumentException(
				MyMessageFormat.format(
					Messages.getString("XMINUS_RELATION_RELATION_STRING.NonIntervalTypedAttributeInUsingSpec"),
					new String[] { usingAttributes.toString(), rightHeading.getAllIntervalTypedAttributeNameIdentifiers().toString() }
				)
			);
		}
		// An empty name list yields a plain INTERSECT implementation instead.
		return INTERSECTUSING_RELATION_RELATION.getInstance(leftHeading, usingAttributes);
	}
}
