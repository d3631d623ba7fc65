/*
 * Implements a BOOLEAN operator over a RELATION and a TUPLE that returns true when the single
 * tuple, minus the relation's tuples through the shared range-difference routine of
 * MINUSUSING_RELATION_RELATION, leaves no remainder. The constructors fix per instance the
 * attribute names and the per-attribute operator and type implementation maps, and every call
 * passes them to that routine unchanged. Argument and return type metadata are static and shared
 * by all instances.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyReadOnlyLinkedHashMap;
import be.LORVAFEN.util.MyReadOnlyMap;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implementation of the CONTAINST USING operator for a relation argument and a tuple argument.
 */
public final class CONTAINSTUSING_RELATION_TUPLE
  implements OperatorImplementation_V0105 {
  
  /**
   * The order here matches executeOperator, which reads the relation as the first argument buffer
   * and the tuple as the last.
   */
  private static final String[] argumentTypeNames =
    new String[] { "RELATION", "TUPLE" }; //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Shared by all instances; it must agree with the "BOOLEAN" name that getReturnTypeName returns.
   */
  private static final TypeDeclaration returnTypeDeclaration = TypeDeclaration
    .getTypeDeclaration(null, TYPENAMES.BOOLEAN_I);

  /**
   * The tuple heading's attribute names left after the supertype attribute identifiers are
   * excluded; these are the names the range difference works on.
   */
  private Set attributeNames;
  /**
   * Handed to the range-difference routine on each call and never modified here.
   */
  private MyReadOnlyLinkedHashMap attributeOperatorImplementations;
  private MyReadOnlyMap attributeTypeImplementations;

  /**
   * Constructor.
   */
  public CONTAINSTUSING_RELATION_TUPLE(Heading tupleHeading, LinkedList supertypeAttributeNameIdentifiers) {
    // Derives both maps from the same heading and identifier list that the other constructor uses
    // for attributeNames, so the names and maps stay consistent.
    this(tupleHeading,
      supertypeAttributeNameIdentifiers,
      IntervalMapsForHeading.getAttributeIntervalOperatorImplementationsMap(tupleHeading, supertypeAttributeNameIdentifiers),
      IntervalMapsForHeading.getAttributeIntervalTypeImplementationsMap(tupleHeading, supertypeAttributeNameIdentifiers));
  }
  
  /**
   * Constructor.
   */
  public CONTAINSTUSING_RELATION_TUPLE(Heading tupleHeading, 
                                       LinkedList supertypeAttributeNameIdentifiers,
                                       MyReadOnlyLinkedHashMap attributeOperatorImplementations,
                                       MyReadOnlyMap attributeTypeImplementations) {
    Heading subtypeHeading = tupleHeading.subHeadingExcluding(supertypeAttributeNameIdentifiers, false);
    attributeNames = subtypeHeading.getAttributeNameIdentifiers();
    this.attributeOperatorImplementations = attributeOperatorImplementations;
    this.attributeTypeImplementations = attributeTypeImplementations;
  }

  /**
   * @see be.LORVAFEN.typeimplementations.OperatorImplementation_V0105#executeOperator(java.util.LinkedList)
   */
  public ValueBuffer executeOperator(LinkedList argumentBuffers) {
    // The tuple is wrapped in a one-element list so it can be the left operand of the difference.
    // A non-empty result maps to false and an empty one maps to true, so the answer is the
    // negation of whether any part of the tuple survives.
    return (MINUSUSING_RELATION_RELATION.computeRangeDifferenceAndPack(MyLinkedList.createList(new TupleBuffer[] {(TupleBuffer)argumentBuffers.getLast()}),
                                                               ((RelationBuffer)argumentBuffers.getFirst()).getTupleBufferCollection(),
                                                               attributeNames,
                                                               attributeOperatorImplementations,
                                                               attributeTypeImplementations).size() > 0)
           ? DbmsBooleanImplementation.falseValue
           : DbmsBooleanImplementation.trueValue;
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
    // The simple class name serves as the signature, so renaming the class changes the signature.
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
