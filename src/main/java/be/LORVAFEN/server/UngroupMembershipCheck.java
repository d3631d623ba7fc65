/*
 * Tests whether a tuple occurs in an ungrouped relation without building that relation. contains2
 * cuts the candidate tuple into one sub-tuple per grouped attribute, binds the candidate's
 * remaining-attribute values as parameters, evaluates the compiled primary source and filters it
 * by the order specification. It answers true at the first primary tuple whose relation-valued
 * attributes each contain the matching sub-tuple. getCost is the source's tuple count.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//acts as a tuple filter by checking if a tuple is in a relation_ValueExpression

class UngroupMembershipCheck implements SimpleMembershipCheck
{
  private CompiledExpression source;
  private ConditionMap orderSpecification;
  private Heading heading;
  private HashMap groupedHeadings;                //NameIdentifier -> Headings
  private String tag;
  private Set attributes;

  UngroupMembershipCheck(CompiledExpression source, ConditionMap orderSpecification, HashMap groupedHeadings, Set attributes, Heading heading, String tag)
  {
    this.source = source;
    this.orderSpecification = orderSpecification;
    this.groupedHeadings = groupedHeadings;
    this.heading = heading;
    this.attributes = attributes;
    this.tag = tag;
  }

  @Override
  public boolean contains2(TupleBuffer tupleBuffer, Transaction evaluationContext, Map params)
  {
    //build buffer for grouped relations
    HashMap groupedValueBuffers = new HashMap();

    for(Iterator it = groupedHeadings.entrySet().iterator();it.hasNext();)
    {
      Map.Entry me = (Map.Entry)it.next();
      NameIdentifier nameID = (NameIdentifier)me.getKey();
      // The inner heading is read from heading's type declaration; the sub-tuple is the candidate
      // restricted to it, e.g. candidate {ID=1, X=5, Y=7} and inner heading {X, Y} give {X=5,
      // Y=7}.
      Heading gh = ((NonScalarTypeDeclaration)(heading.getTypeDeclarationWithoutException(nameID))).getHeading();
      groupedValueBuffers.put(nameID, new TupleBuffer(MyMap.intersect(tupleBuffer.getAttributeIdentifierValueMap(), gh.getAttributeNameIdentifiers()), 0));
    }

    // A copy keeps the caller's map unchanged; null params start from an empty map.
    HashMap newParams = params == null ? new HashMap() : new HashMap(params);
    for(Iterator it = attributes.iterator();it.hasNext();)
    {
      NameIdentifier nameID = (NameIdentifier)it.next();
      // Keys are "__C" + tag + attribute name, e.g. tag UG42 and attribute ID give __CUG42ID.
      newParams.put("__C" + tag + nameID.getString(), tupleBuffer.valueBuffer(nameID));
    }

    TupleCollectionBuffer availableTupleCollection = ((TupleCollectionBuffer)source.evaluate(evaluationContext, newParams));

    //for each tuple check containment of subrelations
    //contained if every grouped attribute occurs in belongingValueBuffers
    for(Iterator ats = RestrictOperation.filterTuples(availableTupleCollection.getTupleBufferCollection(), orderSpecification, newParams, evaluationContext).getTupleBufferCollection().iterator();ats.hasNext();)
    { //for each tuple
      TupleBuffer belongingValueBuffers = (TupleBuffer)ats.next();
      boolean containsTuple = true;
      //check if each grouped attribute occurs in belongingValueBuffers
      for(Iterator it = groupedHeadings.keySet().iterator();it.hasNext() && containsTuple;)
      {
        NameIdentifier ident =(NameIdentifier)(it.next());
        containsTuple = ((RelationBuffer)belongingValueBuffers.valueBuffer(ident)).getTupleBufferCollection().contains(groupedValueBuffers.get(ident));
      }
      if(containsTuple)
      {
        return(true);
      }
    }

    // Reached when the filtered collection is empty or no tuple in it holds every sub-tuple.
    return(false);
  }

  @Override
  public long getCost(Transaction evaluationContext)
  {
    return source.count(evaluationContext);
  }
}
