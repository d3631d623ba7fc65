/*
 * Filter that rejects every tuple, whatever the transaction or maps, and reports a count of zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class FalseFilter implements Filter {
    @Override
    public boolean accept(Tuple2 tuple, Transaction ss, IntersectableMap valueOperators, IntersectableMap aggregateResults) {
        return false;
    }

    @Override
    public long count() {
        return 0;
    }
}
