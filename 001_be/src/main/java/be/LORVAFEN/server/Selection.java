/*
 * GROUP operator plus static helpers that build grouped relations. createOperator hands parsing to
 * GroupExpression. group and groupProjected split a relation through restrictTo on
 * renameAttributes and emit one tuple per resulting entry, adding a RELATION-valued attribute for
 * each GroupDefinition in attributeNames.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * GROUP operator, together with the static helpers that build grouped results
 */
final class Selection extends ComparisonOperator
{
  private Selection()
  {
  }

  /**
   * Groups the tuples of a relation on the given attributes, adding one relation-valued attribute per entry of attributeNames
   */
  static Relation group(Relation result, Set renameAttributes, IntersectableHashMap attributeNames, Heading2 heading)
  {
    // The RELATION type is looked up once and reused for every group attribute.
    AbstractDataType rt = ServerEngine.lookupType("RELATION", null);
    Relation type3 = new Relation(heading);
    // Each entry pairs a key tuple of grouping values with a relation, and each entry yields one
    // output tuple.
    Iterator j2 = result.restrictTo(renameAttributes).entrySet().iterator();
    while (j2.hasNext())
    {
      Map.Entry entry = (Map.Entry) j2.next();
      IntersectableHashMap duplicateTuple = (IntersectableHashMap) entry.getKey();
      Relation newRelation = (Relation) entry.getValue();

      IntersectableHashMap resultmap = new IntersectableHashMap();
      resultmap.putAll(duplicateTuple);
      Iterator i2 = attributeNames.entrySet().iterator();
      while (i2.hasNext())
      {
        Map.Entry entry2 = (Map.Entry) i2.next();
        // Each group attribute holds the entry's relation projected onto its GroupDefinition's
        // grouped attributes; two definitions add two relation-valued attributes.
        resultmap.put((String) entry2.getKey(), new TypedValue(rt, new RelationBuffer(ProjectOperation.projectTuples(newRelation, ((GroupDefinition) entry2.getValue()).getGroupedAttributes()))));
      }
      // No heading check is done, so heading must already list the key attributes and every group
      // attribute.
      type3.addTupleWithoutHeadingCheck(new Tuple2(resultmap, heading));
    }

    return type3;
  }

  /**
   * Like {@link #group}, but keeps only the attributes in allattributes and builds the result with the given factory
   */
  static Table groupProjected(Relation result, Set renameAttributes, IntersectableHashMap attributeNames, Heading2 heading, Set allattributes, RelationFactory factory)
  {
    Heading2 newHeading;
    // The heading is narrowed only when allattributes is smaller; e.g. 5 heading attributes with 3
    // kept give a 3-attribute heading.
    if (allattributes.size() < heading.size())
    {
      newHeading = (Heading2) heading.intersect(allattributes);
    }
    else
    {
      newHeading = heading;
    }
    Table type2 = factory.createResult(newHeading);

    Iterator j2 = result.restrictTo(renameAttributes).entrySet().iterator();
    while (j2.hasNext())
    {
      Map.Entry entry = (Map.Entry) j2.next();
      IntersectableMap duplicateTuple = (IntersectableMap) entry.getKey();
      Relation newRelation = (Relation) entry.getValue();

      IntersectableHashMap resultMap = new IntersectableHashMap();
      // Key values are cut to allattributes, yet every group attribute is still added, so
      // allattributes must include the group names to fit newHeading.
      resultMap.putAll(duplicateTuple.intersect(allattributes));
      Iterator i2 = attributeNames.entrySet().iterator();
      while (i2.hasNext())
      {
        Map.Entry entry2 = (Map.Entry) i2.next();
        resultMap.put((String) entry2.getKey(), new TypedValue(ServerEngine.lookupType("RELATION", null), new RelationBuffer(ProjectOperation.projectTuples(newRelation, ((GroupDefinition) entry2.getValue()).getGroupedAttributes()))));
      }
      type2.addTupleWithoutHeadingCheck(new Tuple2(resultMap, newHeading));
    }

    return type2;
  }

  Expression createOperator(String leftName, String expression, Transaction transaction, ParseContext context, IntersectableHashMap attributeNames, StringInterner parseTracker, boolean inConstraint)
  {
    return new GroupExpression(leftName, expression, transaction, context, attributeNames, parseTracker, inConstraint);
  }

  String getName()
  {
    return "GROUP";
  }

  boolean isSymmetric()
  {
    return true;
  }

  private static ComparisonOperator INSTANCE = new Selection();

  static ComparisonOperator getInstance()
  {
    return INSTANCE;
  }

  static final int ARITY = 3;
}
