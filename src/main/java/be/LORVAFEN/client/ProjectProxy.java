package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.Set;

/**
 * Proxy for a PROJECT of a single operand: PROJECT(r,(A,B)). It is single-host exactly when its
 * operand is.
 */
public class ProjectProxy extends RelationProxy {

  /** @param operand The relation to project
      @param attributeNames The names of the attributes kept */
  public ProjectProxy(RelationProxy operand, Set attributeNames) {

    // Uses the operand's host, so a projection never moves evaluation to another server.
    super(operand.getHost());

    relation=operand;
    this.attributeNames=attributeNames;

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    // The operand text is nested as is, so projecting PROJECT(r,(A,B)) on A gives
    // PROJECT(PROJECT(r,(A,B)),(A)).
    return "PROJECT(" + relation.getHostExpressionEvaluationText() + ",(" + MyString.asCSV(attributeNames) + "))";

  }

  private RelationProxy relation;
  private Set attributeNames;

}
