/*
 * Wraps one parsed index expression. The constructor parses it against the given relvars, rejects
 * it if parsing collected any parameters, and records the relvars it reads. evaluate then computes
 * its value for a record laid out by a RecordType.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

import java.util.HashSet;

final class IndexAttribute {

  private HashSet seenRelvars = new HashSet();

  private int position;

  private Expression2 root;

  /**
   * Constructs an index attribute.
   */
  IndexAttribute(String expression, Relvar relvars, Transaction tn, int selector, boolean skipequals) {
    this.position = selector;
    IntersectableHashMap parms = new IntersectableHashMap();
    root = (Expression2) Expression3.parse(expression, tn, new Scope(null, relvars), parms,
        new StringInterner(), skipequals);
    // Any entry left in parms makes construction fail with error 321, which carries the collected
    // parameters.
    if (parms.size() > 0)
      throw new DbmsRuntimeException(321L, new Object[] { parms });
    root.collectRelvars(relvars, seenRelvars);
  }

  Attribute getHeading() {
    // This cast holds only when isIndexed is true; for any other root it throws
    // ClassCastException.
    return ((Attribute2) root).getReference();
  }

  TypedValue evaluate(Record tuple, RecordType ingredients) {
    IntersectableHashMap recordColumns = ingredients.toColumns(tuple);

    return root.evaluateJoin(null, null, recordColumns);
  }

  int getArity() {
    return root.getDegree();
  }

  int getPosition() {
    return position;
  }

  Expression2 getRoot() {
    return root;
  }

  boolean isIndexed() {
    return root instanceof Attribute2;
  }

}
