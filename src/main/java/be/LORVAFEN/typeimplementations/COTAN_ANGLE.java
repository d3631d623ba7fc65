package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Implementation of the COTAN operator for a one argument of type ANGLE:
 * operator COTAN(a1 ANGLE) returns FLOAT;
 */
public final class COTAN_ANGLE
  implements OperatorImplementation_V0105 {
  
  /**
   * One ANGLE argument; Math.tan treats the double read from it as radians.
   */
  private static final String[] argumentTypeNames =
    {"ANGLE"}; //$NON-NLS-1$
  private static final TypeDeclaration returnTypeDeclaration =
    TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

  /**
   * @see OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
      // Cotangent is computed as 1/tan. A tangent of exactly zero gives infinity, with the zero's
      // sign carried through. Near pi/2 Math.tan returns a huge finite value, so the result is
      // tiny but not exactly 0. pi/4 gives about 1.0.
      return DbmsFloatImplementation.
        getValueBuffer(1/
                     Math.tan(DbmsAngleImplementation.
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
