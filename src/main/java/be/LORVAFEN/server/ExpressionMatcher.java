/*
 * Adapts a compiled expression to a membership check, and reports the expression's count as the
 * cost of the check.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

final class ExpressionMatcher implements SimpleMembershipCheck {

	private CompiledExpression expression;

	ExpressionMatcher(final CompiledExpression expression) {
		super();
		this.expression = expression;
	}

	/**
	 * True when the tuple equals any tuple of the evaluated collection. An empty result
	 * yields false.
	 */
	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map valueMap) {
		// The expression is evaluated again on each call, and the result is cast to
		// TupleCollectionBuffer. Any other result type throws ClassCastException.
		for (Object candidate :
				((TupleCollectionBuffer)
					expression.evaluate(transaction, valueMap)
				).getTupleBufferCollection()) {
			if (tuple.equals(candidate)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public long getCost(Transaction transaction) {
		return expression.count(transaction);
	}

	
}
