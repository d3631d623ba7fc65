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
            LinkedList names, NameIdentifier id, ContextChain expressionContext, HashMap externalAttributeAccessors,
            boolean existentialContext, Transaction execution, boolean fullContents) {
        //Retrieve the target; note that target must be a StoredRelvar
        Relvar target = ServerEngine.getRelvar(
            NameIdentifier.get((String) names.getFirst()), execution
        );
        if (target instanceof StoredRelvar) {
            //Create and return the actual operand
            return new RelationalPlaceholder(
                    (StoredRelvar) target, this, PropagationMode.APPLY
            );
        } else {
            throw new DbmsRuntimeException(514L, new String[]{(String) names.getFirst()});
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
