/*
 * Combines two membership checks with OR, ordered by their estimated cost when the pair is built,
 * so the cheaper check runs first and the costlier one runs only when the first rejects the
 * candidate.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.TupleBuffer;

import java.util.Map;

class CostOrderedPair implements SimpleMembershipCheck
{
private static final double DISCOUNT=0.85;
private TupleMembershipCheck cheaperOperand, costlierOperand;

CostOrderedPair(TupleMembershipCheck firstOperand, TupleMembershipCheck secondOperand, Transaction transaction)
  {
  // The comparison is strict, so when both costs are equal the second operand is treated as the
  // cheaper one.
  boolean op1isCheapest=firstOperand.getCost(transaction)<secondOperand.getCost(transaction);
  
  cheaperOperand=op1isCheapest?firstOperand:secondOperand;
  costlierOperand=op1isCheapest?secondOperand:firstOperand;
  }
  
 @Override
 public boolean contains2(TupleBuffer candidate, Transaction transaction, Map tupleMappings)
  {
  return cheaperOperand.contains2(candidate,transaction,tupleMappings)||costlierOperand.contains2(candidate,transaction,tupleMappings);
  }

 @Override
 public long getCost(Transaction transaction)
  {
  // For example, costs of 100 and 200 give 100+(long)(0.85*200)=270.
  return cheaperOperand.getCost(transaction)+(long)(DISCOUNT*costlierOperand.getCost(transaction));
  }

}
