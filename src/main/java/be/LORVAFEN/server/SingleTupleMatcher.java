/*
 * Checks membership by evaluating an expression and comparing the candidate with its first tuple;
 * buildPlan uses it when GROUP retains no attributes.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Map;

/**
* Used for checking buffers for membership for special expressions with a single tuple
*/

class SingleTupleMatcher implements SimpleMembershipCheck {

	private CompiledExpression expression;
	
	SingleTupleMatcher(CompiledExpression expression) {
		this.expression=expression;
	}
	
	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments) {
		MyReadOnlyCollection coll=((TupleCollectionBuffer)(this.expression.evaluate(
			transaction,
			externalArguments
		))).getTupleBufferCollection();
		// An empty result matches nothing, and any tuple after the first is ignored.
		if(coll.size() > 0) {
			if(tuple.equals(coll.iterator().next()))
				return(true);
		}
		return(false);
	}
	
	@Override
	public long getCost(Transaction transaction) {
		// The cost is the expression's count.
		return(this.expression.count(transaction));
	}
}
