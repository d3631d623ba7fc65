/*
 * A type implementation that keeps only its own name and forwards every structural question to its
 * supertype implementation: possreps, encoding, equality, ordering and root type name. Type
 * membership succeeds on identity, on a case-insensitive name match, or through the supertype
 * chain. Externalization writes only the two type names. Reading resolves the supertype by name
 * through the TypeImplementationsManager singleton, so the supertype must already be registered
 * when an instance is read.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NotFoundException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Constrained type implementation.
 */
public class ConstrainedTypeImplementation
  extends AbstractTypeImplementation_V0105 {

  /**
   * Set either by the constructor or by readExternal. Every delegating getter dereferences it, so
   * it must be set before any of them is called.
   */
  private AbstractTypeImplementation_V0105 superTypeImplementation;

  /**
   * Constructor.
   * 
   * @param typeName The name of the type.
   * @param superType The supertype of this type.
   */
  public ConstrainedTypeImplementation(NameIdentifier typeName, AbstractTypeImplementation_V0105 superType) {
    super(typeName);
    superTypeImplementation = superType;
  }

  /**
   * @return The implementation of the supertype of this type.
   */
  public final AbstractTypeImplementation_V0105 getSuperTypeImplementation() {
    return superTypeImplementation;
  }
  
  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#getDefaultPossrepImplementation()
   */
  public PossRepImplementation getDefaultPossrepImplementation() {
    return this.superTypeImplementation.getDefaultPossrepImplementation();
  }
  
  /**
   * @see be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#getEncodingLength()
   */
  public final int getEncodingLength() {
    // The encoding length is the supertype's, so values of this type are stored in exactly the
    // supertype's format.
    return superTypeImplementation.getEncodingLength();
  }

  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#getEqualityOperatorImplementation()
   */
  public final OperatorImplementation_V0104 getEqualityOperatorImplementation() {
    return superTypeImplementation.getEqualityOperatorImplementation();
  }

  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#
   * getOrderingOperatorImplementation()
   */
  public final OperatorImplementation_V0104 getOrderingOperatorImplementation()
    throws TypeIsNotOrderedException {
    // A TypeIsNotOrderedException from the supertype propagates unchanged, so this type is ordered
    // only if its supertype is.
    return superTypeImplementation.getOrderingOperatorImplementation();
  }

  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#getPossrepImplementation(java.lang.String)
   */
  public PossRepImplementation getPossrepImplementation(String possrepName)
    throws NotFoundException {
    return superTypeImplementation.getPossrepImplementation(possrepName);
  }

  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#getPossrepImplementations()
   */
  public MyReadOnlySet getPossrepImplementations() {
    return superTypeImplementation.getPossrepImplementations();
  }

  /**
   * @see be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#getRootTypeName()
   */
  public final String getRootTypeName() {
    return superTypeImplementation.getRootTypeName();
  }

  /**
   * @see be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#hasVariableLengthEncoding()
   */
  public final boolean hasVariableLengthEncoding() {
    return superTypeImplementation.hasVariableLengthEncoding();
  }

  /**
   * @see be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#isOfType(be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105)
   */
  public final boolean isOfType(AbstractTypeImplementation_V0105 other) {
    // The check walks up the chain. For example, if C is constrained from B and B is itself a
    // ConstrainedTypeImplementation, C.isOfType(B) fails the first two tests but succeeds because
    // B.isOfType(B) matches on identity.
    if ((this == other) ||
        getTypeName().equalsIgnoreCase(other.getTypeName()) ||
        superTypeImplementation.isOfType(other)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#readExternal(java.io.ObjectInput)
   */
  public void readExternal(ObjectInput in)
    throws IOException {

    // The read order must mirror writeExternal: this type's name first, then the supertype's name.
    setTypeName(MyDataInputStream.getSmallUTFString(in));
    String superTypeName = MyDataInputStream.getSmallUTFString(in);
    
    try {
      // Only the name is stored, so the supertype is looked up again in the manager instead of
      // being deserialized.
      superTypeImplementation = TypeImplementationsManager
                                .getInstance()
                                .getTypeImplementation(NameIdentifier
                                                       .get(superTypeName));
    } catch (NotFoundException e) {
      // A missing supertype becomes an IOException carrying the NotFoundException as its cause,
      // which fits readExternal's declared exception.
      throw new IOException(e);
    }
  }
  
  /**
   * @see
   * be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal(ObjectOutput out) {

    // Only names are written; the supertype's own state is not written with this type.
    MyDataOutputStream.writeSmallUTF(getTypeName(), out);
    MyDataOutputStream
      .writeSmallUTF(superTypeImplementation.getTypeName(), out);
  }
}
