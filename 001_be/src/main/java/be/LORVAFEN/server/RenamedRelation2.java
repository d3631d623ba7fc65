/*
 * Wraps another operator and, when the relation is built, projects the inner operator's table onto
 * the stored heading and attribute set with the stored renames applied.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

final class RenamedRelation2 extends Operator2 {
    private Operator2 inner;
    private boolean flag;
    private Heading2 heading;
    private Set attributes;
    private Options renames;

    RenamedRelation2(Operator2 inner2, Heading2 heading2, Options renames2, Set renamedHeading, boolean intersect) {
        this.inner = inner2;
        this.heading = heading2;
        this.renames = renames2;
        this.attributes = renamedHeading;
        this.flag = intersect;
    }

    @Override
    public Table buildRelation(Transaction session, IntersectableMap intersectLeftAttributes, IntersectableMap intersectRightAttributes) {
        // The intersection attribute maps go to the inner operator unchanged; only the finished
        // table is projected.
        Table relation = this.inner.buildRelation(session, intersectLeftAttributes, intersectRightAttributes);
        return ProjectOperation.projectRelation(relation, this.heading, this.renames, this.attributes);
    }

    /**
     * The cardinality estimate is passed through from the inner operator unchanged.
     */
    @Override
    public long getCardinality() {
        return this.inner.getCardinality();
    }
}
