/*
 * Singleton lookup that ignores the name and schema it is given and always answers with the
 * engine's empty result.
 */
package be.LORVAFEN.server;

final class EmptyResultOperator extends AbstractValueLookup {
    static AbstractValueLookup getInstance() {
        return instance;
    }

    private static AbstractValueLookup instance = new EmptyResultOperator();

    private EmptyResultOperator() {
    }

    @Override
    Relation lookupValue(String name, Schema sp2) {
        return ServerEngine.emptyResult();
    }
}
