package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

/**
 * An operator that has/can have access to the expression/transaction being
 * processed.
 */
interface HybridOperatorImplementation extends OperatorImplementation_V0104 {
    /**
     * Executes the operator on the specified arguments in a transaction.
     *
     * @param argList The argument list.
     * @param transaction The transaction. This argument can be null, in which
     * case the operator implementation runs in a transaction of its own.
     * @return The result.
     */
    ValueBuffer executeInTransaction(LinkedList argList, Transaction transaction);

    /**
     * Returns the predicate for this operator or literal value generator.
     */
    String getPredicate();

    /**
     * Returns the constraint for this operator or literal value generator.
     */
    LinkedList getParameterHeadings();

    /**
     * Returns the heading for this operator or literal value generator.
     */
    Heading2 getHeading();
}
