package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class does not contain static methods.
 *Singleton for the operation INSERTSBAC.
 *
 */
final class InsertBacOperator extends RelationalOperator2 {

    //constructors

    private InsertBacOperator() {
    }

    /**
         * A method to retrieve the only existing InsertBacOperator.
         * 
         * @return    the only existing instance of InsertBacOperator.
         */
    static RelationalOperator2 getInstance() {
        return instance;
    }

    //Overridden methods

    @Override
    public RelationalOperation create(
            LinkedList arguments, NameIdentifier targetRelvarName, ContextChain context, HashMap variables,
            boolean existentialContext, Transaction transaction, boolean fullContents) {
        //Retrieve the target; note that target must be a StoredRelvar
        Relvar target = ServerEngine.getRelvar(
            NameIdentifier.get((String) arguments.getFirst()), transaction
        );
        // Only stored relvars are accepted, and only the first name is used. Others fail with
        // error 514. SKIP is the mode that sets INSERTSBAC apart from INSERTS and INSERTSSAC.
        if (target instanceof StoredRelvar) {
            //Create and return the actual operand
            return new RelationalPlaceholder(
                    (StoredRelvar) target, this, PropagationMode.SKIP
            );
        } else {
            throw new DbmsRuntimeException(514L, new String[]{(String) arguments.getFirst()});
        }
    }

    @Override
    public String getInvocationName() {
        // The invocation name and the operator name are the same string.
        return "INSERTSBAC";
    }

    @Override
    public String getName() {
        return "INSERTSBAC";
    }

    @Override
    public boolean isMonoRelationOperator() {
        return true;
    }

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null.
     */
    private static RelationalOperator2 instance = new InsertBacOperator();
}
