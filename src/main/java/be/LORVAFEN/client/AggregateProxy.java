package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.Iterator;
import java.util.Map;

/**
 * A Proxy for an intermediate result of a query with an aggregate operation, 
 * that is part of a query evaluation on the client. 
 */
public class AggregateProxy extends RelationProxy {
	
  /**
   * @invar ...
   *   | relation != null
   */
  private RelationProxy relation;
  
  /**
   * The aggregated attributes and their aggregation function as a string.
   */
  private Map attributes;
  
  /**
   * The proxy reports the same host as the relation it aggregates; a null relation fails here with
   * a NullPointerException.
   */
  public AggregateProxy(RelationProxy relationproxy, Map attrs) {
    super(relationproxy.getHost());
    this.relation = relationproxy;
    // The map is kept as given, not copied. Its iteration order fixes the order of the attribute
    // list.
    this.attributes = attrs;
  }

  /**
   * The attribute list of the aggregation that is part of host expression.
   */
  private String buildAttributeList() {
    StringBuilder result = new StringBuilder();
    for (Iterator entries = this.attributes.entrySet().iterator(); entries.hasNext();) {
      Map.Entry entry = (Map.Entry) entries.next();
      // Keys must be NameIdentifiers and values Strings, or this cast throws. For example, key A
      // with value SUM gives "A(SUM)".
      result.append(((NameIdentifier) entry.getKey()).toString()).append('(').append((String) entry.getValue()).append(')');
    }
    return result.toString();
  }

  /** 
   * For an aggregate proxy, this is the value of the aggregated relation proxy.
   */
  @Override
  boolean isSingleHost() {
    return this.relation.isSingleHost();
  }

  /**
   * {@inheritDoc}
   * "AGGREGATE(&lt;relation's host expression evaluation text &gt;,(&lt;aggregate attribute list&gt;))"
   */
  @Override
  public String getHostExpressionEvaluationText() {
    // For example, relation text R and one entry A with SUM give "AGGREGATE(R,(A(SUM)))".
    return new StringBuilder("AGGREGATE(").append(
				this.relation.getHostExpressionEvaluationText()).append(",(").append(
				this.buildAttributeList()).append("))").toString();
	}
  
}
