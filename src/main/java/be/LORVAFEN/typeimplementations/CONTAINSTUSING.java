/*
 * Chooses the implementation for CONTAINSTUSING calls from a relation type, a tuple type and a
 * comma-separated list of attribute names. getOperatorImplementation takes the common supertype
 * heading of the relation and tuple and splits the text into names. It requires each name to be
 * interval-typed in the relation heading, then asks getInstance for the result. getInstance builds
 * a CONTAINSTUSING_RELATION_TUPLE, or uses the plain CONTAINST implementation for an empty list.
 * The generator is one shared instance.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * CONTAINSTUSING(r,t,u): returns TRUE if the tuple t occurs in the relation r.
 * The specified attributes u are used in stead of a plain comparison between
 * the attribute values.
 */
@OperatorGeneratorCharacteristics(
	name="CONTAINSTUSING",
	minimumArgumentCount=3,
	maximumArgumentCount=3,
	signature={
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.STRING
	}
)
final public class CONTAINSTUSING extends ScalarOperatorGenerator {
	private final static CONTAINSTUSING INSTANCE=new CONTAINSTUSING();

	public final static CONTAINSTUSING getInstance() {
		return INSTANCE;
	}

	// CONTAINST also calls this, passing every interval-typed attribute of its heading. A new
	// implementation object is built on each call that has names.
	public final static OperatorImplementation_V0105 getInstance(Heading headingOfSuperrelationArgument, LinkedList usingAttributeNamesArgument) {
		return (usingAttributeNamesArgument.size()>0)?new CONTAINSTUSING_RELATION_TUPLE(headingOfSuperrelationArgument,usingAttributeNamesArgument):CONTAINST.getPlainInstance();
	}

	// CONTAINSTUSING has to be a Singleton
	private CONTAINSTUSING() {
	}

	@Override
	final public String getInvocationName() {
		// This name appears in the error message built when the lookup fails.
		return "CONTAINSTUSING";
	}

	@Override
	final public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] signature) throws be.LORVAFEN.util.NotFoundException {
		try {
			Heading tupleHeading=RelationalOperator.getTupleHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[1]).getTypeDeclaration());

			Heading relationHeading=RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[0]).getTypeDeclaration());
			Heading headingOfSuperrelation=Heading.getCommonSuperTypesHHeading(relationHeading,tupleHeading);
			// Names are split on commas and kept in the order given.
			LinkedList usingAttributeNames=MyNameIdentifier.getNameIdentifiersInEntryOrder(((NonScalarOperatorGeneratorTextArgument)signature[2]).getText(),',');
			
			Set intervalTypedAttributeNames=relationHeading.getAllIntervalTypedAttributeNameIdentifiers();
			// An empty name list passes this check, since containsAll of an empty collection is
			// true, and then ends up at the plain implementation.
			if (!intervalTypedAttributeNames.containsAll(usingAttributeNames)) {
				Set nonIntervalTypedAttributeNames=new HashSet(relationHeading.getAttributeNameIdentifiers());
				nonIntervalTypedAttributeNames.removeAll(usingAttributeNames);
				// This IllegalArgumentException is not among the caught types, so it reaches the
				// caller unwrapped rather than as a NotFoundException.
				throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("XMINUS_RELATION_RELATION_STRING.NonIntervalTypedAttributeInUsingSpec"),new String[]{usingAttributeNames.toString(),tupleHeading.getAllIntervalTypedAttributeNameIdentifiers().toString()}));
			}

			return getInstance(headingOfSuperrelation,usingAttributeNames);
		} catch (TypeMismatchException | NotFoundException e) {
			throw new be.LORVAFEN.util.NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[]{getInvocationName()}),e);
		}
	}

	@Override
	public OperatorImplementation_V0105 getOperatorImplementationNI(List signature) throws be.LORVAFEN.util.NotFoundException {
		// The list-based lookup always throws NotFoundException.
		throw new be.LORVAFEN.util.NotFoundException();
	}
}
