package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Proxy for a GROUP of a single operand: GROUP(r,X(A,B)), where the attributes A and B are grouped
 * into the relation-valued attribute X. It is single-host exactly when its operand is.
 */
public class GroupProxy extends RelationProxy {

  /** @param operand The relation to group
      @param groupings The new attribute names mapped to the collections of attribute names they
          group */
  public GroupProxy(RelationProxy operand, Map groupings) {

    super(operand.getHost());

    relation=operand;
    this.groupings=groupings;

  }

  @Override
  boolean isSingleHost() {

    return relation.isSingleHost();

  }

  @Override
  public String getHostExpressionEvaluationText() {

    StringBuilder result = new StringBuilder("GROUP(").append(relation.getHostExpressionEvaluationText()).append(',');

    for (Iterator i = groupings.entrySet().iterator(); i.hasNext();) {

      Map.Entry entry = (Map.Entry) i.next();
      // Each value must be a Collection of attribute names, or this cast throws
      // ClassCastException.
      result.append(entry.getKey()).append('(').append(MyString.asCSV((Collection) entry.getValue())).append(')');

    }

    // Several groupings follow each other with no separator, for example GROUP(r,X(A,B)Y(C)).
    return result.append(')').toString();

  }

  private RelationProxy relation;
  private Map groupings;

}
