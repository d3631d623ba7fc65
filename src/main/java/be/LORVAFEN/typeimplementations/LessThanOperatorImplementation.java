/*
 * Decorator that makes a less-than operator by calling a wrapped operator with its first two
 * arguments swapped: if the wrapped one computes greater-than, b > a is a < b. Argument types and
 * determinism are delegated to it.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Less-than operator implemented by calling a wrapped operator with its two
 * arguments swapped.
 */
public final class LessThanOperatorImplementation implements OperatorImplementation_V0105 {

  private OperatorImplementation_V0104 wrappedOperator;

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

  public LessThanOperatorImplementation(OperatorImplementation_V0104 operator) {
    wrappedOperator = operator;
  }

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // A new two-element list is built, leaving the caller's list untouched; arguments beyond the
    // second are dropped, and fewer than two throws IndexOutOfBoundsException.
    LinkedList swappedArgumentBuffers = new LinkedList<>(Arrays.asList((ValueBuffer) argumentBuffers.get(1), (ValueBuffer) argumentBuffers
            .getFirst()));
    return wrappedOperator.executeOperator(swappedArgumentBuffers);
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
    // Replaces the first three characters of the wrapped signature, so GT_INT_INT becomes
    // LT_INT_INT.
    return new StringBuilder("LT_").append(wrappedOperator.getSignature().substring("GT_".length())).toString();
  }

  @Override
  public boolean isDeterministic() {
    return wrappedOperator.isDeterministic();
  }

  @Override
  public void readExternal(ObjectInput o) {
  }

  @Override
  public void writeExternal(ObjectOutput o) {
  }

}
