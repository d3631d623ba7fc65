package be.LORVAFEN.client;

import java.util.Map;

/**
 * Proxy for a generalized transitive closure of a single operand:
 * GTCLOSE(r,(A,B,C,D),(X(expr)...)), with the attribute pairs as for TCLOSE and the attributes
 * computed along the paths. It is single-host exactly when its operand is.
 */
public class GTCloseProxy extends RelationProxy {

  /** @param operand The relation to close
      @param attributeMapping The attribute names mapped to the names they are paired with
      @param aggregations The computed attribute names mapped to the text of their expressions */
  public GTCloseProxy(RelationProxy operand, Map attributeMapping, Map aggregations) {

    // Host and single-host state both come from the one operand.
    super(operand.getHost());

    relation=operand;
    this.attributeMapping=attributeMapping;
    this.aggregations=aggregations;

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    // The pair list and the computed-attribute list reuse the TCLOSE and EXTEND writers, so all
    // three share one text format.
    return "GTCLOSE(" + relation.getHostExpressionEvaluationText() + "," + TCloseProxy.attributePairListText(attributeMapping) + ","
        + ExtendProxy.attributeExpressionListText(aggregations) + ")";

  }

  private RelationProxy relation;
  private Map attributeMapping;
  private Map aggregations;

}
