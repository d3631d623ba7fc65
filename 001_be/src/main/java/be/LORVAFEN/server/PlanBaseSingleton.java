/*
 * Single shared OperatorSet, built with null as its first part and a ConstraintCreator.
 */
package be.LORVAFEN.server;

final class PlanBaseSingleton extends OperatorSet {
    private static PlanBaseSingleton INSTANCE = new PlanBaseSingleton();

    static PlanBaseSingleton getInstance() {
        return INSTANCE;
    }

    private PlanBaseSingleton() {
        super(null, new ConstraintCreator());
    }
}
