package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Union plan node. Tuples are grouped by their non-key values, and groups present on both sides
 * are merged.
 */
class UnionOperation3
    extends Operator2
{
    /**
     * Apply a union to two groups of sequenced tuples.
     *
     * @param relation1
     *        the relation that is ground for the operation.
     * @param relation2
     *        the relation that contains the tuples to add.
     * @param heading
     *        the heading of the result.
     *
     * @return the combined group.
     */
    static Relation combineGroups(
        Relation relation1,
        Relation relation2,
        Heading2 heading)
    {
        // relation1 is taken as is, while relation2 is first passed through coalescePeriods
        // against relation1. The transitive closure of the combined set is returned.
        Relation result = new Relation(heading);
        result.addTuplesWithoutHeadingCheck(relation1);
        result.addTuplesWithoutHeadingCheck(
            PeriodCoalesceOperator.coalescePeriods(relation2, relation1, heading));
        return result.computeTransitiveClosure();
    }
    
    /**
     * Apply union to two relations.
     *
     * @param left
     *        the first relation.
     * @param right
     *        the second relations, the tuples in which should be included.
     * @param heading
     *        the header of the result.
     *
     * @return a relation containing the union of the first and second
     *         relations.
     */
    static Relation unionTuples(
        Relation left,
        Relation right,
        Heading2 heading)
    {
        // Keeps every attribute, since the selector is the full key set. The cast requires the
        // ordered factory to yield a Relation.
        return (Relation) mergeTuples(left, right, heading,
            RelationFactory.ORDERED_FACTORY, heading.keySet());
    }

    /**
     * Apply union to two relations.
     *
     * @param left
     *        the first relation.
     * @param right
     *        the second relations, the tuples in which should be included.
     * @param heading
     *        the header of the union relation.
     * @param factory
     *        the factory to use to create the result.
     * @param selector
     *        the attribute names to retain in the result.
     *
     * @return a relation containing the union of the first and second
     *         relations.
     */
    private static Table mergeTuples(
        Relation left,
        Relation right,
        Heading2 heading,
        RelationFactory factory,
        Set selector)
    {
        boolean needsRestriction =
            heading.size() > selector.size();
        Heading2 header = (Heading2)
            (needsRestriction ? heading.intersect(selector) : heading);
        Table result = factory.createResult(header);
        // Tuples with equal non-key values fall into the same group.
        Set closure = heading.getNonKeyNames();
        IntersectableMap lmap = left.restrictTo(closure);
        IntersectableMap rmap = right.restrictTo(closure);
        // After the swap lmap is the side with fewer groups. This also decides which side is the
        // ground in combineGroups.
        if (lmap.keySet().size() > rmap.keySet().size())
        {
            IntersectableMap tmp = rmap;
            rmap = lmap;
            lmap = tmp;
        }
        for (Iterator iterator = lmap.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry lentry = (Map.Entry) iterator.next();
            Map group = (Map) lentry.getKey();
            Relation lgroup = (Relation) lentry.getValue();
            Relation combined;
            if (rmap.containsKey(group))
            {
                Relation rgroup = (Relation)
                    rmap.get(group);
                combined = combineGroups(lgroup, rgroup, heading);
                // Removing matched groups leaves rmap holding only groups absent from the other
                // side, which the second loop copies unchanged.
                rmap.remove(group);
            }
            else
            {
                combined = lgroup;
            }
            for (Iterator inner = combined.iterator(); inner.hasNext();)
            {
                Tuple2 tuple2 = (Tuple2) inner.next();
                result.addTupleWithoutHeadingCheck(needsRestriction ?
                    new Tuple2(
                        tuple2.getValues().intersect(selector),
                        header) : tuple2);
            }
        }
        for (Iterator iterator = rmap.values().iterator(); iterator.hasNext();)
        {
            Relation rgroup = (Relation) iterator.next();
            for (Iterator inner = rgroup.iterator(); inner.hasNext();)
            {
                Tuple2 tuple = (Tuple2) inner.next();
                result.addTupleWithoutHeadingCheck(needsRestriction ?
                    new Tuple2(
                        tuple.getValues().intersect(selector),
                        header) : tuple);
            }
        }
        return result;
    }

    private Heading2 heading;
    private Set attributes;
    private Operator2 leftChild;
    private Operator2 rightChild;
    private RelationFactory relationFactory;

    UnionOperation3 (Operator2 left,
        Operator2 right,
        Heading2 heading,
        RelationFactory factory,
        Set selector)
    {
        leftChild = left;
        rightChild = right;
        this.heading = heading;
        relationFactory = factory;
        attributes = selector;
    }

    @Override
    public long getCardinality()
    {
        // A union holds at most both inputs together, e.g. 10 and 20 give 30.
        return leftChild.getCardinality() + rightChild.getCardinality();
    }

    @Override
    public Table buildRelation(
        Transaction transaction,
        IntersectableMap map,
        IntersectableMap outerMap)
    {
        // Both children must build Relation instances, or the cast throws ClassCastException.
        Relation lvalue = (Relation)
            leftChild.buildRelation(transaction, map, outerMap);
        Relation rvalue = (Relation)
            rightChild.buildRelation(transaction, map, outerMap);
        Table result = mergeTuples(lvalue, rvalue, heading, relationFactory,
            attributes);
        return result;
    }
}
