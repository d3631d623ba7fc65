/*
 * Receiver of tuples along with pending CE and CD maps; it also reports a count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

interface TupleVisitor
{
    public boolean accept(Tuple2 tuple, Transaction t, IntersectableMap Ce, IntersectableMap Cd);
    
    public long count();
}
