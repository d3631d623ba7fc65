/*
 * Tests whether the first STRING argument starts with the second and returns one of the shared
 * BOOLEAN values. executeOperator turns the first two list elements into Java strings and
 * delegates to String.startsWith. The other methods report the signature, return type and
 * determinism, and the externalization methods are empty because the class keeps no state.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

public final class BEGINSWITH_STRING_STRING
implements OperatorImplementation_V0105
{
    //--------------------------------------------------------------------------
    //                         CLASS VARIABLES
    //--------------------------------------------------------------------------
    
    private static final String[] ARGUMENT_TYPES = { "STRING", "STRING" };
    
    //--------------------------------------------------------------------------
    //                             CONSTRUCTORS
    //--------------------------------------------------------------------------
    
    //--------------------------------------------------------------------------
    //                        CLASS BEHAVIOR METHODS
    //--------------------------------------------------------------------------
    
    //--------------------------------------------------------------------------
    //                     INSTANCE BEHAVIOR METHODS
    //--------------------------------------------------------------------------

    @Override
    public
    ValueBuffer executeOperator(LinkedList parameters)
    {
        String x1 = DbmsStringImplementation.getJavaString
            ((ScalarValueBuffer) parameters.get(0));
        String x2 = DbmsStringImplementation.getJavaString
            ((ScalarValueBuffer) parameters.get(1));
        
        // The comparison is exact and case-sensitive: "database" with "data" gives true, "data"
        // with "database" gives false, "Data" with "data" gives false, and any string with the
        // empty prefix gives true.
        return
            x1.startsWith(x2) ? 
                (ValueBuffer) DbmsBooleanImplementation.trueValue : 
                (ValueBuffer) DbmsBooleanImplementation.falseValue;
    }

    @Override
    public String[] getArgumentTypeNames()
    {
        return ARGUMENT_TYPES;
    }
    
    @Override
    public String getReturnTypeName()
    {
        return "BOOLEAN";
    }

    @Override
    public boolean isDeterministic()
    {
        return true;
    }

    public String getSignature() {
        return getClass().getSimpleName();
    }

  public TypeDeclaration getReturnTypeDeclaration()
  {
    // The declaration is built from the name returned by getReturnTypeName, so changing that
    // string changes this result too.
    return TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(getReturnTypeName()));
  }

  public void readExternal(ObjectInput in)
  {
  }

  /**
   * There is nothing to write because the operator has no instance fields, and readExternal
   * likewise reads nothing.
   */
  public void writeExternal(ObjectOutput out)
  {
  }
}
