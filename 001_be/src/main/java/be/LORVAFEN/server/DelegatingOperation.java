/*
 * buildRelation ignores the variables and argument relations and returns what the wrapped
 * ComputedRelation computes for the transaction, and the cardinality is always reported as zero.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

/**
 * Operator whose relation is computed by a given source relation.
 */
final class DelegatingOperation extends Operator2 {
  private ComputedRelation source;

  DelegatingOperation(ComputedRelation source) {
    this.source = source;
  }

  @Override
  public Table buildRelation(
      Transaction t, IntersectableMap vars,
      IntersectableMap argumentRelations
  ) {
    return source.computeRelation(t);
  }

  @Override
  public long getCardinality() {
    return 0;
  }
}
