/*
 * Singleton operator named DELETES. createOperator parses a name from the xml text and resolves it
 * in the transaction. When the result is an IndexSpace, it returns a ReadOnlyRelvarRef over it
 * with cascade mode BOTH. Any other resolved expression causes a DbmsRuntimeException carrying the
 * text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class DeleteOperator extends ProjectOperator2 {
    private static ProjectOperator2 INSTANCE = new DeleteOperator();

    static ProjectOperator2 getInstance() {
        return INSTANCE;
    }

    private DeleteOperator() {
    }

    @Override
    Expression createOperator(String xml, String relVariable, Transaction trans, Scope scp, IntersectableHashMap aliasToAttributeNames, NameResolver nr, boolean isOrigRVA) {
        Expression2 target = ServerEngine.resolveExpression(ServerEngine.nameParser.parseName(xml), trans);
        if (target instanceof IndexSpace) {
            return new ReadOnlyRelvarRef((IndexSpace) target, this, CascadeMode.BOTH);
        }
        throw new DbmsRuntimeException(514l, new String[]{xml});
    }

    @Override
    String getName() {
        return "DELETES";
    }

    @Override
    boolean isSymmetric() {
        return true;
    }
}
