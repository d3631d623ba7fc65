package be.LORVAFEN.client;

import java.util.Map;

/**
 * Proxy for a TRANSFORM of a single operand: TRANSFORM(r,(A(expr)B(expr))), which keeps only the
 * attributes named, each with the value of its expression. It is single-host exactly when its
 * operand is.
 */
public class TransformProxy extends RelationProxy {

  /** @param operand The relation to transform
      @param transformations The resulting attribute names mapped to the text of their expressions */
  public TransformProxy(RelationProxy operand, Map transformations) {

    // The host is taken from the operand, so the proxy and its operand report the same host.
    super(operand.getHost());

    relation=operand;
    this.transformations=transformations;

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    // Transformations are written in the same form ExtendProxy uses for EXTEND, in the Map's
    // iteration order.
    return "TRANSFORM(" + relation.getHostExpressionEvaluationText() + "," + ExtendProxy.attributeExpressionListText(transformations) + ")";

  }

  private RelationProxy relation;
  private Map transformations;

}
