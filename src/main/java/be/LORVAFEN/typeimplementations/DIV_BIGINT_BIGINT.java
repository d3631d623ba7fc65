/*
 * Implements integer division for two BIGINT arguments by converting both buffers to BigInteger,
 * calling BigInteger.divide and packing the quotient back into a BIGINT buffer. The argument and
 * return type metadata are static and shared by all instances.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Implementation for the DIV operator on BIGINT arguments:
 * operator DIV(a1 BIGINT, a2 BIGINT) returns BIGINT;
 */
public final class DIV_BIGINT_BIGINT
  implements OperatorImplementation_V0105 {

  private static final String[] argumentTypeNames =
    new String[] {"BIGINT", //$NON-NLS-1$
                  "BIGINT"}; //$NON-NLS-1$
  private static final TypeDeclaration returnTypeDeclaration =
    TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BIGINT_I);

  /**
   * @see OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The first argument is the dividend and the last is the divisor. BigInteger.divide truncates
    // toward zero, so -7 DIV 2 gives -3, and a zero divisor throws ArithmeticException from
    // BigInteger.
    return DbmsBigintImplementation
      .getValueBuffer(DbmsBigintImplementation
                        .getJavaBigInteger((ValueBuffer)argumentBuffers
                                           .getFirst())
                        .divide(DbmsBigintImplementation
                                .getJavaBigInteger((ValueBuffer)argumentBuffers
                                                   .getLast())));
  }

  /**
   * @see OperatorImplementation_V0105#getArgumentTypeNames()
   */
  public String[] getArgumentTypeNames() {
    return argumentTypeNames;
  }
  
  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getReturnTypeDeclaration()
   */
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  /**
   *  @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getReturnTypeName()
   */
  public String getReturnTypeName()
  {
    // This must stay in agreement with returnTypeDeclaration, which is built from
    // TYPENAMES.BIGINT_I.
    return "BIGINT"; //$NON-NLS-1$
  }
  
  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getSignature()
   */
  public String getSignature() {
    return getClass().getSimpleName();
  }
  
  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#isDeterministic()
   */
  public boolean isDeterministic() {
    // The quotient depends only on the two argument values, so the same inputs always give the
    // same result.
    return true;
  }

  /**
   * Read object from externalizable stream.
   */
  public void readExternal(ObjectInput in) {
  }
  
  /**
   * Write object to externalizable stream.
   */
  public void writeExternal(ObjectOutput out) {
  }
}
