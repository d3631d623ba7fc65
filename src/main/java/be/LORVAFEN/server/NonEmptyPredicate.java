/*
 * Tests whether an expression evaluates to a non-empty relation. Compilation happens once in the
 * constructor; any failure there marks the check invalid, so it never matches and costs 0.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.HashSet;
import java.util.Map;

 class NonEmptyPredicate implements SimpleMembershipCheck {

	private boolean valid=true;
	private CompiledExpression source;
	
	NonEmptyPredicate(BaseExpression expression, Transaction evaluationContext) {
		try {
			// Compiled with an empty attribute set and an empty condition map, so no tuple values
			// are bound into the evaluation.
			source=expression.compileAttributes(new HashSet(), new ConditionMap(), true, evaluationContext, CollectionFactory.SET_BASED);
		} catch (ServerException e) {
			valid=false;
		}
	}

	@Override
	public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments) {
		// The result depends only on whether the source yields at least one tuple, not on the
		// tuple passed in.
		return (valid && ((TupleCollectionBuffer) source.evaluate(transaction, externalArguments)).getTupleBufferCollection().size()>0);
	}

	@Override
	public long getCost(Transaction transaction) {
		return valid ? source.count(transaction) : 0;
	}


}
