/*
 * Operator implementation taking no arguments that obtains a long from MyUniqueID.getUniqueID and
 * returns it as a LONG value buffer.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyUniqueID;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * A node whose operator is the <code>LUID</code> operator, which generates a
 * unique identifier as a LONG value.
 */
public final class LUID
  implements OperatorImplementation_V0105 {

  private static final String[] argumentTypeNames = new String[0];

  /**
   * The return type declaration is resolved from the plain name LONG through NameIdentifier.
   */
  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get("LONG"));

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The argument list is never read, consistent with the empty argument type array.
    long resultValue = MyUniqueID.getUniqueID(null);
    return DbmsLongImplementation.getValueBuffer(resultValue);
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
    return "LONG";
  }

  @Override
  public String getSignature() {
    return this.getClass().getSimpleName();
  }

  /**
   * Returns false, because the result is drawn from MyUniqueID rather than computed from any
   * argument.
   */
  @Override
  public boolean isDeterministic() {
    return false;
  }

  @Override
  public void readExternal(ObjectInput o) {
  }

  @Override
  public void writeExternal(ObjectOutput o) {
  }

}
