/*
 * Membership check that grows a closure backwards from the checked tuple's right attribute values.
 * computeClosureFromMap evaluates the step expression once to get the starting tuples.
 * computeClosure then repeatedly binds each new tuple's left values under the right attribute
 * names and joins it with the step's matches until a round adds nothing. contains2 answers whether
 * the tuple lies in the result.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;
import be.LORVAFEN.util.MyMap;
import be.LORVAFEN.util.MyReadOnlyCollection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class TcloseLeftJoin implements SimpleMembershipCheck
{
  private CompiledExpression expression;
  private Map leftAttributes;
  private Map rightAttributes;
  
  /**
   * The same expression gives the starting set here and every later step inside computeClosure.
   */
  static Set computeClosureFromMap(HashMap inputBufferMap, Transaction evalCtx, Map ra, Map la, CompiledExpression commonExpr)
  {
    TupleCollectionBuffer baseTuples = (TupleCollectionBuffer)commonExpr.evaluate(evalCtx, inputBufferMap);
    return computeClosure(baseTuples.getTupleBufferCollection(), evalCtx, ra, la, commonExpr);
  }

  static Set computeClosure(MyReadOnlyCollection baseTuples, Transaction evalCtx, Map ra, Map la, CompiledExpression commonExpr)
  {
    // baseClosure collects all tuples found so far; tupleSet1 holds only the last round's new
    // ones, so each tuple is expanded once.
    Set baseClosure = new HashSet(baseTuples);
    
    HashMap inputBufferMap = new HashMap();
    HashMap matchVals = new HashMap();
    HashMap newTupleMap = new HashMap();
    
    Set tupleSet1 = new HashSet(baseTuples);
    Set tupleSet2 = new HashSet();
    
    // repeat until an iteration adds no new tuples
    do
    {
      for (Iterator iter1 = tupleSet1.iterator(); iter1.hasNext();)
      {
        TupleBuffer t1 = (TupleBuffer)iter1.next();
        inputBufferMap.clear();
        matchVals.clear();
        for (Iterator iter = ra.entrySet().iterator(); iter.hasNext();)
        {
          Entry e = (Entry)iter.next();
          NameIdentifier key = (NameIdentifier)e.getKey();
          NameIdentifier value = (NameIdentifier)e.getValue();
          
          // With ra {B->A}, "__CB" gets t1's A value. From t1 (A=2,B=3), a step returning
          // (A=1,B=2) yields the new tuple (A=1,B=3).
          inputBufferMap.put("__C" + key, t1.valueBuffer(value));
          matchVals.put(key, t1.valueBuffer(value));
        }
        
        RelationBuffer closure = (RelationBuffer)commonExpr.evaluate(evalCtx, inputBufferMap);
        
        for (Iterator iter = closure.getTupleBufferSet().iterator(); iter.hasNext();)
        {
          TupleBuffer t2 = (TupleBuffer)iter.next();

          // Result tuples keep only the ra-key attributes of t1 and the la-key attributes of the
          // match.
          newTupleMap.putAll(new HashMap(MyMap.intersect(t1.getAttributeIdentifierValueMap(), ra.keySet())));

          newTupleMap.putAll(new HashMap(MyMap.intersect(t2.getAttributeIdentifierValueMap(), la.keySet())));

          TupleBuffer newTuple = new TupleBuffer(newTupleMap, 0);
          
          // A tuple already found is neither added nor expanded again, which ends the loop on
          // cycles.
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
  
  TcloseLeftJoin(CompiledExpression baseDataset, Map la, Map ra)
  {
    expression = baseDataset;
    leftAttributes = la;
    rightAttributes = ra;
  }
  
  @Override
  public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments)
  {
    HashMap inputBufferMap = externalArguments == null ? new HashMap() : new HashMap(externalArguments);
    
    for (Iterator iter = rightAttributes.keySet().iterator(); iter.hasNext();)
    {
      NameIdentifier name = (NameIdentifier)iter.next();
      // Keys are built with name.getString(), and the values come from the checked tuple's right
      // attributes only, so its left values play no part in choosing the starting set.
      inputBufferMap.put("__C" + name.getString(), tuple.valueBuffer(name));
    }
    
    Set closure = computeClosureFromMap(inputBufferMap, transaction, rightAttributes, leftAttributes, expression);

    return closure.contains(tuple);
  }
  
  @Override
  public long getCost(Transaction transaction)
  {
    // Same multiplier as TcloseJoinEvaluator, so between the two, buildPlan keeps the one tried
    // first unless the step estimates differ.
    return 9L * expression.count(transaction);
  }
}
