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
	
	/**
	 * Only the first tuple of the evaluated expression is compared, so an empty result never
	 * matches.
	 */
	@Override
	public boolean contains2(TupleBuffer buffer, Transaction t, Map externalBinds) {
		MyReadOnlyCollection coll=((TupleCollectionBuffer)(this.expression.evaluate(
			t,
			externalBinds
		))).getTupleBufferCollection();
		if(coll.size() > 0) {
			if(buffer.equals(coll.iterator().next()))
				return(true);
		}
		return(false);
	}
	
	@Override
	public long getCost(Transaction t) {
		// The cost is the tuple count of the expression.
		return(this.expression.count(t));
	}
}
