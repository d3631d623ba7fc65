/*
 * Single shared instance of an assignment handler whose isDistinct reports false.
 */
package be.LORVAFEN.server;

final class NonDistinctOperator extends AbstractAssignment {
    private static CommandHandler INSTANCE = new NonDistinctOperator();

    static CommandHandler getInstance() {
        return INSTANCE;
    }

    private NonDistinctOperator() {
    }

    @Override
    boolean isDistinct() {
        return false;
    }
}
