/*
 * Decorator that makes a less-or-equal operator by running a wrapped operator on the same
 * arguments and negating its boolean result: if the wrapped one computes greater-than, NOT(a > b)
 * is a <= b. Argument types are delegated to it.
 */
package be.LORVAFEN.typeimplementations;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Less-or-equal operator implemented as the negation of a wrapped operator.
 */
public final class LessOrEqualOperatorImplementation implements OperatorImplementation_V0105 {

  private OperatorImplementation_V0104 wrappedOperator;

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

  public LessOrEqualOperatorImplementation(OperatorImplementation_V0104 operator) {
    wrappedOperator = operator;
  }

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The arguments are passed through unchanged, neither copied nor reordered.
    return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer(wrappedOperator.executeOperator(argumentBuffers));
  }

  @Override
  public String[] getArgumentTypeNames() {
    return wrappedOperator.getArgumentTypeNames();
  }

  @Override
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  @Override
  public String getReturnTypeName() {
    return getReturnTypeDeclaration().getTypeName();
  }

  @Override
  public String getSignature() {
    // Drops the first three characters of the wrapped signature, so GT_INT_INT becomes LE_INT_INT;
    // a signature shorter than three characters throws StringIndexOutOfBoundsException.
    return new StringBuilder("LE_").append(wrappedOperator.getSignature().substring("GT_".length())).toString();
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }

  @Override
  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    // Must mirror writeExternal: exactly one object is read back and used as the wrapped operator.
    wrappedOperator = (OperatorImplementation_V0104) o.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput o) throws IOException {
    o.writeObject(wrappedOperator);
  }

}
