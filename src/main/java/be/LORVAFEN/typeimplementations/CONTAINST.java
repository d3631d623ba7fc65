package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.NotFoundException;

import java.util.List;

/**
 * CONTAINST(r,t): returns TRUE if tuple t is a member of relation r.
 * When the common heading has interval-typed attributes, the CONTAINSTUSING
 * implementation over all of them is used.
 */
@OperatorGeneratorCharacteristics(
	name="CONTAINST",
	minimumArgumentCount=2,
	maximumArgumentCount=2,
	signature={
		OperatorGeneratorArgumentType.EXPRESSION,
		OperatorGeneratorArgumentType.EXPRESSION
	}
)
final public class CONTAINST extends ScalarOperatorGenerator {
	// Single shared generator. The private constructor keeps it the only instance.
	private final static CONTAINST INSTANCE=new CONTAINST();

	public final static CONTAINST getInstance() {
		return INSTANCE;
	}

	// If the common heading has interval-typed attributes, all of them are compared as ranges
	// through CONTAINSTUSING; otherwise a plain membership test is used.
	final public static OperatorImplementation_V0105 getInstance(Heading headingOfSuperrelation) {
		// using is specified only for attributes which are at least part of
		// the superrelation's attributes
		if (headingOfSuperrelation.hasIntervals()) {
			return CONTAINSTUSING.getInstance(headingOfSuperrelation,headingOfSuperrelation.getAllIntervalTypedAttributeNameIdentifiersList());
		} else {
			return getPlainInstance();
		}
	}

	// Returns a fresh implementation on every call.
	final public static CONTAINST_RELATION_TUPLE getPlainInstance() {
		return new CONTAINST_RELATION_TUPLE();
	}
	
	// CONTAINST has to be a Singleton
	private CONTAINST() {
	}

	// This fixed name appears in the error message below.
	@Override
	final public String getInvocationName() {
		return "CONTAINST";
	}

	@Override
	public OperatorImplementation_V0105 getOperatorImplementation(OperatorGeneratorArgument[] signature) throws NotFoundException {
		try {
			// The first argument is a relation and the second a tuple. The heading used is the
			// common supertype of the relation heading and the tuple heading.
			return getInstance(RelationalOperator.getRelationHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[0]).getTypeDeclaration()).
					// the heading of the superrelation is the common super type
					getCommonSuperTypesHHeading(RelationalOperator.getTupleHeading(((NonScalarOperatorGeneratorExpressionArgument)signature[1]).getTypeDeclaration())));
		} catch (TypeMismatchException | NotFoundException e) {
			// Type and lookup failures are rethrown as NotFoundException, with the original
			// exception as cause.
			throw new NotFoundException(MyMessageFormat.format(Messages.getString("RelationalOperator.Invalid"), new String[]{getInvocationName()}),e);
		}
	}

	@Override
	public OperatorImplementation_V0105 getOperatorImplementationNI(List signature) throws NotFoundException {
			// This lookup form is not supported and always throws.
			throw new NotFoundException();
	}
}
