/*
 * A singleton orderer that sorts tuple buffers by hashCode: compare returns -1 when the first hash
 * is smaller and 1 otherwise, so equal hashes also give 1 and the result is never 0.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleBufferOrderer;

final class TupleHashOrderer extends TupleBufferOrderer {

    static TupleHashOrderer getInstance() { return instance; }
    
    public int compare(TupleBuffer t1, TupleBuffer t2) {
        return t1.hashCode()<t2.hashCode()?-1:1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compare((TupleBuffer) o1, (TupleBuffer) o2);
    }

    private TupleHashOrderer() { super(); }
    
    private static TupleHashOrderer instance = new TupleHashOrderer();
}
