/*
 * Chooses the implementation for CONTAINSRUSING calls from the two relation argument types and the
 * text argument. getOperatorImplementation finds the common supertype heading of both relations
 * and parses the text into interval-typed attribute names against that heading. It then passes
 * both to getInstance, which builds a CONTAINSRUSING_RELATION_RELATION, or falls back to the plain
 * CONTAINSR implementation when the list is empty. The generator itself is one shared instance.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.LinkedList;
import java.util.List;

/**
 * CONTAINSRUSING(r1,r2,u): Returns TRUE if relation r1 contains relation r2, where the
 * interval-typed attributes named in u are compared as ranges.
 * When no using attributes are given, the plain CONTAINSR implementation is used.
 */
@OperatorGeneratorCharacteristics(
	name="CONTAINSRUSING",
	minimumArgumentCount=3,
	maximumArgumentCount=3,
	signature={
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.STRING
	}
)
final public class CONTAINSRUSING extends ScalarOperatorGenerator implements UsingRelationalOperator {
	
	private final static CONTAINSRUSING INSTANCE=new CONTAINSRUSING();

	public final static CONTAINSRUSING getInstance() {
		return INSTANCE;
	}

	// CONTAINSR also calls this, passing every interval-typed attribute of its heading. A fresh
	// implementation object is built on each call; nothing is cached.
	public final static OperatorImplementation_V0105 getInstance(Heading headingOfSuperrelationArgument, LinkedList usingAttributeNamesArgument) {
		// An empty using list means no range comparison is needed, so plain tuple-set containment
		// gives the answer.
		return (usingAttributeNamesArgument.size()>0)?new CONTAINSRUSING_RELATION_RELATION(headingOfSuperrelationArgument,usingAttributeNamesArgument):CONTAINSR.getPlainInstance();
	}

	// the CONTAINSRUSING operator has to be a singleton
	private CONTAINSRUSING() {
	}

	@Override
	public final OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] signature) throws be.LORVAFEN.util.NotFoundException {
		try {
        	// The common supertype heading lets both relations be compared under one heading, and
        	// the using names are then checked against it.
        	Heading headingOfSuperrelation=Heading.getCommonSuperTypesHHeading(
        			RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[0]).getTypeDeclaration()),
        			RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[1]).getTypeDeclaration())
        			);
			return getInstance(
					headingOfSuperrelation,
					RelationalOperator.parseIntervalTypedAttributes(((NonScalarOperatorGeneratorTextArgument)signature[2]).getText(),headingOfSuperrelation)
				);

		} catch (TypeMismatchException | be.LORVAFEN.util.NotFoundException | AttributeNotIntervalTypedException e) {
			// All three lookup failures are reported the same way, as a NotFoundException that
			// names this operator and keeps the cause.
			throw new be.LORVAFEN.util.NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[]{getInvocationName()}),e);
		}
	}

	@Override
	public OperatorImplementation_V0105 getOperatorImplementationNI(List signature) throws be.LORVAFEN.util.NotFoundException {
		// The list-based lookup is not offered: it throws NotFoundException on every call.
		throw new be.LORVAFEN.util.NotFoundException();
	}

}
