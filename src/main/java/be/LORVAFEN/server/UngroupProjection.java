/*
 * Evaluates UNGROUP by expanding each source tuple: for every grouped relation-valued attribute,
 * each inner tuple gives one output tuple made of the outer non-grouped values plus that inner
 * tuple's values. collectUngroupedTuples is static and also serves IntervalCollapsingRelation.
 * evaluateToTuples first shrinks the heading to the requested attributes when fewer were
 * requested, and the expansion keeps only attributes of the heading it is given, which performs
 * the projection.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class UngroupProjection extends TupleCollectionExpression
{
  private CompiledExpression source;
  private Heading heading;
  /**
   * Requested attributes, taken from the set at construction.
   */
  private NameIdentifier[] attributeArray;
  private CollectionFactory builder;
  private HashMap groupedHeadings;  //NameIdentifier -> Heading

  static void collectUngroupedTuples(HashMap groupedHeadings, TupleBuffer tuple, Collection destinationCollection, Heading heading)
  {
    //place non-grouped attributes in destinationMap
    Map destinationMap = new HashMap();
    for(Iterator it = tuple.getAttributeIdentifierValueMap().keySet().iterator();it.hasNext();)
    {
      NameIdentifier ident =(NameIdentifier)(it.next());
      // Keeps outer attributes that are neither grouped nor outside the heading, so a reduced
      // heading drops unrequested ones here.
      if(!groupedHeadings.containsKey(ident) && heading.containsAttribute(ident))
      {
        destinationMap.put(ident, tuple.valueBuffer(ident));
      }
    }

    //move through relation-valued attributes
    for(Iterator it = groupedHeadings.entrySet().iterator();it.hasNext();)
    {
      Map.Entry me = (Map.Entry)it.next();
      NameIdentifier nameID = (NameIdentifier)me.getKey();
      Heading gh = (Heading)me.getValue();

      //move through tuples in relation-valued attribute
      RelationBuffer rb = (RelationBuffer)(tuple.valueBuffer(nameID));
      for(Iterator ats = rb.getTupleBufferSet().iterator();ats.hasNext();)
      {
        TupleBuffer subtuple =(TupleBuffer)(ats.next());

        //collect attributes of subtuple
        for(Iterator it2 = gh.getAttributeNameIdentifiers().iterator();it2.hasNext();)
        {
          NameIdentifier gNameID =(NameIdentifier)(it2.next());
          // Inner attributes absent from the heading are skipped; the others are put into the same
          // destinationMap each time, overwriting the previous inner tuple's values.
          if(heading.containsAttribute(gNameID))
          {
            destinationMap.put(gNameID, subtuple.valueBuffer(gNameID));
          }
        }
        destinationCollection.add(new TupleBuffer(destinationMap, 0));
      }
    }
  }

  UngroupProjection(CompiledExpression source, HashMap groupedHeadings, Heading heading, CollectionFactory builder, Set attributes)
  {
    this.groupedHeadings = groupedHeadings;
    this.heading = heading;
    this.source = source;
    this.builder = builder;
    attributeArray = (NameIdentifier[])(attributes.toArray(new NameIdentifier[0]));
  }

  @Override
  public TupleCollectionBuffer evaluateToTuples(Transaction evaluationContext, Map params)
  {
    //determine which heading should be used
    boolean projectionNecessary = heading.getDegree() > attributeArray.length;
    // For example degree 5 with 3 requested attributes builds a heading from only those 3, which
    // collectUngroupedTuples then filters on.
    Heading reducedHeading = projectionNecessary ? new Heading(MyMap.intersect(heading.getAttributeIdentifiersMapping(), attributeArray), false) : heading;
    Collection result = builder.newCollection();

    //move through tuples
    RelationBuffer actualRelation = (RelationBuffer)(source.evaluate(evaluationContext, params));

    for(Iterator it = actualRelation.getTupleBufferCollection().iterator();it.hasNext();)
    {
      //collect all the new tuples extracted from the grouped attribute in a collection and add the non-grouped attributes to each tuple
      collectUngroupedTuples(groupedHeadings, (TupleBuffer)(it.next()),result, reducedHeading);
    }
    return(builder.toTupleCollection(result));
  }

  @Override
  public long count(Transaction evaluationContext)
  {
    // Source count unchanged, not the number of tuples ungrouping yields.
    return source.count(evaluationContext);
  }
}
