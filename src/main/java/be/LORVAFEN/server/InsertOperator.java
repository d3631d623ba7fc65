package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class does not contain static methods.
 *Singleton for the operation INSERTS.
 *
 */
final class InsertOperator extends RelationalOperator2 {

    //constructors

    private InsertOperator() {
    }

    /**
         * A method to retrieve the only existing InsertOperator.
         * 
         * @return    the only existing instance of InsertOperator.
         */
    static RelationalOperator2 getInstance() {
        return instance;
    }

    //Overridden methods

    @Override
    public RelationalOperation create(
            LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables,
            boolean existentialContext, Transaction transaction, boolean fullContents) {
        //Create and return an operator invocation of INSERTS(relname); the target
        //must be a StoredRelvar
        Relvar target = ServerEngine.getRelvar(
            NameIdentifier.get((String) arguments.getFirst()), transaction
        );
        // Only stored relvars are accepted, and only the first name is used. Anything else fails
        // with error 514 naming the relvar. BOTH is the mode that sets INSERTS apart from
        // INSERTSBAC and INSERTSSAC.
        if (target instanceof StoredRelvar) {
            return new RelationalPlaceholder(
                    (StoredRelvar) target, this, PropagationMode.BOTH
            );
        } else {
            throw new DbmsRuntimeException(514L, new String[]{(String) arguments.getFirst()});
        }
    }

    @Override
    public String getInvocationName() {
        // The invocation name and the operator name are the same string.
        return "INSERTS";
    }

    @Override
    public String getName() {
        return "INSERTS";
    }

    @Override
    public boolean isMonoRelationOperator() {
        return true;
    }

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null.
     */
    private static RelationalOperator2 instance = new InsertOperator();
}
