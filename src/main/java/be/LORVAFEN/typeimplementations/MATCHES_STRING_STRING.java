package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * A node whose operator takes two STRING values as arguments, the second of
 * which is a regular expression, and returns whether the first instance
 * matches the regular expression of the second instance. The resulting value
 * carries the BOOLEAN type.
 * 
 * @see java.util.regex.Pattern
 */
public final class MATCHES_STRING_STRING
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "STRING", "STRING" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // Despite the local names, the pattern comes from the second argument (index 1) and the tested
    // value from the first.
    String firstRegularExpression = DbmsStringImplementation.getJavaString((ValueBuffer) argumentBuffers.get(1));
    String secondValue = DbmsStringImplementation.getJavaString((ValueBuffer) argumentBuffers.getFirst());
    // Pattern.matches must match the entire value. For example, "abc" against "b" is false, while
    // against ".*b.*" it is true. An invalid pattern throws PatternSyntaxException.
    boolean resultValue = Pattern.matches(firstRegularExpression, secondValue);
    // The shared constants are returned rather than a new buffer being built.
    return resultValue ? DbmsBooleanImplementation.trueValue : DbmsBooleanImplementation.falseValue;
  }

  @Override
  public String[] getArgumentTypeNames() {
    return argumentTypeNames;
  }

  @Override
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  @Override
  public String getReturnTypeName() {
    return "BOOLEAN";
  }

  @Override
  public String getSignature() {
    return this.getClass().getSimpleName();
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }
  
  @Override
  public void readExternal(ObjectInput o) {
  }

  @Override
  public void writeExternal(ObjectOutput o) {
  }

}
