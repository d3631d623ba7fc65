/*
 * Membership check that rejects every tuple, whatever the transaction or external arguments, and
 * always reports a cost of zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

final class NeverMatchingFilter implements SimpleMembershipCheck {
    NeverMatchingFilter() {}

    @Override
    public final boolean contains2(final TupleBuffer tuple,
                                   final Transaction transaction,
                                   final Map externalArguments) {
        return false;
    }

    @Override
    public final long getCost(final Transaction transaction) {
        return 0;
    }
}
