package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Implementation of the COSEC operator for a one argument of type ANGLE:
 * operator COSEC(a1 ANGLE) returns FLOAT;
 */
public final class COSEC_ANGLE
  implements OperatorImplementation_V0105 {
  
  /**
   * One ANGLE argument; Math.sin treats the double read from it as radians.
   */
  private static final String[] argumentTypeNames =
    {"ANGLE"}; //$NON-NLS-1$
  private static final TypeDeclaration returnTypeDeclaration =
    TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

  /**
   * @see OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // Cosecant is computed as 1/sin. A sine of exactly zero gives an infinite double rather than
    // an exception, and -0.0 gives negative infinity. Near multiples of pi the magnitude is huge:
    // sin(pi) is about 1.22e-16, so the result is about 8.2e15.
    return DbmsFloatImplementation.getValueBuffer(1/
                     Math.sin(DbmsAngleImplementation.
                        getJavaDouble((ValueBuffer)
                           argumentBuffers.getFirst())));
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
    return "FLOAT"; //$NON-NLS-1$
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
