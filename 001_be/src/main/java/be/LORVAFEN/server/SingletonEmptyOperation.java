/*
 * Holds one shared base relation, created eagerly with a null first argument and its own
 * KeyConstraintChecker, and returned by getInstance.
 */
package be.LORVAFEN.server;

final class SingletonEmptyOperation extends BaseRelation {

    private SingletonEmptyOperation() {
        super(null, new KeyConstraintChecker());
    }

    static SingletonEmptyOperation getInstance() {
        return instance;
    }

    private static SingletonEmptyOperation instance = new SingletonEmptyOperation();

}
