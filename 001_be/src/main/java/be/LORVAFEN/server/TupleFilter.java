/*
 * Operator that builds the source relation and keeps the tuples the condition accepts, optionally
 * narrowing them to a projection. The cardinality estimate adds condition.count() × costFactor to
 * the source's estimate; for example, 100 + 5 × 10 = 150. Conditions whose count is zero leave the
 * source estimate as it is.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

class TupleFilter extends Operator2 {
    private Operator2 source;
    private Condition condition;
    private Heading2 attributes;
    private Set projection;
    private Options options;
    private long costFactor;

    private static Table filterTuples(Relation sourceRelation, Condition condition2, Heading2 attributes2, Transaction trans, IntersectableMap argumentMap, IntersectableMap localVars, Options options2, Set projection2) {
        // Projection is applied only when the heading has more attributes than the projection set.
        // For example, a 4-attribute heading with a 2-name projection gives a 2-attribute result
        // heading, and each accepted tuple's values are cut down to match it.
        boolean projectionNeeded = attributes2.size() > projection2.size();
        Heading2 resultHeading = projectionNeeded ? (Heading2) attributes2.intersect(projection2) : attributes2;
        Table result = options2.createTable(resultHeading);
        for (Restriction t : (Iterable<Restriction>) sourceRelation) {
            if (condition2.accept(t, trans, argumentMap, localVars)) {
                // Tuples are added without a heading check because they were built against
                // resultHeading.
                result.addTupleWithoutHeadingCheck(projectionNeeded ? new Restriction(t.getValues().intersect(projection2), resultHeading) : t);
            }
        }
        return result;
    }

    TupleFilter(Operator2 operator, Condition condition2, Heading2 attributes2, Options options2, Set projection2, long costFactor2) {
        this.source = operator;
        this.condition = condition2;
        this.attributes = attributes2;
        this.options = options2;
        this.projection = projection2;
        this.costFactor = costFactor2;
    }

    @Override
    public Table buildRelation(Transaction trans, IntersectableMap argumentMap, IntersectableMap localVars) {
        return filterTuples((Relation) this.source.buildRelation(trans, argumentMap, localVars), this.condition, this.attributes, trans, argumentMap, localVars, this.options, this.projection);
    }

    @Override
    public long getCardinality() {
        return this.source.getCardinality() + (this.condition.count() * this.costFactor);
    }
}
