package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class does not contain static methods.
 *Singleton for the operation INSERTSSAC.
 *
 */
final class InsertSacOperator extends RelationalOperator2 {

    //constructors

    private InsertSacOperator() {
    }

    /**
         * A method to retrieve the only existing InsertSacOperator.
         * 
         * @return    the only existing instance of InsertSacOperator.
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
        if (target instanceof StoredRelvar) {
            //Create and return the actual operand
            return new RelationalPlaceholder(
                    (StoredRelvar) target, this, PropagationMode.APPLY
            );
        } else {
            throw new DbmsRuntimeException(514L, new String[]{(String) arguments.getFirst()});
        }
    }

    @Override
    public String getInvocationName() {
        return "INSERTSSAC";
    }

    @Override
    public String getName() {
        return "INSERTSSAC";
    }

    @Override
    public boolean isMonoRelationOperator() {
        return true;
    }

    private static RelationalOperator2 instance = new InsertSacOperator();
}
