/*
 * Compiled form of a union that packs interval attributes. Both operand cursors are evaluated,
 * left then right, and their tuple collections are merged and packed over the using attributes.
 * The result is then narrowed to the requested attributes, and the target factory wraps it. The
 * interval operator map, the type map and the set of non-using attributes are derived once from
 * the union heading in the constructor and reused on every evaluation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.IntervalMapsForHeading;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.typeimplementations.UNIONUSING_RELATION_RELATION;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class ProjectedRangeUnion extends TupleCollectionExpression
{
private CompiledExpression leftOperand, rightOperand;
private Set projectionAttributes;
private CollectionFactory resultFactory;
private MyReadOnlyLinkedHashMap operatorImplementations;
private Set remainingAttributes;
private Map typeImplementations;

ProjectedRangeUnion(CompiledExpression op1, CompiledExpression op2, Heading uHeading, CollectionFactory targetFactory, Set requestedAttributes, LinkedList usingAttributes)
  {
  super();
  leftOperand=op1;
  rightOperand=op2;
  operatorImplementations=IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(uHeading,usingAttributes);
  typeImplementations=IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(uHeading,usingAttributes);
  // Holds every heading attribute not named in the using list; it is passed to the pack step along
  // with the two interval maps.
  remainingAttributes=uHeading.subHeadingExcluding(new HashSet(usingAttributes),false).getAttributeNameIdentifiers();
  resultFactory=targetFactory;
  projectionAttributes=requestedAttributes;
  }//constructor
  
 @Override
 public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map localVariables)
  {
  Collection colTuples1, colTuples2, resultCollection;
  TupleBuffer tupleBuffer, tupleBuffer1;
  TupleCollectionBuffer buffer;

  buffer=(TupleCollectionBuffer)leftOperand.evaluate(transaction,localVariables);
  colTuples1=buffer.getTupleBufferCollection();
  
  buffer=(TupleCollectionBuffer)rightOperand.evaluate(transaction,localVariables);
  colTuples2=buffer.getTupleBufferCollection();
  
  colTuples1=UNIONUSING_RELATION_RELATION.computeRangeUnionAndPack(colTuples1,colTuples2,operatorImplementations,typeImplementations,remainingAttributes);
  
  // Projection runs only when the first packed tuple has more attributes than were requested, and
  // the first tuple's width is taken for all tuples. An empty result is passed through as is.
  if (colTuples1.size()>0 && ((TupleBuffer)colTuples1.iterator().next()).getAttributeIdentifierValueMap().size()>projectionAttributes.size())
    {
    resultCollection=resultFactory.newCollection();
    
    for (Iterator<TupleBuffer> it=colTuples1.iterator();it.hasNext();)
      {
      tupleBuffer1=it.next();
      tupleBuffer=new TupleBuffer(MyMap.intersect(tupleBuffer1.getAttributeIdentifierValueMap(),projectionAttributes),0);
      resultCollection.add(tupleBuffer);
      }
    }
  else resultCollection=colTuples1;
  
  return resultFactory.toTupleCollection(resultCollection);
  }
  
 @Override
 public long count(Transaction transaction)
  {
  // Estimated as the sum of both operand counts, with no deduction for overlap or packing.
  return leftOperand.count(transaction)+rightOperand.count(transaction);
  }
  
}
