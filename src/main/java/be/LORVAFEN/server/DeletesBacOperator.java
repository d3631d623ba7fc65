/*
 * Operator that looks up its first argument as a relation variable name in the transaction. If
 * that name is a stored relation variable, it builds a DeleteInvocation that uses SKIP
 * propagation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Same as DELETES except the invocation is built with PropagationMode.SKIP. There is a single shared
 * instance because the constructor is private.
 */
final class DeletesBacOperator extends RelationalOperator2 {
    private static RelationalOperator2 INSTANCE=new DeletesBacOperator();
    static RelationalOperator2 getInstance() {return INSTANCE; }
    private DeletesBacOperator() {}
    public RelationalOperation create(LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context,
            HashMap variables, boolean isSubExpression, Transaction transaction, boolean b) {
        // Only the first argument is read, and it must be a String. The target name, context,
        // variables and flags are not used here.
        Relvar r= ServerEngine.getRelvar(NameIdentifier.get((String)arguments.getFirst()), transaction);
        // A relation variable that is not stored raises error 514, with the given name as the only
        // substitution.
        if (!(r instanceof StoredRelvar))
            throw new DbmsRuntimeException(514L,new String[] {(String)arguments.getFirst() });
        return new DeleteInvocation((StoredRelvar)r,this, PropagationMode.SKIP);
    }
    public String getInvocationName() {
        return "DELETESBAC"; //$NON-NLS-1$
    }
    public String getName() {
        return "DELETESBAC"; //$NON-NLS-1$
    }

    public boolean isMonoRelationOperator() {
        return true;
    }

}
