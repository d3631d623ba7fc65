/*
 * LEFTJOIN is implemented by rewriting it as text into UNION, JOIN, EXTEND and SEMIMINUS and
 * parsing that; one shared instance serves all uses.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

/**
 * Operator LEFTJOIN, expanded into a UNION of a JOIN and an EXTENDed SEMIMINUS
 */
final class LeftJoinOperator extends ComparisonOperator
{
  private LeftJoinOperator()
  {
  }

  static ComparisonOperator getInstance()
  {
    return INSTANCE;
  }

  Expression createOperator(String leftName, String expression, Transaction transaction, ParseContext context, IntersectableHashMap attributeNames, StringInterner parseTracker, boolean inConstraint)
  {
    String[] attrs = splitPair(leftName, expression);
    // For leftName R and split parts A and B this parses
    // UNION(JOIN(R,A),EXTEND(SEMIMINUS(R,A),B)), so the second part becomes the EXTEND list for
    // the unmatched tuples.
    ExpressionWrapper wrapper = (ExpressionWrapper) Expression3.parse("UNION(JOIN(" + leftName + "," + attrs[0] + ")," + "EXTEND(SEMIMINUS(" + leftName + "," + attrs[0] + ")," + attrs[1] + "))", transaction, context, attributeNames, parseTracker, inConstraint);
    return wrapper.getView2();
  }

  String getName()
  {
    return "LEFTJOIN";
  }

  boolean isSymmetric()
  {
    return false;
  }

  private static ComparisonOperator INSTANCE = new LeftJoinOperator();
}
