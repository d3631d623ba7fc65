package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * Operator that keeps the tuples of its child that the condition rejects,
 * projected on the given attributes when these are fewer than the heading's.
 */

class ExclusionFilter extends Operator2
{
    /**
     * Constructor
     * @param child
     * @param condition
     * @param heading
     * @param options
     * @param conditionWeight cost weight factor for evaluating the condition once
     * @param unwrapped
     */
    ExclusionFilter(Operator2 child, TupleVisitor condition, Heading2 heading, Options options, Set unwrapped, long conditionWeight)
    {
        this.child            = child;
        this.condition        = condition;
        this.options          = options;
        this.attributeNames   = unwrapped;
        this.conditionWeight  = conditionWeight;
        // Projects only when fewer names are given than the heading has. With a four-attribute
        // heading and two names, output tuples keep just those two.
        projected             = unwrapped.size() < heading.size();
        this.heading          = (Heading2) (projected ? (Heading) heading.intersect(unwrapped) : heading);
    }

    @Override
    public Table buildRelation(SessionState session, IntersectableMap bindings, IntersectableMap relvars)
    {
        Table rel = options.createTable(heading);
        Relation operand = (Relation)child.buildRelation(session, bindings, relvars);
        Iterator iter = operand.iterator();
        while (iter.hasNext()) {
            Tuple2 tuple = (Tuple2) iter.next();
            // Keeps only the tuples that the condition rejects.
            if (!condition.accept(tuple, session, bindings, relvars)) {
                rel.addTupleWithoutHeadingCheck(projected ? new Tuple2(tuple.getValues().intersect(attributeNames), heading) : tuple);
            }
        }
        return rel;
    }

    @Override
    public long getCardinality()
    {
        // The cost is the child's cardinality plus the weighted condition count. For example, 100
        // + 3 * 10 = 130.
        return child.getCardinality() + conditionWeight * condition.count();
    }

    private Set attributeNames;
    private TupleVisitor condition;
    private Operator2 child;
    private Options    options;
    private long   conditionWeight;
    private boolean projected;
    private Heading2 heading;
}
