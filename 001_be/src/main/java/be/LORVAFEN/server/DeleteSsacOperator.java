/*
 * Singleton operator that builds a DELETESSAC expression in DELETE mode for a named relvar. It
 * reports itself as updating and accepts only relvars that are index spaces.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class DeleteSsacOperator extends BaseOperator {
    static BaseOperator getInstance() {
        return instance;
    }

    private static BaseOperator instance = new DeleteSsacOperator();

    private DeleteSsacOperator() {
    }

    @Override
    Expression execute(String relvarname, String username, SessionState ss, Scope context, IntersectableHashMap operators, StringInterner si, boolean validate) {
        // The name is first resolved through the relvar catalog. Any relvar that is not an
        // IndexSpace fails with error 514, which carries the name as given.
        Relvar relvar = ServerEngine.lookupRelvar(ServerEngine.relvarCatalog.findRelvarName(relvarname), ss);
        if (!(relvar instanceof IndexSpace))
            throw new DbmsRuntimeException(514L, new String[]{relvarname});

        return new DeleteSsacExpression((IndexSpace) relvar, this, ExecutionMode.DELETE);
    }

    @Override
    String getName() {
        return "DELETESSAC";
    }

    @Override
    boolean isUpdating() {
        return true;
    }
}
