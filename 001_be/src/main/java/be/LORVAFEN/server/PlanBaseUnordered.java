/*
 * Single shared OperatorSet built from an ActionSetBuilder and a RestructureActionFactory.
 */
package be.LORVAFEN.server;

final class PlanBaseUnordered extends OperatorSet {
    private static PlanBaseUnordered INSTANCE = new PlanBaseUnordered();

    static PlanBaseUnordered getInstance() {
        return INSTANCE;
    }

    private PlanBaseUnordered() {
        super(new ActionSetBuilder(), new RestructureActionFactory());
    }
}
