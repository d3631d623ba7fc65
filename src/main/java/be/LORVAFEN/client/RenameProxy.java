/*
 * Wraps an operand proxy in a RENAME expression, taking over the operand's host and its
 * single-host status.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.Map;

public class RenameProxy extends RelationProxy {

  /** @param operand The relation to rename
      @param renames The mapping of attribute names */
  public RenameProxy(RelationProxy operand,Map renames) {
    
    super(operand.getHost());

    relation=operand;
    this.renames=renames;

  }

  private String renameListText() {

    StringBuilder result = new StringBuilder("(");

    String separator= "";

    // Each entry must map a NameIdentifier to a NameIdentifier, and pairs are written key,value in
    // the map's iteration order. So {A→B, C→D} gives (A,B,C,D), and an empty map gives ().
    for (Object nextObject : renames.entrySet()) {

      result.append(separator);
      result.append(((NameIdentifier)((Map.Entry)nextObject).getKey()).toString());
      result.append(',');
      result.append(((NameIdentifier)((Map.Entry)nextObject).getValue()).toString());
      separator= ",";

    }

    result.append(')');

    return result.toString();

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    // For operand text R and {A→B} the result is RENAME(R,(A,B)).
    return "RENAME(" + relation.getHostExpressionEvaluationText() + "," + renameListText() +  ")";

  }

  private RelationProxy relation;
  private Map renames;

}
