package be.LORVAFEN.server;

/**
 * Looks up a relation value by name.
 */
abstract class AbstractValueLookup {

    /**
     * Subclasses decide how a name is resolved within the given schema.
     */
    abstract Relation lookupValue(String name, Schema scope);

}
