/*
 * Singleton comparator that orders server tuples by hash code. It accepts only Tuple2 on both
 * sides; any other class raises error 400 naming that class.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.client.TupleOrderer;

final class TupleHashOrderer extends TupleOrderer {
    private static TupleOrderer INSTANCE = new TupleHashOrderer();

    static TupleOrderer getInstance() {
        return INSTANCE;
    }

    private TupleHashOrderer() {
    }

    public int compareTuples(Tuple tuple, Tuple tuple2) {
        if (!(tuple instanceof Tuple2)) {
            throw new DbmsRuntimeException(400, new String[]{tuple.getClass().getName()});
        } else if (tuple2 instanceof Tuple2) {
            Tuple2 tuple1 = (Tuple2) tuple;
            Tuple2 otherTuple = (Tuple2) tuple2;
            // Never returns 0: equal hash codes, even for the same tuple, give 1.
            if (tuple1.hashCode() < otherTuple.hashCode()) {
                return -1;
            }
            return 1;
        } else {
            throw new DbmsRuntimeException(400, new String[]{tuple2.getClass().getName()});
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareTuples((Tuple) o1, (Tuple) o2);
    }
}
