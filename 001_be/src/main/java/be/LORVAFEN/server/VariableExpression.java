package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This relation expression refers to a predicate variable.
 *
 */
final class VariableExpression extends RelationOperator {

	/**
	 * The real variable that will be referred to by this class.
	 */
	private ComputedAttribute relation;

	/**
	 * The predicate variable that will be accessed by this class.
	 */
	private PredicateLookup variable;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param relation
	 *            the real variable that will be referred to by this class.
	 * @param variable
	 *            the predicate variable that will be accessed by this class.
	 */
	VariableExpression(ComputedAttribute relation, PredicateLookup variable) {
		super(relation.getName());
		this.relation = relation;
		this.variable = variable;
	}

	/** Nothing to do for this expression. */
	@Override
	void collectAttributes(Set attributeSet) {
	}

	/** Nothing to do for this expression. */
	@Override
	void resolveBindings(Map frame) {
	}

	/** Nothing to do for this expression. */
	@Override
	void collectTypeNames(Set tupleExpressions) {
	}

	/** This method computes the type of the expression. */
	@Override
	ServerHeading computeHeading() {
		return (ServerHeading) relation.getHeading();
	}

	/** This method computes a single argument containing all attributes of the variable. */
	@Override
	LinkedList computeAttributeList() {
		// All attribute names of the variable form one argument, tagged 1.
		return new LinkedList(Arrays
				.asList(new Argument[] { new Argument(1L, this.relation.getHeading().keySet()) }));
	}

	/** This method adds the name of the variable if the given variable is the one accessed by this expression. */
	@Override
	void collectDependencies(PredicateLookup v, Set frame) {
		// Unlike usesVariable, this does not require the variable to be referenced.
		if (v == this.variable) {
			frame.add(this.relation.getName());
		}
	}

	/** Nothing to do for this expression. */
	@Override
	void prepare(HashMap source, boolean extended) {
	}

	/** Nothing to do for this expression. */
	@Override
	void validate(HashMap frame) {
	}

	/** Nothing to do for this expression. */
	@Override
	void applyBindings(HashMap frame) {
	}

	/** This method returns the variable associated with this expression. */
	RelationDefinition getRelation() {
		return relation;
	}

	/** This expression has no attribute source; this method always fails. */
	@Override
	RelationAttribute findAttribute(String attribute) throws NotFoundException {
		throw new NotFoundException();
	}

	/** This method always fails for this expression. */
	@Override
	String getSchemaName() {
		// The exception leaves this method without being declared in a throws clause.
		throw sneakyThrow(new ViolationException(getExpressionText()));
	}

	/** This method always fails for this expression. */
	@Override
	String getSourceName() {
		throw sneakyThrow(new ViolationException(getExpressionText()));
	}

	/** This method returns a fixed estimate of the cardinality. */
	@Override
	long getRowCount() {
		// The value 4 is a constant guess; it does not depend on the variable's content.
		return 4;
	}

	/**
	 * This method returns the variable accessed by this expression.
	 * 
	 * @return the variable accessed by this expression.
	 */
	final PredicateLookup getVariable() {
		return variable;
	}

	/** This method builds the selection for the relation. */
	@Override
	TupleVisitor buildSelection(Transaction ctx) {
		return new ExpressionTupleCondition(evaluate(ctx));
	}

	/**
	 * This method creates the operator.
	 * 
	 * @param unsupportedExpressions
	 *            a set containing all expressions that must be reevaluated.
	 * @param frame
	 *            the global attributes.
	 * @param headerOnly
	 *            a boolean flag which determines if only the header must be generated.
	 * @param ctx
	 *            the transaction under which the operator must run.
	 * @param factory
	 *            a factory object that can be used to generate temporary tables.
	 * @return the operator for this expression.
	 */
	@Override
	PhysicalOperator createPhysicalOperator(Set unsupportedExpressions, AttributeSet frame, boolean headerOnly,
			Transaction ctx, RelationFactory factory) {
		// The operator is always a projection of this expression, whatever headerOnly asks for.
		return new ProjectOperator(this, unsupportedExpressions, factory);
	}

	/** This method computes the name of the predicate used in this expression. */
	@Override
	String getPredicate() {
		return relation.getRelationName();
	}

	/** This method determines if the expression is dependent on the given predicate relation variable. */
	@Override
	boolean usesVariable(PredicateLookup v) {
		// A match on the variable alone is not enough; the relation must also be referenced.
		if (v == this.variable && this.relation.isReferenced()) {
			return true;
		} else {
			return false;
		}
	}

	/** This expression is never recursive. */
	@Override
	boolean isRecursive() {
		return false;
	}

	/** This expression is never empty. */
	@Override
	boolean isEmpty() {
		return false;
	}

	/** Nothing to do for this expression. */
	@Override
	void collectUnsupportedExpressions(Set unsupportedExpressions) {
	}

	/**
	 * This method throws the given exception without declaring it.
	 * 
	 * @param thrown
	 *            the exception that must be thrown.
	 * @return never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure removes the cast, and T is inferred as an unchecked type at call sites, so
		// a checked exception passes through without a throws clause. Declaring a return type lets
		// callers write "throw sneakyThrow(...)" so the compiler sees the path end.
		throw (T) thrown;
	}
}
