/*
 * Operator implementation that decodes one STRING argument into a Java String, lower-cases it, and
 * encodes the result back into a STRING value buffer. It is stateless, so externalization does
 * nothing.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * A node whose operator takes a STRING value as argument and returns it
 * converted to lower case as a STRING value.
 */
public final class LOWERCASE_STRING
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "STRING" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.STRING;

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    String value1 = DbmsStringImplementation.getJavaString((ValueBuffer) argumentBuffers.getFirst());
    // toLowerCase() with no argument follows the JVM default locale; for example AbC becomes abc,
    // and an empty string stays empty.
    return DbmsStringImplementation.getValueBuffer(value1.toLowerCase());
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
    return "STRING";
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
