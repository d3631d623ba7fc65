/*
 * Returns the LONG one below its argument, failing instead of wrapping at Long.MIN_VALUE. Besides
 * the operator methods, it reports its simple class name as its signature and builds its return
 * type declaration from the return type name. It has no instance fields, so its externalization
 * methods read and write nothing.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class PRIORLONG_LONG implements OperatorImplementation_V0105
{
  private static final String[] argumentTypes = {"LONG"};

  public ValueBuffer executeOperator(LinkedList arguments)
  {
    long value;

    value = DbmsLongImplementation.getJavaLong((ScalarValueBuffer) arguments.get(0));
    // Only MIN_VALUE can overflow. The addition operator's message text is reused, filled in with
    // MIN_VALUE and -1 as the two operands.
    if (value == Long.MIN_VALUE)
      throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("PLUS_LONG_LONG.Overflow"), new String[]{Long.toString(Long.MIN_VALUE), "-1"})); //$NON-NLS-1$
    return DbmsLongImplementation.getValueBuffer(value - 1);
  }

  public String getReturnTypeName()
  {
    return "LONG";
  }

  public String[] getArgumentTypeNames()
  {
    return argumentTypes;
  }

  public boolean isDeterministic()
  {
    return true;
  }

  /**
   * The signature is the simple class name, PRIORLONG_LONG.
   */
  public String getSignature()
  {
    return getClass().getSimpleName();
  }

  public TypeDeclaration getReturnTypeDeclaration()
  {
    return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(getReturnTypeName()));
  }

  /**
   * Nothing is read or written because the object carries no fields.
   */
  public void readExternal(ObjectInput in)
  {
  }

  public void writeExternal(ObjectOutput out)
  {
  }
}
