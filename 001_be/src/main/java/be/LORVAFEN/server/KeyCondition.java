/*
 * Filter that accepts a tuple only when a key lookup, run with the caller's maps, returns it as
 * its first row.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class KeyCondition implements Filter {
    private Operator2 keyLookup;

    KeyCondition(Operator2 keyLookup2) {
        this.keyLookup = keyLookup2;
    }

    @Override
    public boolean accept(Tuple2 tuple, Transaction transaction, IntersectableMap map, IntersectableMap map2) {
        MutableRelation buildRelation = this.keyLookup.buildRelation(transaction, map, map2);
        // An empty lookup result rejects the tuple; otherwise only the first row is compared.
        boolean z = buildRelation.size() > 0 && tuple.equals(buildRelation.iterator().next());
        return z;
    }

    @Override
    public long count() {
        return this.keyLookup.getCardinality();
    }
}
