package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Implementation of the COS operator for a one argument of type ANGLE:
 * operator COS(a1 ANGLE) returns FLOAT;
 */
public final class COS_ANGLE
  implements OperatorImplementation_V0105 {
  
  /**
   * One ANGLE argument; Math.cos treats the double read from it as radians.
   */
  private static final String[] argumentTypeNames =
    {"ANGLE"}; //$NON-NLS-1$
  private static final TypeDeclaration returnTypeDeclaration =
    TypeDeclaration.getTypeDeclaration(null, TYPENAMES.FLOAT_I);

  /**
   * @see OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The result lies in [-1, 1] for finite input; an angle of pi gives -1.0, and NaN or infinite
    // input gives NaN.
    return DbmsFloatImplementation
      .getValueBuffer(Math
                      .cos(DbmsAngleImplementation
                           .getJavaDouble((ValueBuffer)argumentBuffers
                                          .getFirst())));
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
