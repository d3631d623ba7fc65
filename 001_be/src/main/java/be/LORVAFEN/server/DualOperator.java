/*
 * Singleton lookup that returns a relation with an empty heading. The relation holds a single
 * empty tuple when the engine's isEnabled(false) returns true, and no tuples otherwise. The name
 * and session are not used.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.HashSet;

final class DualOperator extends AbstractValueLookup {
    private static AbstractValueLookup INSTANCE = new DualOperator();

    static AbstractValueLookup getInstance() {
        return INSTANCE;
    }

    private DualOperator() {
    }

    @Override
    Relation lookupValue(String name, Session sess) {
        Heading2 defaultHeading = new Heading2(new HashSet());
        Relation result = new Relation(defaultHeading);
        if (ServerEngine.getEngine().isEnabled(false)) {
            result.addTupleWithoutHeadingCheck(new Restriction(new IntersectableHashMap(), defaultHeading));
        }
        return result;
    }
}
