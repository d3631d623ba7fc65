/*
 * Wraps an operand proxy as RESTRICT(operand,condition), copying the condition text in as given,
 * with the operand's host and single-host status.
 */
package be.LORVAFEN.client;

public class RestrictProxy extends RelationProxy {

  public RestrictProxy(RelationProxy operand, String restriction) {
    
    super(operand.getHost());
    relation=operand;
    condition = restriction;
    
  }

  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  public String getHostExpressionEvaluationText() {

    return "RESTRICT(" + relation.getHostExpressionEvaluationText() + "," + condition +")";
    
  }

  private RelationProxy relation;
  private String condition;

}
