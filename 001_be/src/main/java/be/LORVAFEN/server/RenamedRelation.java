/*
 * Builds a relation by extending each tuple of a source operator's relation through
 * TypeRegistry.extendTuple, using a projection map and a heading that may be narrowed to a set of
 * names. Tuples whose extension fails are dropped, and the cardinality reported is the source's.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

class RenamedRelation extends Operator2 {
    
    private Operator2 source;
    
    private IntersectableHashMap projectionMap;
    
    private RelationFactory factory;
    
    private PredicateLookup attributes;
    
    private Heading2 heading;

    RenamedRelation(final Operator2 op, final IntersectableHashMap projection,
                    final Heading2 base, final RelationFactory f,
                    final Set restrictionNames, final PredicateLookup attrs) {
        super();
        source = op;
        projectionMap = projection;
        factory = f;
        attributes = attrs;
        heading = base;
        // The heading is narrowed only when it has more attributes than there are names: five
        // attributes against three names intersects, while three against three keeps base as is.
        if (base.size() > restrictionNames.size()) {
            heading = (Heading2) base.intersect(restrictionNames);
        }
    }

    @Override
    public Table buildRelation(final Transaction t,
                               final IntersectableMap currentUpdate,
                               final IntersectableMap inserts)
    {
        final Table result = factory.createResult(heading);
        final Iterable<Tuple> rel = (Iterable<Tuple>) source.buildRelation(t, currentUpdate, inserts);
        for (final Tuple key: rel)
        {
            try{
                result.addTupleWithoutHeadingCheck(TypeRegistry
                        .extendTuple((Tuple2) key, projectionMap, heading, currentUpdate, t, attributes));
            }catch (final TupleExtensionException violation) {
                //suppress
            }
        }
        return result;
    }

    @Override
    public long getCardinality()
    {
        // Dropped tuples are not subtracted, so the built table can hold fewer tuples than this
        // count.
        return source.getCardinality();
    }

}
