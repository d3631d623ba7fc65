package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Same as DELETES except the invocation is built with PropagationMode.APPLY. There is a single shared
 * instance because the constructor is private.
 */
final class DeletesSacOperator extends RelationalOperator2 {
	private static RelationalOperator2 INSTANCE=new DeletesSacOperator();
	static RelationalOperator2 getInstance() {return INSTANCE; }
	private DeletesSacOperator() {}

	public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context,
			HashMap variables, boolean isSubExpression, Transaction transaction, boolean b) {
		// The first operand names the variable. A name that does not resolve to a base relation
		// variable raises error 514.
		Relvar r= ServerEngine.getRelvar(NameIdentifier.get((String)arguments.getFirst()), transaction);
		if (!(r instanceof StoredRelvar))
			throw new DbmsRuntimeException(514L,new String[] {(String)arguments.getFirst() });
		return new DeleteInvocation((StoredRelvar)r,this, PropagationMode.APPLY);
	}

	public String getInvocationName() {
		return "DELETESSAC"; //$NON-NLS-1$
	}

	public String getName() {
		return "DELETESSAC"; //$NON-NLS-1$
	}

	public boolean isMonoRelationOperator() {
		return true;
	}

}
