/*
 * Filter that accepts a tuple only when it equals the first tuple of the relation built by src;
 * count reports the cardinality of src.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class FirstResultMatcher implements Filter {

    private Operator2 src;

    FirstResultMatcher(Operator2 src) {
        this.src = src;
    }

    @Override
	public boolean accept(Tuple2 tup, Transaction trans, IntersectableMap indexes,
            IntersectableMap temporaryIndexes) {
        // The relation is rebuilt on every call, using the caller's index maps.
        return tup.equals(src.buildRelation(trans, indexes, temporaryIndexes).iterator().next());
    }

    @Override
	public long count() {
        return src.getCardinality();
    }

}
