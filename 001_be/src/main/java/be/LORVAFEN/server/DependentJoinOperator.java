/*
 * Evaluates a nested-loop join in which the right side is evaluated again for each left tuple. The
 * left tuple's values for the left and right attribute names are put into a copy of the caller's
 * bindings under a "__C" prefix. The right source is then evaluated with those bindings and
 * filtered by the condition. Any remaining rows are joined with that single left tuple and
 * appended to the result. Cost is estimated once and cached.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins every tuple of the left source with the right source, evaluated with that tuple's attribute values bound.
 */
final class DependentJoinOperator extends Operator2 {

    private Operator2 leftSource;
    private Operator2 rightSource;
    private Set leftAttributes;
    private Set rightAttributes;
    private AttributeSet condition;
    private Heading2 heading;
    private RelationFactory factory;
    private Set attributes;
    /**
     * Row count of the outer child, read at construction; later changes to that child do not alter
     * the estimate.
     */
    private long outerCardinality;
    /**
     * A negative value means the cost has not been computed yet.
     */
    private long cachedCost = -1;

    DependentJoinOperator(RelationOperator outerChild, Operator2 leftSource, Operator2 rightSource, AttributeSet condition, Set leftAttributes, Set rightAttributes, Heading2 heading, Set attributes, RelationFactory factory) {
        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.condition = condition;
        this.leftAttributes = leftAttributes;
        this.rightAttributes = rightAttributes;
        this.heading = heading;
        this.attributes = attributes;
        this.factory = factory;
        this.outerCardinality = outerChild.getRowCount();
    }

    @Override
    public Table evaluate(Transaction context, IntersectableMap attributeValues, IntersectableMap relationValues) {
        Table leftTable = leftSource.evaluate(context, attributeValues, relationValues);
        // Copying leaves the caller's map untouched; one copy is reused for all left tuples, and
        // each iteration overwrites the same keys.
        final IntersectableHashMap bindings = (attributeValues == null) ? new IntersectableHashMap(): new IntersectableHashMap(attributeValues);

        // Projection applies only when fewer attributes are requested than the heading holds.
        boolean project = heading.size() > attributes.size();
        Heading2 newHeading = null;
        if (project) {
            newHeading = (Heading2) heading.intersect(attributes);
        } else {
            newHeading = heading;
        }
        Table result = factory.create(newHeading);
        // One scratch relation is reused for every left tuple; it is cleared before each tuple is
        // added, so the join sees exactly one left row.
        Relation temp = new Relation(leftTable.getHeading());
        for (Iterator iter = leftTable.iterator(); iter.hasNext();) {
            Tuple tuple = (Tuple) iter.next();
            Tuple2 tuple2 = (Tuple2)tuple;
            for (Iterator jter = leftAttributes.iterator(); jter.hasNext();) {
                String attributeName = (String)jter.next();
                bindings.put("__C" + attributeName, tuple2.getValue(attributeName)); //$NON-NLS-1$
            }
            for (Iterator jter = rightAttributes.iterator(); jter.hasNext();) {
                String attributeName = (String)jter.next();
                bindings.put("__C" + attributeName, tuple2.getValue(attributeName)); //$NON-NLS-1$
            }
            Table rightTable = rightSource.evaluate(context, bindings, relationValues);
            rightTable = Evaluator2.evaluate(rightTable, condition, bindings, context);
            // Left tuples with no matching right rows add nothing to the result.
            if (rightTable.size() > 0) {
                temp.clear();
                temp.addTupleWithoutHeadingCheck(tuple2);
                for (Iterator jter = JoinHelper.join(temp, rightTable, rightAttributes, heading, attributes, factory).iterator(); jter.hasNext();) {
                    Tuple joined = (Tuple)jter.next();
                    result.addTupleWithoutHeadingCheck(joined);
                }
            }
        }
        return result;
    }

    @Override
    public long estimateCost() {
        if (cachedCost < 0) {
            // Left cost plus one right evaluation per outer row: left 50, 100 outer rows and right
            // 20 give 50 + 100 * 20 = 2050.
            cachedCost = leftSource.estimateCost() + outerCardinality * rightSource.estimateCost();
            return cachedCost;
        } else {
            return cachedCost;
        }
    }

}
