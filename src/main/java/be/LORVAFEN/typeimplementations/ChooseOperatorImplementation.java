/*
 * Implements a generic CHOOSE for one type, fixed by the name given to the constructor. The first
 * argument's boolean value decides whether the second or the third argument buffer is returned.
 * That buffer object is returned as is, with no new value built. The signature and return type
 * name are both derived from the type name stored in argumentTypeNames.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Implementation of the CHOOSE operator:
 * operator CHOOSE(a1 BOOLEAN, a2 T, a3 T) T;
 */
public final class ChooseOperatorImplementation
  implements OperatorImplementation_V0105 {
  
  private TypeDeclaration returnTypeDeclaration;
  private String[] argumentTypeNames;

  /**
   * Constructor.
   * 
   * @param name	Name of the type.
   */
  public ChooseOperatorImplementation(String name) {

    // Both branch slots carry the same type name, which is also the result type.
    argumentTypeNames = new String[] {"BOOLEAN", //$NON-NLS-1$
                                            name,
                                            name};

    returnTypeDeclaration =
      TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(name));
  }
  
  /**
   * @see  
   * be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
      // For example, CHOOSE(true, x, y) returns the buffer at index 1, which is x, and a false
      // flag returns the buffer at index 2, which is y.
      return DbmsBooleanImplementation
        .getJavaBoolean((ValueBuffer)argumentBuffers
                          .getFirst()) 
             ? (ValueBuffer)argumentBuffers.get(1)
             : (ValueBuffer)argumentBuffers.get(2);
  }

  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getArgumentTypeNames()
   */
  public String[] getArgumentTypeNames() {
    return argumentTypeNames;
  }

  /**
   * @see 
   * be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getReturnTypeDeclaration()
   */
  public TypeDeclaration getReturnTypeDeclaration() {
    return returnTypeDeclaration;
  }

  /**
   * @see
   * be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getReturnTypeName()
   */
  public String getReturnTypeName()
  {
    // Index 1 always holds the constructor's type name, so it names the result type.
    return argumentTypeNames[1];
  }

  /**
   * @see 
   * be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getSignature()
   */
  public String getSignature() {
    // For the name "INT", this builds "CHOOSE_BOOLEAN_INT_INT", which keeps the signature distinct
    // for each type.
    StringBuffer rc =
      new StringBuffer("CHOOSE_BOOLEAN_"); //$NON-NLS-1$
    rc.append(argumentTypeNames[1]);
    rc.append('_');
    rc.append(argumentTypeNames[2]);      
      
    return rc.toString();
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
