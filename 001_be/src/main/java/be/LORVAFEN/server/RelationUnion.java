package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * Plan node whose result is the left child's tuples, minus those the right child contains.
 */
class RelationUnion
    extends Operator2
{
    /**
     * Apply an subtract operation to two relations.
     *
     * @param relation1
     *        the "left relation" from which the "right relation" should be
     *        subtracted.
     * @param relation2
     *        the "right relation" for which occurrences should be eliminated
     *        from the "left relation".
     * @param heading
     *        the result heading.
     *
     * @return the subtraction of the right relation from the left relation.
     */
    static Relation subtractTuples(Relation relation1, 
        Relation relation2, Heading2 heading)
    {
        Relation result = new Relation(heading);
        for (Iterator iterator = relation1.iterator(); iterator.hasNext();)
        {
            Tuple2 tuple = (Tuple2) iterator.next();
            // Tuples found in relation2 are dropped. Each kept tuple is rebuilt with the result
            // heading.
            if (!relation2.containsTuple(tuple))
            {
                result.addTupleWithoutHeadingCheck(new Tuple2(
                    tuple.getValues(), heading));
            }
        }
        return result;
    }

    /**
     * Apply an subtract operation to two tables.
     *
     * @param table
     *        the "left relation" from which the "right relation" should be
     *        subtracted.
     * @param relation
     *        the "right relation" for which occurrences should be eliminated
     *        from the "left relation".
     * @param h
     *       the heading of the result.
     * @param factory
     *        the factory to use in order to create the result.
     * @param selector
     *        the attribute names to retain in the result.
     *
     * @return the subtraction of the right relation from the left relation.
     */
    private static Table subtractRelations(
        Table table,
        Table relation,
        Heading2 h,
        RelationFactory factory,
        Set selector)
    {
        // Narrowing happens only when selector is smaller than h. Otherwise the input tuple
        // objects are added unchanged.
        boolean shouldRestrict =
            selector.size() < h.size();
        Heading2 heading = (Heading2)
            (shouldRestrict ? (Heading) h.intersect(selector) : h);
        Table result = factory.createResult(heading);
        for (Iterator iterator = table.iterator(); iterator.hasNext();)
        {
            Tuple2 tuple = (Tuple2) iterator.next();
            // Membership is tested on the full tuple before narrowing, so two left tuples that
            // differ only outside selector can both pass.
            if (!relation.containsTuple(tuple))
            {
                result.addTupleWithoutHeadingCheck(shouldRestrict ? new Tuple2(
                    tuple.getValues().intersect(selector),
                    heading) : tuple);
            }
        }
        return result;
    }

    private Heading2 heading;
    private Operator2 leftChild;
    private Operator2 rightChild;
    private RelationFactory relationFactory;
    private Set attributes;

    RelationUnion (Operator2 relation, 
        Operator2 relation2,
        Heading2 heading,
        RelationFactory factory,
        Set selector)
    {
        leftChild = relation;
        rightChild = relation2;
        this.heading = heading;
        relationFactory = factory;
        attributes = selector;
    }

    @Override
    public long getCardinality()
    {
        return leftChild.getCardinality() + rightChild.getCardinality();
    }

    @Override
    public Table buildRelation(
        Transaction transaction,
        IntersectableMap map,
        IntersectableMap outerMap)
    {
        // Both children are built with the same maps, the left first.
        Table lrelation = (Table)
            leftChild.buildRelation(transaction, map, outerMap);
        Table rrelation = (Table)
            rightChild.buildRelation(transaction, map, outerMap);
        return subtractRelations(lrelation, rrelation, heading, 
            relationFactory, attributes);
    }
}
