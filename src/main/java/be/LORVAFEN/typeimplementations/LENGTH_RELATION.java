/*
 * Operator implementation mapping one RELATION argument to an INT cardinality, taken as the size
 * of the argument's tuple buffer set. Being stateless, it writes and reads nothing on
 * externalization and is reported deterministic.
 */
package be.LORVAFEN.typeimplementations;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * A node whose operator takes a RELATION value as argument and returns the
 * cardinality of a relation as an INT value.
 * 
 * @see Relation
 */
public final class LENGTH_RELATION
  implements OperatorImplementation_V0105 {
  
  private static final String[] argumentTypeNames = new String[] { "RELATION" };

  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration.INT;

  @Override
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The first argument must be a RelationBuffer rather than a plain ValueBuffer, or the cast
    // fails; three tuple buffers yield 3, and an empty set yields 0.
    RelationBuffer relationBuffer = (RelationBuffer) argumentBuffers.getFirst();
    return DbmsIntImplementation.getValueBuffer(relationBuffer.getTupleBufferSet().size());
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
    return "INT";
  }

  @Override
  public String getSignature() {
    return this.getClass().getSimpleName();
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }

  @Override
  public void readExternal(ObjectInput o) {
  }

  @Override
  public void writeExternal(ObjectOutput o) {
  }

}
