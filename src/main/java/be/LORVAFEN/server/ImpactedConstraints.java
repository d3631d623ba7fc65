/*
 * Builds a rule whose action factory runs a system-defined query to find the key constraints to
 * verify. The query text is read from properties under IMPACTEDCONSTRAINTS and compiled lazily on
 * first use. The compiled form is cached in a static field and shared by all callers.
 */
package be.LORVAFEN.server;

import java.util.HashMap;

/**
 * Rule that verifies the key constraints returned by the system-defined IMPACTEDCONSTRAINTS query.
 */
final class ImpactedConstraints extends ConditionRule {

	static CompiledExpression impactedConstraints;

	/**
	 * Synchronized so that concurrent first calls compile the query only once; later calls return
	 * the cached expression.
	 */
	static synchronized CompiledExpression getImpactedConstraints() {
		if (impactedConstraints == null)
			impactedConstraints =
					(BaseExpression.fromText(RelvarKeyAttributeDeferredSystemActionsFactorySystemDefinedQueriesProperties.getInstance()
							.getProperty("IMPACTEDCONSTRAINTS"), null,
							new ContextChain(null, RelvarNameRegistry.forContext(null)), new HashMap()
							, false, null, true).compileValue(null));
		return impactedConstraints;
	}

	private static ImpactedConstraints INSTANCE = new ImpactedConstraints();

	static ImpactedConstraints getInstance() {
		return INSTANCE;
	}

	private ImpactedConstraints() {
		// The factory goes in the first constructor slot, unlike the rules that pass their factory
		// second.
		super(new ImpactedKeyConstraintFactory(), null);
	}
}
