/*
 * Membership check that recomputes the full transitive closure of the driver relation and tests
 * whether a tuple belongs to it. The constructor compiles the driver with no conditions; if
 * compiling fails, the check is marked not computable.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TCLOSE_RELATION;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TupleCollectionBuffer;

import java.util.Map;

class TcloseComputer
  implements SimpleMembershipCheck
{
  private CompiledExpression baseExpression;
  /**
   * Cleared when compiling the driver throws; from then on contains2 answers false for every tuple
   * and getCost returns 0.
   */
  private boolean computable = true;
  private Map leftAttributes;
  private Map rightAttributes;
  
  TcloseComputer(BaseExpression driver, Map la, Map ra, Transaction transaction)
  {
    try
    {
      baseExpression = driver.compileAttributes(((NonScalarTypeDeclaration)driver.getReturnTypeDeclaration()).getHeading().getAttributeNameIdentifiers(), new ConditionMap(), true, transaction, CollectionFactory.SET_BASED);
    }
    catch (ServerException e)
    {
      computable = false;
    }
    
    leftAttributes = la;
    rightAttributes = ra;
  }
  
  @Override
  public boolean contains2(TupleBuffer tuple, Transaction transaction, Map externalArguments)
  {
    if (computable)
    {
      // Every call evaluates the whole driver and builds the whole closure afresh; nothing is kept
      // between calls.
      TupleCollectionBuffer driverBuffer = (TupleCollectionBuffer)baseExpression.evaluate(transaction, externalArguments);

      if (TCLOSE_RELATION.computeTclose(driverBuffer.getTupleBufferCollection(), leftAttributes, rightAttributes).contains(tuple)) {
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  public long getCost(Transaction transaction)
  {
    return computable ? baseExpression.count(transaction) : 0;
  }
}
