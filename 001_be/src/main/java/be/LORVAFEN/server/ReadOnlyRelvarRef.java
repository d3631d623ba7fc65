/*
 * An expression over an IndexSpace relvar that can only be read or checked. It reports itself as
 * cacheable, not satisfiable, and at a fixed cost of 8. It registers the relvar under the CD
 * assignment kind in both generic and key maps. It produces a ContainmentPredicate for checking
 * and an ExpressionEvaluator for evaluation. Creating a relation, looking up an attribute, filling
 * maps and describing it all throw.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ReadOnlyRelvarRef extends Expression {
	private CascadeMode relvarInfo;

	private IndexSpace relvar;

	ReadOnlyRelvarRef(IndexSpace relvar, ProjectOperator2 operator, CascadeMode relvarInfo) {
		super(operator, relvar);
		this.relvar = relvar;
		this.relvarInfo = relvarInfo;
	}

	@Override
	void collectTargets(Set result) {
		// intentionally empty
	}

	@Override
	PredicateInfo createRelation(String name, Transaction transaction, IntersectableHashMap localScope, NameResolver nameResolver, boolean strict) {
		throw new ExecutionException();
	}

	@Override
	boolean isCacheable() {
		return true;
	}

	@Override
	boolean isSatisfiable() {
		return false;
	}

	@Override
	void fillMap(HashMap result, boolean relational) {
		throw new DbmsRuntimeException(474L, new String[] {});
	}

	@Override
	void fillMapDefault(HashMap map) {
		throw new DbmsRuntimeException(474L, new String[] {});
	}

	/**
	 * The map is keyed by the relvar object, and its value is a HashSet of assignment kinds
	 * created on first use; adding CD again has no further effect.
	 */
	@Override
	void fillGenericMap(Map result) {
		HashSet resultSet;
		if (result.containsKey(relvar)) {
			resultSet = (HashSet) result.get(relvar);
		} else {
			resultSet = new HashSet();
			result.put(relvar, resultSet);
		}
		resultSet.add(AssignmentKind.CD);
	}

	@Override
	void fillKeys(HashMap result) {
		// Key collection reuses the generic fill, so the keys map gets the same CD entry.
		this.fillGenericMap(result);
	}

	@Override
	Relation2 lookupAttribute(String attributeName) throws NotFoundException {
		throw new NotFoundException();
	}

	@Override
	String describe() {
		try {
			// Always throws a ViolationException naming the operator, passing it through rethrow
			// so it can leave a method with no throws clause.
			throw new ViolationException(this.getOperator().getName());
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	String getDescription() {
		try {
			throw new ViolationException(this.getOperator().getName());
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	long getCost() {
		return 8L;
	}

	@Override
	Filter createChecker(Transaction transaction) {
		return new ContainmentPredicate(relvar, relvarInfo);
	}

	@Override
	Operator2 createEvaluation(Set producedTargets, AttributeSet expectedAttributes, boolean useSubRelations, Transaction transaction, RelationFactory relationFactory) {
		return new ExpressionEvaluator(relvar, producedTargets, expectedAttributes, relationFactory, relvarInfo);
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable is unchecked and erased, so any Throwable is thrown as is;
		// the RuntimeException return type lets callers write "throw rethrow(...)" even though
		// this never returns normally.
		throw (T) thrown;
	}
}
