/*
 * Accepts a tuple when it is a member of a relvar's current value, which is read through the given
 * transaction with the stored cascade mode on every call.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class ContainmentPredicate implements Filter {
    private Relvar relvar;
    private CascadeMode context;

    ContainmentPredicate(Relvar relvar2, CascadeMode context2) {
        this.relvar = relvar2;
        this.context = context2;
    }

    @Override // be.LORVAFEN.server.Filter
    public boolean accept(Tuple2 tuple, Transaction tx, IntersectableMap parameterValues, IntersectableMap functionLibrary) {
        return tx.readRelation(this.relvar, this.context).containsTuple(tuple);
    }

    @Override // be.LORVAFEN.server.Filter
    public long count() {
        return 0;
    }
}
