/*
 * Compiled form of a plain union. Both operand cursors are evaluated, and the left tuples are
 * copied into a new collection from the target factory. Right tuples are added only when the left
 * collection does not already contain them. Each added tuple is narrowed to the requested
 * attributes when either side carries more attributes than were requested.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ProjectedUnion extends TupleCollectionExpression
{
private CompiledExpression leftOperand, rightOperand;
private NameIdentifier[] attributes;
private CollectionFactory resultFactory;

ProjectedUnion(CompiledExpression op1, CompiledExpression op2, CollectionFactory targetFactory, Set requestedAttributes)
  {
  super();
  leftOperand=op1;
  rightOperand=op2;
  resultFactory=targetFactory;
  attributes=(NameIdentifier[])requestedAttributes.toArray(new NameIdentifier[] {});
  }
  
 @Override
 public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map localVariables)
  {
  Collection colTuples1, colTuples2, resultCollection;
  boolean mustProject;
  
  colTuples1=((TupleCollectionBuffer)leftOperand.evaluate(transaction,localVariables)).getTupleBufferCollection();
  colTuples2=((TupleCollectionBuffer)rightOperand.evaluate(transaction,localVariables)).getTupleBufferCollection();

  // Each side is judged by its first tuple only. For example, with 3 requested attributes, a left
  // tuple holding 5 makes every tuple on both sides be projected.
  mustProject=colTuples1.size()>0 && ((TupleBuffer)colTuples1.iterator().next()).getAttributeIdentifierValueMap().size()>attributes.length ||
              colTuples2.size()>0 && ((TupleBuffer)colTuples2.iterator().next()).getAttributeIdentifierValueMap().size()>attributes.length;
  
  resultCollection=resultFactory.newCollection();
  
  for (Iterator<TupleBuffer> it=colTuples1.iterator();it.hasNext();)
    {
    TupleBuffer tupleBuffer=it.next();
    
    resultCollection.add(mustProject?new TupleBuffer(MyMap.intersect(tupleBuffer.getAttributeIdentifierValueMap(),attributes),0):tupleBuffer);
    }
  
  for (Iterator<TupleBuffer> it=colTuples2.iterator();it.hasNext();)
    {
    TupleBuffer tupleBuffer=it.next();

    // The duplicate check compares the unprojected right tuple against the unprojected left
    // tuples.
    if (!colTuples1.contains(tupleBuffer))
      resultCollection.add(mustProject?new TupleBuffer(MyMap.intersect(tupleBuffer.getAttributeIdentifierValueMap(),attributes),0):tupleBuffer);
    }

  return resultFactory.toTupleCollection(resultCollection);
  }
  
 @Override
 public long count(Transaction transaction)
  {
  // This is the sum of both sides, and overlap is not subtracted.
  return leftOperand.count(transaction)+rightOperand.count(transaction);
  }
  
}
