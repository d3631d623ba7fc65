package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * Implementation of the CONTAINST operator for a relation argument and a tuple argument.
 */
public final class CONTAINST_RELATION_TUPLE
  implements OperatorImplementation_V0105 {
  
  /**
   * The relation is argument 0 and the tuple argument 1; executeOperator relies on these
   * positions.
   */
  private static final String[] argumentTypeNames =
    new String[] { "RELATION", "TUPLE" }; //$NON-NLS-1$ //$NON-NLS-2$

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration
    .getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

  /**
   * @see OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // Membership is decided by the tuple set's contains, so it depends on the tuple buffer's
    // equals and hashCode. No range or supertype handling happens here, unlike CONTAINSTUSING.
    return ((RelationBuffer)argumentBuffers.getFirst()).getTupleBufferSet().contains(argumentBuffers.get(1)) 
           ? DbmsBooleanImplementation.trueValue
           : DbmsBooleanImplementation.falseValue;
  }

  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#getArgumentTypeNames()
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
    return "BOOLEAN"; //$NON-NLS-1$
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
