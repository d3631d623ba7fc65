/*
 * Relation source that returns TABLE_DUM whatever the transaction or operator map, and reports a
 * count of zero without evaluating anything.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

class DummyRelationSource extends TupleCollectionExpression {
    DummyRelationSource() {
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(Transaction tx, Map operatorMap) {
        return DbmsRelationImplementation.TABLE_DUM;
    }

    @Override
    public long count(Transaction tx) {
        return 0;
    }

}
