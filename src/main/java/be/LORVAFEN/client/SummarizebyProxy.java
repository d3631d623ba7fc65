package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.Map;
import java.util.Set;

/**
 * Proxy for a SUMMARIZEBY of a single operand: SUMMARIZEBY(r,(A,B),(X(expr)...)), summarizing per
 * value of the attributes A and B. It is single-host exactly when its operand is.
 */
public class SummarizebyProxy extends RelationProxy {

  /** @param operand The relation to summarize
      @param byAttributes The names of the attributes to summarize by
      @param summaries The summary attribute names mapped to the text of their expressions */
  public SummarizebyProxy(RelationProxy operand, Set byAttributes, Map summaries) {

    // The host is taken from the operand, so the proxy and its operand report the same host.
    super(operand.getHost());

    relation=operand;
    this.byAttributes=byAttributes;
    this.summaries=summaries;

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    // The by-attributes are listed in the Set's iteration order. The summaries are written in the
    // same form ExtendProxy uses for its attribute expressions.
    return "SUMMARIZEBY(" + relation.getHostExpressionEvaluationText() + ",(" + MyString.asCSV(byAttributes) + "),"
        + ExtendProxy.attributeExpressionListText(summaries) + ")";

  }

  private RelationProxy relation;
  private Set byAttributes;
  private Map summaries;

}
