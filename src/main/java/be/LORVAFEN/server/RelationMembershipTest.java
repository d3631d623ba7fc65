package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

/**
 * A filter that filters incoming tuples based on membership of a relation
 */
final class RelationMembershipTest implements SimpleMembershipCheck {
	/**
	 * The expression that's applied
	 */
	private CompiledExpression expression;

	RelationMembershipTest(CompiledExpression expressionToEvaluate) {
		this.expression = expressionToEvaluate;
	}
	
	@Override
	public boolean contains2(TupleBuffer vb, Transaction ct, Map vals) {
		// The expression is evaluated again on every call with the given values, and the tuple is
		// tested by equality against the result.
		return ((TupleCollectionBuffer)expression.evaluate(ct, vals)).getTupleBufferCollection().contains(vb);
	}
	
	@Override
	public long getCost(Transaction transaction) {
		return expression.count(transaction);
	}
}
