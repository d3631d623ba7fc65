/*
 * Filters a source table by a predicate, optionally projecting the rows it keeps. Each source
 * tuple is bound into the transaction through the parent's view before the predicate is evaluated
 * for that row. Cost is taken from the source alone.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

/**
 * Keeps the tuples of the source for which the predicate evaluates to true.
 */
class SelectionOperator extends Operator2 {

    /**
     * View of the parent operator, taken at construction and used to bind each row into the
     * transaction.
     */
    private PredicateLookup bindings;
    private Operator2 source;
    private Predicate predicate;
    private Heading2 heading;
    private RelationFactory factory;
    private Set attributes;

    private static Table filterTuples(Table source, Predicate predicate, IntersectableMap parameters, Transaction context, Heading2 heading, RelationFactory factory, Set attributes, PredicateLookup view) {
        boolean project = heading.size() > attributes.size();
        Heading2 newHeading = null;
        if (project) {
            newHeading = (Heading2) heading.intersect(attributes);
        } else {
            newHeading = heading;
        }
        Table selected = factory.create(newHeading);
        for (Iterator iter = source.iterator(); iter.hasNext();) {
            Tuple2 tuple = (Tuple2) iter.next();
            // Binding must happen before the predicate is evaluated for this row.
            context.bind(view, tuple);
            ScalarValueBuffer result = (ScalarValueBuffer) predicate.evaluate(context, parameters).getValue();
            // A row is kept only when the predicate yields true.
            boolean include = DbmsBooleanImplementation.getJavaBoolean(result);
            if (include) {
                if (project) {
                    selected.addTupleWithoutHeadingCheck(new Tuple2(tuple.getValues().intersect(attributes), newHeading));
                } else {
                    selected.addTupleWithoutHeadingCheck(tuple);
                }
            }
        }
        return selected;
    }

    SelectionOperator(RelationOperator parent, Operator2 source, Predicate predicate, Heading2 heading, RelationFactory factory, Set attributes) {
        this.bindings = parent.getView();
        this.source = source;
        this.predicate = predicate;
        this.heading = heading;
        this.factory = factory;
        this.attributes = attributes;
    }

    @Override
    public Table evaluate(Transaction context, IntersectableMap parameters, IntersectableMap bindings) {
        Table right = source.evaluate(context, parameters, bindings);
        Table result = filterTuples(right, predicate, parameters, context, heading, factory, attributes, this.bindings);
        return result;
    }

    @Override
    public long estimateCost() {
        // Filtering is not counted; the cost equals the source's.
        return source.estimateCost();
    }

}
