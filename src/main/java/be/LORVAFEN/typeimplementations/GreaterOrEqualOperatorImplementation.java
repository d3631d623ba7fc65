package be.LORVAFEN.typeimplementations;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Greater-or-equal operator implemented as the negation of a wrapped less-than operator.
 */
public final class GreaterOrEqualOperatorImplementation implements OperatorImplementation_V0105 {

  /**
   * This must be a less-than operator whose signature starts with a three-character prefix. Its
   * BOOLEAN result is negated, and its argument types are passed through.
   */
  private OperatorImplementation_V0104 wrappedOperator;

  /**
   * One BOOLEAN declaration is shared by every instance, whatever operator is wrapped.
   */
  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

  /**
   * Default constructor for externalisable, must be made public for
   * externalisable
   */
  @Deprecated
  public GreaterOrEqualOperatorImplementation() {
  }

  /**
   * @param operator the less-than operator for the same argument types
   */
  public GreaterOrEqualOperatorImplementation(OperatorImplementation_V0104 operator) {
    wrappedOperator = operator;
  }

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // Greater-or-equal is computed as NOT less-than.
    return DbmsBooleanImplementation.getNegatedJavaBooleanBuffer(wrappedOperator.executeOperator(argumentBuffers));
  }

  @Override
  public String[] getArgumentTypeNames() {
    // The argument types come straight from the wrapped operator. This operator therefore accepts
    // exactly what the less-than accepts.
    return wrappedOperator.getArgumentTypeNames();
  }

  @Override
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  @Override
  public String getReturnTypeName() {
    // The name is taken from the shared BOOLEAN declaration, not written out as a literal.
    return getReturnTypeDeclaration().getTypeName();
  }

  /**
   * The wrapped signature must be at least three characters long, or substring throws
   * StringIndexOutOfBoundsException.
   */
  @Override
  public String getSignature() {
    // The three-character prefix of the wrapped signature is swapped for "GE_", so "LT_INT_INT"
    // becomes "GE_INT_INT".
    return new StringBuilder("GE_").append(wrappedOperator.getSignature().substring("LT_".length())).toString();
  }

  @Override
  public boolean isDeterministic() {
    // This reports true regardless of what the wrapped operator reports.
    return true;
  }

  @Override
  public void readExternal(ObjectInput o) throws IOException, ClassNotFoundException {
    // The wrapped operator is the only state, so reading it back restores the whole object.
    // writeExternal writes exactly this one object.
    wrappedOperator = (OperatorImplementation_V0104) o.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput o) throws IOException {
    o.writeObject(wrappedOperator);
  }

}
