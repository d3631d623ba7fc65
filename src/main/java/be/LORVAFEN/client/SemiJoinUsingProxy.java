/*
 * Builds SEMIJOINUSING(left,right,(attributes)) text, with MyString.asCSV of the attribute set
 * inside the parentheses. Host and single-host rules follow the proxy operand.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;

/** Proxy for a semi join using relation. */
public final class SemiJoinUsingProxy extends RelationProxy {

  public SemiJoinUsingProxy(IRelation left, IRelation right, LinkedHashSet common) {
    
    // Needs at least one proxy operand; the host of left wins when both operands are proxies.
    super(left.isProxy() ? ((RelationProxy)left).getHost() : ((RelationProxy)right).getHost());
    this.left=left;
    this.right=right;
    attributes=common;
    
  }

  final boolean isSingleHost() {

    // isHostCompatible compares the other operand against this proxy's host, which was taken from
    // the operand tested first.
    return left.isProxy() ? ((RelationProxy)left).isSingleHost() && isHostCompatible(right) : ((RelationProxy)right).isSingleHost() && isHostCompatible(left);

  }

  public final String getHostExpressionEvaluationText() {

    return "SEMIJOINUSING(" + left.getHostExpressionEvaluationText() + "," + right.getHostExpressionEvaluationText() + ",(" + MyString.asCSV(attributes) + "))";

  }

  private IRelation left;
  private IRelation right;
  private LinkedHashSet attributes;

}
