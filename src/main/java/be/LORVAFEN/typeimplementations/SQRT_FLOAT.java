/*
 * Computes the square root of a FLOAT as a new FLOAT. Its signature is the class name, and its
 * return type declaration is looked up from the name FLOAT. Having no fields, it externalizes
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class SQRT_FLOAT implements OperatorImplementation_V0105
{
  private static final String[] argumentTypes = {"FLOAT"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    // Math.sqrt returns NaN for negative input rather than throwing, so sqrt(-4.0) yields a NaN
    // FLOAT, while sqrt(-0.0) gives -0.0.
    return DbmsFloatImplementation.getValueBuffer(Math.sqrt(DbmsFloatImplementation.getJavaDouble((ValueBuffer) arguments.get(0))));
  }

  public String getReturnTypeName()
  {
    return "FLOAT";
  }

  public String[] getArgumentTypeNames()
  {
    return argumentTypes;
  }

  public boolean isDeterministic()
  {
    return true;
  }

  public String getSignature()
  {
    return getClass().getSimpleName();
  }

  public TypeDeclaration getReturnTypeDeclaration()
  {
    return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(getReturnTypeName()));
  }

  public void readExternal(ObjectInput in)
  {
  }

  public void writeExternal(ObjectOutput out)
  {
  }
}
