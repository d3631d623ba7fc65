package be.LORVAFEN.client;

/**
 * Proxy for DIVIDEBYPER(dividend,divisor,per). Its host is that of the first operand that is a
 * proxy; it is single-host when every proxy operand is and the other operands fit that host.
 */
public final class DivideByPerProxy extends RelationProxy {

  private static LorvaFenServer firstProxyHost(IRelation dividend, IRelation divisor, IRelation per) {

    // At least one operand must be a proxy, or this cast fails.
    return dividend.isProxy() ? ((RelationProxy)dividend).getHost()
        : divisor.isProxy() ? ((RelationProxy)divisor).getHost() : ((RelationProxy)per).getHost();

  }

  public DivideByPerProxy(IRelation dividend, IRelation divisor, IRelation per) {

    // The host is picked from the arguments before the fields are set, so a call with no proxy
    // operand fails here.
    super(firstProxyHost(dividend, divisor, per));
    this.dividend=dividend;
    this.divisor=divisor;
    this.per=per;

  }

  private boolean isSingleHostOperand(IRelation operand) {

    return operand.isProxy() ? ((RelationProxy)operand).isSingleHost() && isHostCompatible(operand) : true;

  }

  /**
   * A proxy operand must be single-host and fit this proxy's host; a non-proxy operand never makes
   * this false.
   */
  final boolean isSingleHost() {

    return isSingleHostOperand(dividend) && isSingleHostOperand(divisor) && isSingleHostOperand(per);

  }

  public final String getHostExpressionEvaluationText() {

    return "DIVIDEBYPER(" + dividend.getHostExpressionEvaluationText() + "," + divisor.getHostExpressionEvaluationText() + ","
        + per.getHostExpressionEvaluationText() + ")";

  }

  private IRelation dividend;
  private IRelation divisor;
  private IRelation per;

}
