/*
 * Membership check that starts from the tuples the step expression returns for the checked tuple's
 * left attribute values. It follows join steps forward through
 * TcloseRightJoin.closureTuplesFromMap and answers whether the tuple lies in that partial closure.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class TcloseJoinEvaluator implements SimpleMembershipCheck
{
  private CompiledExpression tupleExpression;
  private Map leftAttributes;
  private Map rightAttributes;
  
  TcloseJoinEvaluator(CompiledExpression rightOperand, Map leftAttributes, Map rightAttributes)
  {
    tupleExpression = rightOperand;
    this.leftAttributes = leftAttributes;
    this.rightAttributes = rightAttributes;
  }
  
  @Override
  public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments)
  {
    // Caller arguments are copied so the added bindings do not end up in externalArguments; null
    // means there are no outer arguments.
    HashMap inputBufferMap = externalArguments == null ? new HashMap() : new HashMap(externalArguments);
    
    // each left attribute value is bound as input parameter "__C<attribute>"
    for (Iterator iter = leftAttributes.keySet().iterator(); iter.hasNext();)
    {
      NameIdentifier name = (NameIdentifier)iter.next();
      inputBufferMap.put("__C" + name, tuple.valueBuffer(name));
    }
    
    Set closure = TcloseRightJoin.closureTuplesFromMap(inputBufferMap, transaction, rightAttributes, leftAttributes, tupleExpression);

    return closure.contains(tuple);
  }
  
  @Override
  public long getCost(Transaction transaction)
  {
    // Fixed multiplier on the step estimate, e.g. 50 gives 450; buildPlan compares this against
    // the other checks.
    return 9L * tupleExpression.count(transaction);
  }
}
