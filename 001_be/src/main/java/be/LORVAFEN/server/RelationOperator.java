package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

abstract class RelationOperator extends Expression3 {

	/**
	 * Kind code for relation operators.
	 */
	static final long KIND = 4;

	private LinkedList cachedAttributeList;

	private Heading2 cachedHeading;

	private PredicateLookup cachedView;

	RelationOperator(String name) {
		super(name, ServerEngine.getType("RELATION", null)); //$NON-NLS-1$
	}

	abstract Heading2 computeHeading();

	abstract LinkedList computeAttributeList();

	/**
	 * Wraps the evaluated operator result as a RELATION value; the cast requires the operator to
	 * return a Relation.
	 */
	@Override
	final TypedValue evaluate(Transaction transaction, IntersectableMap parameterBindings) {
		return new TypedValue(ServerEngine.getType("RELATION", null), // $NON-NLS-1$
			new RelationBuffer(
				(Relation) buildOperator(transaction).evaluate(transaction,
					parameterBindings, null)));
	}

	abstract void applyBindings(HashMap parameterBindings);

	abstract Relation2 findAttribute(String attributeName)
		throws NotFoundException;

	/**
	 * @return the schema name of this relational operator.
	 */
	abstract String getSchemaName();

	/**
	 * @return the source name of this relational operator.
	 */
	abstract String getSourceName();

	/**
	 * @return the row count of this relational operator.
	 */
	abstract long getRowCount();

	/**
	 * return the heading of this relational operator, computed once.
	 * 
	 * @return the heading of this relational operator.
	 */
	final Heading2 getHeading() {
		// Cached after the first call; a null result from computeHeading leads to recomputing on
		// every call.
		if (this.cachedHeading == null) {
			return this.cachedHeading = this.computeHeading();
		} else {
			return this.cachedHeading;
		}
	}

	/**
	 * Return the attribute list, computed once.
	 * 
	 * @return the attribute list.
	 */
	LinkedList getAttributeList() {
		if (this.cachedAttributeList == null) {
			return this.cachedAttributeList = this.computeAttributeList();
		} else {
			return this.cachedAttributeList;
		}
	}

	/**
	 * Return a cached PredicateLookup.
	 * 
	 * @return a cached PredicateLookup.
	 */
	final PredicateLookup getView() {
		// The view is built from the heading on first use and reused afterwards.
		if (this.cachedView != null) {
			return this.cachedView;
		}
		this.cachedView = new HeadingPredicateLookup(
			getHeading());
		return this.cachedView;
	}

	abstract TupleVisitor buildSelection(Transaction transaction);

	@Override
	final Operator2 buildOperator(Transaction transaction) {
		// Requests every heading attribute with predicate testing on.
		try {
			return this.createOperator(this.getHeading().keySet(),
				new AttributeSet(), true, transaction, RelationFactory.DEFAULT);
		} catch (ConstraintViolationException2 e) {
			// A constraint violation while building yields an empty result with the same heading
			// rather than an error.
			return new EmptyOperator(this.getHeading());
		}
	}

	abstract Operator2 createOperator(Set attributes,
		AttributeSet referenceSets, boolean testPredicates,
		Transaction transaction, RelationFactory factory)
		throws ConstraintViolationException2;

	abstract String getPredicate();

	abstract void setKeys(Set keyConstraints);
}
