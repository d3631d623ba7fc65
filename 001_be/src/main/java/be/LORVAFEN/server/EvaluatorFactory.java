/*
 * MapCombiner that builds a Row over a fixed KeyedIndex and attribute scheme for each pair of
 * maps, passing the second map before the first.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class EvaluatorFactory implements MapCombiner {
    private AttributeSet scheme;
    private KeyedIndex evaluator;

    EvaluatorFactory(AttributeSet scheme2, KeyedIndex evaluator2) {
        this.scheme = scheme2;
        this.evaluator = evaluator2;
    }

    @Override
    public IndexSearchEntry combine(IntersectableMap map, IntersectableMap map2, Transaction oldTransaction) throws ConstraintViolationException3 {
        return new Row(this.evaluator, map2, map, this.scheme, oldTransaction);
    }
}
