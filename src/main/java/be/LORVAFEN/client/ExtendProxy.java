package be.LORVAFEN.client;

import java.util.Iterator;
import java.util.Map;

/**
 * Proxy for an EXTEND of a single operand: EXTEND(r,(A(expr)B(expr))). It is single-host exactly
 * when its operand is.
 */
public class ExtendProxy extends RelationProxy {

  /** @param operand The relation to extend
      @param extensions The new attribute names mapped to the text of their expressions */
  public ExtendProxy(RelationProxy operand, Map extensions) {

    // Host and single-host state both come from the one operand.
    super(operand.getHost());

    relation=operand;
    this.extensions=extensions;

  }

  /** Each entry is written as name(expression), with no separator, in map iteration order. */
  static String attributeExpressionListText(Map attributeExpressions) {

    // For example, a map of A to X+1 and B to Y gives (A(X+1)B(Y)); an empty map gives ().
    StringBuilder result = new StringBuilder("(");

    for (Iterator i = attributeExpressions.entrySet().iterator(); i.hasNext();) {

      Map.Entry entry = (Map.Entry) i.next();
      result.append(entry.getKey()).append('(').append(entry.getValue()).append(')');

    }

    return result.append(')').toString();

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    // The map is read on every call, so changes made to it after construction show in the text.
    return "EXTEND(" + relation.getHostExpressionEvaluationText() + "," + attributeExpressionListText(extensions) + ")";

  }

  private RelationProxy relation;
  private Map extensions;

}
