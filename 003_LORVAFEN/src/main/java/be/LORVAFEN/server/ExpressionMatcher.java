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
	 * True only when the tuple equals the first tuple of the evaluated collection. An empty result
	 * makes next() throw NoSuchElementException.
	 */
	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map valueMap) {
		return
			tuple.equals(
				((TupleCollectionBuffer)
					expression.evaluate(transaction, valueMap)
				).getTupleBufferCollection()
			  .iterator()
			  .next());
	}

	@Override
	public long getCost(Transaction transaction) {
		return expression.count(transaction);
	}

	
}
