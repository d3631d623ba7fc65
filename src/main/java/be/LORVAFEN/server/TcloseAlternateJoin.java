/*
 * Computes a transitive closure as a compiled tuple-collection expression by growing a base set of
 * tuples one join step at a time. evaluateToTuples evaluates the base expression, passes its
 * tuples to closureTuplesAlt and wraps the result through the collection factory. Each round binds
 * values from the newest tuples as "__C"-prefixed parameters of the step expression. It then
 * combines each match with the tuple that produced it and keeps only tuples not seen before,
 * stopping when a round adds nothing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class TcloseAlternateJoin extends TupleCollectionExpression
{
  private Map leftAttributes;
  /**
   * Its keys pick what a new tuple keeps from the tuple being extended, and each entry supplies
   * one "__C" parameter binding per step.
   */
  private Map rightAttributes;
  private CompiledExpression baseExpression;
  private CompiledExpression stepExpression;
  private Set keptAttributes;
  private CollectionFactory resultFactory;
  
  /**
   * Semi-naive fixpoint: baseClosure holds every tuple found so far while tupleSet1 holds only the
   * previous round's additions, so each tuple is sent to the step expression once.
   */
  private static Collection closureTuplesAlt(MyReadOnlyCollection baseTuples, Map ra, Transaction evalCtx, Map la, CompiledExpression commonExpr, CollectionFactory resultBuilder, Set keptAttrs)
  {
    Collection baseClosure = new HashSet(baseTuples);
    
    HashMap inputBufferMap = new HashMap();
    HashMap newTupleMap = new HashMap();
    
    HashSet tupleSet1 = new HashSet(baseTuples);
    Set tupleSet2 = new HashSet();
    
    // repeat until an iteration adds no new tuples
    do
    {
      for (TupleBuffer t1 : (HashSet<TupleBuffer>) tupleSet1)
      {
        inputBufferMap.clear();
        for (Iterator iter = ra.entrySet().iterator(); iter.hasNext();)
        {
          Entry e = (Entry)iter.next();
          // For each ra entry, parameter "__C" plus the key gets t1's value of the entry's value
          // attribute. With ra {B->A} and la {A->B}, "__CB" gets t1's A value. If the step returns
          // the tuples whose B equals it, t1 (A=2,B=3) and match (A=1,B=2) give the new tuple
          // (A=1,B=3), so paths are extended backwards.
          inputBufferMap.put("__C" + e.getKey(), t1.valueBuffer((NameIdentifier)e.getValue()));
        }
        
        TupleCollectionBuffer closure = (TupleCollectionBuffer)commonExpr.evaluate(evalCtx, inputBufferMap);
        
        for (Iterator iter = closure.getTupleBufferCollection().iterator(); iter.hasNext();)
        {
          TupleBuffer t2 = (TupleBuffer)iter.next();

          // The new tuple takes the ra-key attributes from t1 and the la-key attributes from the
          // match; other attributes of the base tuples are not carried over.
          newTupleMap.putAll(new HashMap(MyMap.intersect(t1.getAttributeIdentifierValueMap(), ra.keySet())));

          newTupleMap.putAll(new HashMap(MyMap.intersect(t2.getAttributeIdentifierValueMap(), la.keySet())));

          TupleBuffer newTuple = new TupleBuffer(newTupleMap, 0);
          
          // Membership uses TupleBuffer equality, so a tuple reached by two paths is added and
          // expanded only once, which lets the loop end on cyclic data.
          if (!baseClosure.contains(newTuple))
          {
            baseClosure.add(newTuple);
            tupleSet2.add(newTuple);
          }
        }
      }
      // The next round sees only this round's additions; when there are none the closure is
      // complete.
      tupleSet1.clear();
      tupleSet1.addAll(tupleSet2);
      tupleSet2.clear();
    } while (tupleSet1.size() > 0);
    
    // Only the first tuple in iteration order is inspected. If it has more attributes than
    // keptAttrs, every tuple is projected onto keptAttrs into a resultBuilder collection;
    // otherwise the HashSet is returned unchanged.
    if ((baseClosure.size() > 0) && (((TupleBuffer)baseClosure.iterator().next()).getAttributeIdentifierValueMap().size() > keptAttrs.size()))
    {
      Collection projectedClosure = resultBuilder.newCollection();
      for (Iterator iter = baseClosure.iterator(); iter.hasNext();)
      {
        TupleBuffer t = (TupleBuffer)iter.next();
        projectedClosure.add(new TupleBuffer(MyMap.intersect(t.getAttributeIdentifierValueMap(), keptAttrs), 0));
      }
      
      return projectedClosure;
    }

    return baseClosure;
  }
  
  TcloseAlternateJoin(CompiledExpression baseDataset, CompiledExpression commonExpr, Map la, Map ra, Set keptAttrs, CollectionFactory resultBuilder)
  {
    rightAttributes = ra;
    leftAttributes = la;
    keptAttributes = keptAttrs;
    resultFactory = resultBuilder;
    baseExpression = baseDataset;
    stepExpression = commonExpr;
  }
  
  @Override
  public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap)
  {
    TupleCollectionBuffer baseBuffer = (TupleCollectionBuffer)baseExpression.evaluate(transaction, valueMap);
    
    return resultFactory.toTupleCollection(closureTuplesAlt(baseBuffer.getTupleBufferCollection(), rightAttributes, transaction, leftAttributes, stepExpression, resultFactory, keptAttributes));
  }

  @Override
  public long count(Transaction transaction)
  {
    // Cost estimate is the base estimate plus six times the step estimate, e.g. 100 and 20 give
    // 220.
    return baseExpression.count(transaction) + 6L * stepExpression.count(transaction);
  }
}
