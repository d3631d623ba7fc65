/*
 * Ungroups the relation-valued attributes of each source tuple, then merges the resulting tuples
 * that agree on every non-interval-typed attribute by packing their interval values together, and
 * finally projects onto the requested attributes. evaluateToTuples evaluates the compiled source,
 * passes its tuples to the static partitionIntervals, and converts the collection through the
 * CollectionFactory. The tuple expansion itself is done by
 * UngroupProjection.collectUngroupedTuples. count forwards to the source, so it reports the
 * source's tuple count, not the ungrouped or packed count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class IntervalCollapsingRelation extends TupleCollectionExpression
{
  private CompiledExpression source;
  private Heading heading;
  /**
   * Requested attribute identifiers; output tuples are projected onto these only after packing, so
   * packing still sees every attribute of heading.
   */
  private Set attributes;            //collection of NameIdentifier
  private CollectionFactory builder;
  /**
   * Each grouped relation-valued attribute mapped to the heading of its inner relation, as passed
   * to collectUngroupedTuples.
   */
  private HashMap groupedHeadings;    //NameIdentifier -> Heading

  static private Collection partitionIntervals(MyReadOnlyCollection sourceRelation, HashMap groupedHeadings, Heading heading, CollectionFactory builder, Set attributes)
  {
    // Keyed by the map of non-interval attribute values; each value holds the tuples of that
    // partition, packed so far.
    HashMap result = new HashMap();
    LinkedList allIntervalTypedAttributeNameIdentifiersList = heading.getAllIntervalTypedAttributeNameIdentifiersList();
    MyReadOnlyLinkedHashMap intervalOperatorImplementations = IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(heading, allIntervalTypedAttributeNameIdentifiersList);
    MyReadOnlyMap intervalTypeImplementations = IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(heading, allIntervalTypedAttributeNameIdentifiersList);
    MyReadOnlySet nonIntervalTypedAttributes = heading.getAllNonIntervalTypedAttributeNameIdentifiers();

    for(Iterator it = sourceRelation.iterator();it.hasNext();)
    { // for each tuple
      TupleBuffer tuple = (TupleBuffer)(it.next());

      //build collection of ungrouped tuples extracted from this tuple together with the non-grouped attributes of this tuple
      Collection ungrouped = builder.newCollection();
      // Expands only the current source tuple, so the partitions below come from one source tuple
      // at a time.
      UngroupProjection.collectUngroupedTuples(groupedHeadings, tuple, ungrouped, heading);

      //partition in sets with the same non-interval-typed attributes
      for(Iterator partitionIt = DbmsRelationImplementation.partitionByIdentifier(ungrouped, nonIntervalTypedAttributes).entrySet().iterator(); partitionIt.hasNext();)
      {
        Map.Entry me = (Map.Entry)(partitionIt.next());
        Map nonIntervals = ((Map)me.getKey());
        Collection intervals = (Collection)me.getValue();
        // Keys from one partitionByIdentifier call are distinct map keys, so a hit here means an
        // earlier source tuple produced the same non-interval values; the two collections are
        // unioned and packed. The first occurrence is stored unchanged.
        if(result.containsKey(nonIntervals))
        { //found another partition, merge intervals between this one and previous ones
          result.put(nonIntervals, UNIONUSING_RELATION_RELATION.computeRangeUnionForSamePartitionRelationsAndPack((Collection)(result.get(nonIntervals)), intervals, intervalOperatorImplementations, intervalTypeImplementations));
        }
        else
        {
          result.put(nonIntervals, intervals);
        }
      }
    }

    // Projection is needed only when the heading has more attributes than were requested: for
    // example degree 4 with 3 requested attributes makes every tuple's map be intersected with the
    // 3 requested identifiers.
    boolean projectionNecessary = heading.getDegree() > attributes.size();
    Collection resultValues = builder.newCollection();
    for(Iterator groupIt = result.values().iterator();groupIt.hasNext();)
    {
      Collection tupleCollection = (Collection)(groupIt.next());
      for(Iterator tupleIt = tupleCollection.iterator();tupleIt.hasNext();)
      {
        TupleBuffer tuple = (TupleBuffer)(tupleIt.next());
        resultValues.add(projectionNecessary ? new TupleBuffer(MyMap.intersect(tuple.getAttributeIdentifierValueMap(), attributes), 0) : tuple);
      }
    }

    return(resultValues);
  }

  IntervalCollapsingRelation(CompiledExpression source, HashMap groupedHeadings, Heading heading, CollectionFactory builder, Set attributes)
  {
    this.groupedHeadings = groupedHeadings;
    this.heading = heading;
    this.source = source;
    this.builder = builder;
    this.attributes = attributes;
  }

  @Override
  public TupleCollectionBuffer evaluateToTuples(Transaction evaluationContext, Map params)
  {
    TupleCollectionBuffer actualRelation = (TupleCollectionBuffer)source.evaluate(evaluationContext, params);

    Collection result = partitionIntervals(actualRelation.getTupleBufferCollection(), groupedHeadings, heading, builder, attributes);

    return(builder.toTupleCollection(result));
  }

  @Override
  public long count(Transaction evaluationContext)
  {
    // Returns the source count unchanged; ungrouping and packing can make the real result larger
    // or smaller.
    return source.count(evaluationContext);
  }
}
