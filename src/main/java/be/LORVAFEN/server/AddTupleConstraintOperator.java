/*
 * Holds the single shared ConditionRule whose producer is an AddTupleConstraintActionFactory,
 * built eagerly when the class loads, with a null first argument.
 */
package be.LORVAFEN.server;

final class AddTupleConstraintOperator extends ConditionRule {

    private static AddTupleConstraintOperator INSTANCE = new AddTupleConstraintOperator();

    static AddTupleConstraintOperator getInstance() {
        return INSTANCE;
    }

    private AddTupleConstraintOperator() {
        super(null, new AddTupleConstraintActionFactory());
    }
}
