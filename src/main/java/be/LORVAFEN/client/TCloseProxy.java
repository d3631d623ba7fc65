package be.LORVAFEN.client;

import java.util.Iterator;
import java.util.Map;

/**
 * Proxy for a TCLOSE of a single operand: TCLOSE(r,(A,B,C,D)), the attribute pairs A to B and C to
 * D flattened in map iteration order. It is single-host exactly when its operand is.
 */
public class TCloseProxy extends RelationProxy {

  /** @param operand The relation to close
      @param attributeMapping The attribute names mapped to the names they are paired with */
  public TCloseProxy(RelationProxy operand, Map attributeMapping) {

    // The host is taken from the operand, so the proxy and its operand report the same host.
    super(operand.getHost());

    relation=operand;
    this.attributeMapping=attributeMapping;

  }

  /** The pairs flattened as first,second: {A→B, C→D} gives "(A,B,C,D)". */
  static String attributePairListText(Map attributeMapping) {

    StringBuilder result = new StringBuilder("(");

    // The separator is empty before the first pair, so the text has no leading comma. An empty map
    // gives "()".
    String separator= "";

    for (Iterator i = attributeMapping.entrySet().iterator(); i.hasNext();) {

      Map.Entry entry = (Map.Entry) i.next();
      // Each key is written before its value, so swapping key and value in the map reverses the
      // pair.
      result.append(separator).append(entry.getKey()).append(',').append(entry.getValue());
      separator= ",";

    }

    return result.append(')').toString();

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    return "TCLOSE(" + relation.getHostExpressionEvaluationText() + "," + attributePairListText(attributeMapping) + ")";

  }

  private RelationProxy relation;
  private Map attributeMapping;

}
