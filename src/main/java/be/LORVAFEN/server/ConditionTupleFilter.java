/*
 * Answers tuple membership by evaluating a compiled expression to a tuple collection and testing
 * whether the tuple is in it; the cost it reports is that expression's count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

final class ConditionTupleFilter implements TupleMembershipCheck {

	private CompiledExpression condition;

	ConditionTupleFilter(CompiledExpression condition) {
		this.condition = condition;
	}

	@Override
	public boolean contains2(TupleBuffer t, Transaction context, Map insertMap) {
		// The condition is evaluated afresh on every call, so each membership test pays for a full
		// evaluation.
		return ((TupleCollectionBuffer)condition.evaluate(context, insertMap)).getTupleBufferCollection().contains(t);
	}

	@Override
	public long getCost(Transaction context) {
		return condition.count(context);
	}

}
