/*
 * A single shared OperatorSet built with a VerifyKeyConstraintProvider. It also lazily compiles
 * the system query stored under IMPACTEDCONSTRAINTS and caches the operator in a static field.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class ImpactedConstraintsHolder extends OperatorSet {
	private static ImpactedConstraintsHolder INSTANCE = new ImpactedConstraintsHolder();

	static Operator2 impactedConstraints;

	/**
	 * Synchronized so that concurrent first calls parse the query once. Parsing uses no
	 * transaction and an empty local scope, the operator is built with a null transaction, and the
	 * cached result is returned on every later call.
	 */
	static synchronized Operator2 getImpactedConstraints() {
		if (impactedConstraints == null) {
			String queryString = RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties.getInstance()
				.getProperty("IMPACTEDCONSTRAINTS");
			RelationOperator unsimplifiedOperator = (RelationOperator) Expression3.parse(
				queryString,
				null,
				null,
				new IntersectableHashMap(),
				new StringInterner(),
				false);
			impactedConstraints = unsimplifiedOperator.buildOperator(null);
		}
		return impactedConstraints;
	}

	static ImpactedConstraintsHolder getInstance() {
		return INSTANCE;
	}

	private ImpactedConstraintsHolder() {
		super(new VerifyKeyConstraintProvider(), null);
	}
}
