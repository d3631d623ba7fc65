/*
 * Single shared ProjectOperator2 named DELETESBAC that reports itself symmetric and whose
 * createOperator turns the operator name into a read-only reference to the named relvar.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

//Singleton class

final class DeleteSbacCommand extends ProjectOperator2 {

    private static ProjectOperator2 instance = new DeleteSbacCommand();

    static ProjectOperator2 getInstance() {
        return instance;
    }

    private DeleteSbacCommand() {
    }

    @Override
    Expression createOperator(String operatorName, String argumentText, Transaction context, Scope outerQuery, IntersectableHashMap assignedValues, NameResolver resolver, boolean voidResult) {
        // Only relvars that are index spaces are accepted
        Relvar relvar = ServerEngine.getRelvar(ServerEngine.nameTranslator.translate(operatorName), context);
        // Error 514 carries the name as the caller gave it, rather than the translated name used
        // for the lookup.
        if (!(relvar instanceof IndexSpace)) {
            throw new DbmsRuntimeException(514L, new String[] {
                    operatorName});
        }
        return new ReadOnlyRelvarRef((IndexSpace) relvar, this, CascadeMode.SKIP);
    }

    @Override
    String getName() {
        return "DELETESBAC";
    }

    @Override
    boolean isSymmetric() {
        return true;
    }
}
