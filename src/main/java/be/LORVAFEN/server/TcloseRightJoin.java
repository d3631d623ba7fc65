/*
 * Transitive closure extended forwards from a base set of tuples. evaluateToTuples feeds the base
 * expression's tuples to closureTuples, which projects the result onto the requested attributes
 * when tuples carry more. closureTuplesFromMap and closureTuplesFromCollection run the same
 * fixpoint without projection, and TcloseJoinEvaluator calls them for membership checks. In each
 * round the newest tuples bind their right values under "__C"-prefixed left attribute names, and
 * the step expression's matches supply new right values. Only unseen tuples go on to the next
 * round.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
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

class TcloseRightJoin extends TupleCollectionExpression
{
  private Map leftAttributes;
  private Map rightAttributes;
  /**
   * baseExpression yields the starting tuples; stepExpression is evaluated once per expanded tuple
   * with fresh "__C" bindings.
   */
  private CompiledExpression baseExpression;
  private CompiledExpression stepExpression;
  private Set keptAttributes;
  private CollectionFactory resultFactory;
  
  /**
   * Same round structure as TcloseAlternateJoin.closureTuplesAlt with the roles swapped: bindings
   * come from la, t1 keeps its la-key attributes and the match supplies the ra-key attributes.
   */
  private static Collection closureTuples(MyReadOnlyCollection baseTuples, Map la, Map ra, Transaction evalCtx, CompiledExpression commonExpr, Set keptAttrs, CollectionFactory resultBuilder)
  {
    Collection baseClosure = new HashSet(baseTuples);
    
    HashMap inputBufferMap = new HashMap();
    HashMap newTupleMap = new HashMap();
    
    Set tupleSet1 = new HashSet(baseTuples);
    Set tupleSet2 = new HashSet();
    
    // repeat until an iteration adds no new tuples
    do
    {
      for (TupleBuffer t1 : (Set<TupleBuffer>) tupleSet1)
      {
        inputBufferMap.clear();
        for (Iterator iter = la.entrySet().iterator(); iter.hasNext();)
        {
          Entry e = (Entry)iter.next();
          // With la {A->B}, "__CA" gets t1's B value. If the step returns the tuples whose A
          // equals it, base {(1,2),(2,3),(3,4)} gains (1,3) and (2,4) in round one and (1,4) in
          // round two. Round three adds nothing and ends the loop.
          inputBufferMap.put("__C" + e.getKey(), t1.valueBuffer((NameIdentifier)e.getValue()));
        }
        
        TupleCollectionBuffer closure = (TupleCollectionBuffer)commonExpr.evaluate(evalCtx, inputBufferMap);
        
        for (Iterator iter = closure.getTupleBufferCollection().iterator(); iter.hasNext();)
        {
          TupleBuffer t2 = (TupleBuffer)iter.next();

          newTupleMap.putAll(new HashMap(MyMap.intersect(t1.getAttributeIdentifierValueMap(), la.keySet())));

          newTupleMap.putAll(new HashMap(MyMap.intersect(t2.getAttributeIdentifierValueMap(), ra.keySet())));

          TupleBuffer newTuple = new TupleBuffer(newTupleMap, 0);
          
          // A tuple already in baseClosure is neither added nor expanded again, so repeated paths
          // and cycles do not keep the loop going.
          if (!baseClosure.contains(newTuple))
          {
            baseClosure.add(newTuple);
            tupleSet2.add(newTuple);
          }
        }
      }
      tupleSet1.clear();
      tupleSet1.addAll(tupleSet2);
      tupleSet2.clear();
    } while (tupleSet1.size() > 0);
    
    // The first tuple in iteration order decides. If it carries more attributes than keptAttrs,
    // all tuples are projected into a resultBuilder collection; an empty closure is returned
    // unchanged.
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

  /**
   * The caller's bindings pick the starting set directly through the step expression, so no
   * separate base expression is needed.
   */
  static Set closureTuplesFromMap(HashMap inputBufferMap, Transaction evalCtx, Map ra, Map la, CompiledExpression commonExpr)
  {
    TupleCollectionBuffer baseTuples = (TupleCollectionBuffer)commonExpr.evaluate(evalCtx, inputBufferMap);
    return closureTuplesFromCollection(baseTuples.getTupleBufferCollection(), evalCtx, ra, la, commonExpr);
  }

  /**
   * Fixpoint without projection, returned as a HashSet for membership tests. The parameter order
   * is (ra, la), the reverse of closureTuples.
   */
  static Set closureTuplesFromCollection(MyReadOnlyCollection baseTuples, Transaction evalCtx, Map ra, Map la, CompiledExpression commonExpr)
  {
    HashMap matchVals = new HashMap();
    
    Set baseClosure = new HashSet(baseTuples);
    
    HashMap inputBufferMap = new HashMap();
    HashMap newTupleMap = new HashMap();
    
    Set tupleSet1 = new HashSet(baseTuples);
    Set tupleSet2 = new HashSet();
    
    do
    {
      for (TupleBuffer t1 : (Set<TupleBuffer>) tupleSet1)
      {
        inputBufferMap.clear();
        matchVals.clear();
        for (Iterator iter = la.entrySet().iterator(); iter.hasNext();)
        {
          Entry e = (Entry)iter.next();
          NameIdentifier key = (NameIdentifier)e.getKey();
          NameIdentifier value = (NameIdentifier)e.getValue();
          
          inputBufferMap.put("__C" + key, t1.valueBuffer(value));
          matchVals.put(key, t1.valueBuffer(value));
        }
        
        // Unlike closureTuples, this casts the step result to RelationBuffer, so the step
        // expression must produce one or a ClassCastException follows.
        RelationBuffer closure = (RelationBuffer)commonExpr.evaluate(evalCtx, inputBufferMap);
        
        for (Iterator iter = closure.getTupleBufferSet().iterator(); iter.hasNext();)
        {
          TupleBuffer t2 = (TupleBuffer)iter.next();
          
          // New tuples hold only the la-key attributes from t1 and the ra-key attributes from the
          // match.
          newTupleMap.putAll(new HashMap(MyMap.intersect(t1.getAttributeIdentifierValueMap(), la.keySet())));

          newTupleMap.putAll(new HashMap(MyMap.intersect(t2.getAttributeIdentifierValueMap(), ra.keySet())));

          TupleBuffer newTuple = new TupleBuffer(newTupleMap, 0);
          
          if (!baseClosure.contains(newTuple))
          {
            baseClosure.add(newTuple);
            tupleSet2.add(newTuple);
          }
        }
      }
      tupleSet1.clear();
      tupleSet1.addAll(tupleSet2);
      tupleSet2.clear();
    } while (tupleSet1.size() > 0);
    
    return baseClosure;
  }
  
  TcloseRightJoin(CompiledExpression baseDataset, CompiledExpression commonExpr, Map la, Map ra, Set keptAttrs, CollectionFactory resultBuilder)
  {
    leftAttributes = la;
    rightAttributes = ra;
    baseExpression = baseDataset;
    stepExpression = commonExpr;
    keptAttributes = keptAttrs;
    resultFactory = resultBuilder;
  }
  
  @Override
  public TupleCollectionBuffer evaluateToTuples(Transaction transaction, Map valueMap)
  {
    TupleCollectionBuffer baseBuffer = (TupleCollectionBuffer)baseExpression.evaluate(transaction, valueMap);
    return resultFactory.toTupleCollection(closureTuples(baseBuffer.getTupleBufferCollection(), leftAttributes, rightAttributes, transaction, stepExpression, keptAttributes, resultFactory));
  }
  
  @Override
  public long count(Transaction transaction)
  {
    // Base estimate plus six times the step estimate, as in TcloseAlternateJoin; createCursor
    // compares this against ClosureOperator's count.
    return baseExpression.count(transaction) + 6L * stepExpression.count(transaction);
  }
}
