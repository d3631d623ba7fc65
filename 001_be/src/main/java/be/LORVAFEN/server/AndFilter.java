/*
 * Combines two tuple visitors as a logical AND. accept projects the incoming tuple onto each
 * visitor's own heading, and it asks the second visitor only after the first accepts. count adds
 * up both visitors' counts.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class AndFilter implements Filter {

    private TupleVisitor first;
    private TupleVisitor second;
    private Heading2 firstKeys;
    private Heading2 secondKeys;

    AndFilter(TupleVisitor first, TupleVisitor second, Heading2 firstKeys, Heading2 secondKeys) {
        this.first = first;
        this.second = second;
        this.firstKeys = firstKeys;
        this.secondKeys = secondKeys;
    }

    @Override
    public boolean accept(Tuple2 t, Transaction transaction, IntersectableMap ins, IntersectableMap del) {
        Tuple2 tf = new Tuple2(t.getValueMap().intersect(this.firstKeys.keySet()), this.firstKeys);
        if(this.first.accept(tf, transaction, ins, del)) {
            // Reached only when the first visitor accepts, so the second projection and test are
            // skipped for rejected tuples.
            Tuple2 ts = new Tuple2(t.getValueMap().intersect(this.secondKeys.keySet()), this.secondKeys);
            return this.second.accept(ts, transaction, ins, del);
        } else {
            return false;
        }
    }

    @Override
    public long count() {
        return this.first.count() + this.second.count();
    }
}
