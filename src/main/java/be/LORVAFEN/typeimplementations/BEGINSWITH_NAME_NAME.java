/*
 * Tests whether the first NAME argument begins with the second and returns one of the shared
 * BOOLEAN true or false values. executeOperator converts both list elements to Java strings and
 * uses String.startsWith, so the test is case-sensitive and an empty prefix always matches.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class BEGINSWITH_NAME_NAME
implements OperatorImplementation_V0105 {
    
    private static final String[] ARGUMENT_TYPES = { "NAME", "NAME" };

    @Override
    public
    ValueBuffer executeOperator(LinkedList parameters) {
        String str1 = DbmsNameImplementation.getJavaString
            ((ScalarValueBuffer) parameters.get(0));
        String str2 = DbmsNameImplementation.getJavaString
             ((ScalarValueBuffer)parameters.get(1));
        
        return
            str1.startsWith(str2) ?
                (ValueBuffer) DbmsBooleanImplementation.trueValue :
                (ValueBuffer) DbmsBooleanImplementation.falseValue;
    }

    @Override
    public String[] getArgumentTypeNames() {
        return ARGUMENT_TYPES;
    }

    @Override
    public String getReturnTypeName() {
        return "BOOLEAN";
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    public String getSignature() {
        // Returns the simple class name, here BEGINSWITH_NAME_NAME.
        return getClass().getSimpleName();
    }

  public TypeDeclaration getReturnTypeDeclaration()
  {
    return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(getReturnTypeName()));
  }

  /**
   * The class has no instance fields, so nothing is read or written during externalization.
   */
  public void readExternal(ObjectInput in)
  {
  }

  public void writeExternal(ObjectOutput out)
  {
  }
}
