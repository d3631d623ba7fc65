/*
 * Builds SEMIJOIN(left,right) text. It is single-host when the proxy operand is single-host and
 * the other operand is compatible with that host.
 */
package be.LORVAFEN.client;

/** Proxy for a semi join relation. */
public final class SemiJoinProxy extends RelationProxy {

  public SemiJoinProxy(IRelation left, IRelation right) {
    
    // At least one operand must be a proxy: the host is left's when left is one, otherwise
    // right's, and a right that is not a proxy then fails the cast.
    super(left.isProxy() ? ((RelationProxy)left).getHost() : ((RelationProxy)right).getHost());
    this.left=left;
    this.right=right;
    
  }

  final boolean isSingleHost() {

    return left.isProxy() ? ((RelationProxy)left).isSingleHost() && isHostCompatible(right) : ((RelationProxy)right).isSingleHost() && isHostCompatible(left);

  }

  public final String getHostExpressionEvaluationText() {

    return "SEMIJOIN(" + left.getHostExpressionEvaluationText() + "," + right.getHostExpressionEvaluationText() +  ")";

  }

  private IRelation left;
  private IRelation right;

}
