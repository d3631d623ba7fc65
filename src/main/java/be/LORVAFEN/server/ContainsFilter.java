/*
 * Answers membership tests against the tuples that the transaction reports as the difference for
 * one relvar under a fixed propagation mode, and reports a cost of zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

/**
 * This class does not contain static methods.
 *Implementation of the contains filter.
 *
 */
class ContainsFilter implements SimpleMembershipCheck {

    /**
         * Constructor.
         */
    ContainsFilter(Relvar relvar, PropagationMode mode) {
        relation = relvar;
        propagationMode = mode;
    }

    @Override
    public boolean contains2(
            TupleBuffer key, Transaction transaction, Map affected
    ) {
        // The affected map is not consulted, and fetchDifference is called again on every test.
        return transaction.fetchDifference(
                relation, propagationMode
        ).contains(key);
    }

    @Override
    public long getCost(Transaction transaction) {
        return 0L;
    }

    private Relvar relation;
    private PropagationMode propagationMode;

}
