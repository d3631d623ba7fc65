package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * Filter that rejects every tuple, at zero cost.
 */
final class FalseFilter implements Filter {
    @Override
    public boolean isSatisfied(Restriction tuple, SessionState ss, IntersectableMap valueOperators, IntersectableMap aggregateResults) {
        return false;
    }

    @Override
    public long getCost() {
        return 0;
    }
}
