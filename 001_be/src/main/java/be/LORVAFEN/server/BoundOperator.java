package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * Operator that applies bindings to the result of its operand.
 */
final class BoundOperator extends Operator2 {
	private Heading2 heading;

	private IntersectableMap bindings;

	private PredicateLookup context;

	private Operator2 operand;

	/**
	 * Constructor.
	 * 
	 * @param operand
	 *            self-explanatory
	 * @param bindings
	 *            bindings to apply
	 * @param heading
	 *            heading of result Table that will be generated
	 * @param context
	 *            Context in which the bindings should be evaluated
	 */
	BoundOperator(Operator2 operand, IntersectableMap bindings, Heading2 heading, PredicateLookup context) {
		this.heading = heading;
		this.bindings = bindings;
		this.operand = operand;
		this.context = context;
	}

	/**
	 * Evaluates the operand first, then hands its table to BindingApplier with this operator's
	 * heading, bindings and context.
	 */
	@Override
	public Table evaluate(Transaction transaction,
		IntersectableMap qualifier, IntersectableMap localValue) {
		Table result = this.operand.evaluate(transaction, qualifier,
			localValue);
		return BindingApplier.apply(result, heading, bindings,
			transaction, qualifier, context);
	}

	@Override
	public long getCost() {
		// Applying bindings is not counted in the cost.
		return this.operand.getCost();
	}
}
