package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * DELETES operator on a base relation variable, built with PropagationMode.BOTH. DELETESBAC uses SKIP
 * and DELETESSAC uses APPLY; the three differ only in that.
 */
final class DeletesOperator extends RelationalOperator2 {
	private static RelationalOperator2 INSTANCE=new DeletesOperator();
	static RelationalOperator2 getInstance() {return INSTANCE; }
	private DeletesOperator() {}
	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context,
			HashMap variables, boolean isSubExpression, Transaction transaction, boolean b) {
		// The first operand names the variable. A name that resolves to anything other than a base
		// relation variable is rejected with error 514.
		Relvar r= ServerEngine.getRelvar(NameIdentifier.get((String)arguments.getFirst()), transaction);
		if (!(r instanceof StoredRelvar))
			throw new DbmsRuntimeException(514L,new String[] {(String)arguments.getFirst() });
		return new DeleteInvocation((StoredRelvar)r,this, PropagationMode.BOTH);
	}
	public String getInvocationName() {
		return "DELETES"; //$NON-NLS-1$
	}
	public String getName() {
		return "DELETES"; //$NON-NLS-1$
	}

	public boolean isMonoRelationOperator() {
		return true;
	}

}
