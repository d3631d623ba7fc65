/*
 * Wraps one tuple as a constant relation expression. The tuple is built from a map of attribute
 * names to values. getRelation and evaluateToTuples ignore the transaction and parameters and
 * return the same relation every time.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final class SingleTupleCollection extends TupleCollectionExpression {

    private RelationBuffer tuples = null;

    SingleTupleCollection(final Map valueMap) {

        // The map becomes a single TupleBuffer inside a one-element HashSet. The relation is built
        // once here and shared by every evaluation.
        this.tuples = new RelationBuffer(
                new HashSet(Arrays.asList(
                        new TupleBuffer[]{AggregateFactory.buildTupleBuffer(valueMap)})), true);
    }

    public RelationBuffer getRelation(
        final Transaction evaluationContext,
        final Map parameterMap) {
            
        return tuples;
    }

    @Override
    public long count(final Transaction evaluationContext) {
        return 0;
    }

    @Override
    public TupleCollectionBuffer evaluateToTuples(final Transaction evaluationContext, final Map parameterMap) {
        return getRelation(evaluationContext, parameterMap);   
    }
}
