/*
 * Operator that builds the source's relation and projects it with
 * ProjectOperation.projectRelation, using the stored heading, options and projection set. Its
 * cardinality estimate is the source's estimate unchanged, because the projection is not counted
 * as extra cost.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

final class SelectExpression extends Operator2 {
    private Operator2 source;
    private boolean negated;
    private Heading2 attributes;
    private Set projection;
    private Options options;

    SelectExpression(Operator2 op1, Heading2 attributes2, Options options2, Set projection2, boolean negated2) {
        this.source = op1;
        this.attributes = attributes2;
        this.options = options2;
        this.projection = projection2;
        this.negated = negated2;
    }

    @Override
    public Table buildRelation(Transaction trans, IntersectableMap argumentMap, IntersectableMap localVars) {
        return ProjectOperation.projectRelation(this.source.buildRelation(trans, argumentMap, localVars), this.attributes, this.options, this.projection);
    }

    @Override
    public long getCardinality() {
        return this.source.getCardinality();
    }
}
