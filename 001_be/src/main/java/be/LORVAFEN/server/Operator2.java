/*
 * Base for operators that build a table for a transaction from two maps and report a cardinality;
 * as a value resolver it wraps the built table in a RELATION-typed value.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableMap;

abstract class Operator2 implements ValueResolver {
    abstract Table buildRelation(Transaction transaction, IntersectableMap intersectableMap, IntersectableMap intersectableMap2);

    abstract long getCardinality();

    @Override
    public final TypedValue resolveValue(Transaction tx, IntersectableMap functionLibrary) {
        // The function library goes in the first map position and null in the second.
        Table table = buildRelation(tx, functionLibrary, null);
        return new TypedValue(ServerEngine.getTypeDescriptor("RELATION", tx), new RelationBuffer((AbstractRelation) table));
    }
}
