/*
 * Plan node for an empty result: it reports zero cardinality and builds a fresh relation from the
 * stored heading, without using the transaction or either map.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

class EmptyOperation
    extends Operator2
{
    private Heading2 heading;

    EmptyOperation(Heading2 heading)
    {
        this.heading = heading;
    }

    @Override
    public long getCardinality()
    {
        return 0;
    }

    @Override
    public Table buildRelation(Transaction transaction, IntersectableMap map2, IntersectableMap map)
    {
        return new Relation (heading);
    }
}
