package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * CONTAINSR(r1,r2): Returns TRUE if relation r1 contains all tuples of relation
 * r2. When the common heading has interval-typed attributes, the CONTAINSRUSING
 * implementation over all of them is used.
 */
@OperatorGeneratorCharacteristics(
	name="CONTAINSR",
	minimumArgumentCount=2,
	maximumArgumentCount=2,
	signature={
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.EXPRESSION
	}
)
final public class CONTAINSR extends ScalarOperatorGenerator {
	// Single shared generator. The private constructor keeps it the only instance.
	private final static CONTAINSR INSTANCE=new CONTAINSR();

	public final static CONTAINSR getInstance() {
		return INSTANCE;
	}

	// The superrelation heading decides the implementation. If it has interval-typed attributes,
	// all of them are compared as ranges through CONTAINSRUSING; otherwise plain tuple-set
	// containment is used.
	final public static OperatorImplementation_V0105 getInstance(Heading headingOfSuperrelation) {
		// using is specified only for attributes which are at least part of
		// the superrelation's attributes
		if (headingOfSuperrelation.hasIntervals()) {
			return CONTAINSRUSING.getInstance(headingOfSuperrelation,headingOfSuperrelation.getAllIntervalTypedAttributeNameIdentifiersList());
		} else {
			return getPlainInstance();
		}
	}

	// Returns a fresh implementation on every call.
	final public static CONTAINSR_RELATION_RELATION getPlainInstance() {
		return new CONTAINSR_RELATION_RELATION();
	}
	
	// CONTAINSR has to be a Singleton
	private CONTAINSR() {
	}

	@Override
	public OperatorImplementation_V0105 getOperatorImplementation(
			OperatorGeneratorArgument[] signature) throws be.LORVAFEN.util.NotFoundException {
		try {
			// Both arguments must be relation expressions. The heading used is the common
			// supertype heading of the two.
			return getInstance(RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[0]).getTypeDeclaration()).
					// the heading of the superrelation is the common super type
					getCommonSuperTypesHHeading(RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[1]).getTypeDeclaration())));
		} catch (TypeMismatchException | be.LORVAFEN.util.NotFoundException e) {
			// Type and lookup failures are rethrown as NotFoundException, carrying the operator
			// name and the original exception as cause.
			throw new be.LORVAFEN.util.NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[]{getInvocationName()}),e);
		}
	}

	@Override
	public OperatorImplementation_V0105 getOperatorImplementationNI(List signature) throws be.LORVAFEN.util.NotFoundException {
			// This lookup form is not supported and always throws.
			throw new be.LORVAFEN.util.NotFoundException();
	}
}
