/*
 * Candidate key of a relation, stored as a read-only set of attribute name-identifiers. Its hash
 * is computed once at construction, and equality compares hashes first and then the sets.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MyListSet;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;

/**
 * Class that represents a Candidate Key in a relation 
 */
public class KeyDef
{
  private MyReadOnlySet attributeNameIdentifiers;
  /**
   * Hash of the name set, computed once in the constructor and returned by hashCode.
   */
  private int hash;
  
  /**
   * @deprecated Use {@link #KeyDef(Collection, boolean)} instead
   */
  @Deprecated
  public KeyDef(Collection attributeNames)
  {
    // Converts the string names to name-identifiers before delegating to the main constructor.
    this(new CollectionTransformer(StringToNameIdentifierTransformer.getInstance()).transformToSet(attributeNames), false);
  }
  
  public KeyDef(Collection attributeNameIdentifiers, boolean dummy)
  {
    this.attributeNameIdentifiers = new MyReadOnlySet(new MyListSet(attributeNameIdentifiers));
    hash = this.attributeNameIdentifiers.hashCode();
  }

  @Override
  public final boolean equals(Object value)
  {
    if (value instanceof KeyDef && equalsKeyDef((KeyDef)value))
      return true;
    return false;
  }
  
  public final boolean equalsKeyDef(KeyDef keyDef)
  {
    // A hash mismatch rules out equality cheaply before the set comparison runs.
    if ((keyDef.hash == hash) && keyDef.attributeNameIdentifiers.equals(attributeNameIdentifiers))
      return true;
    return false;
  }
  
  /**
   * @deprecated use {@link #getAttributeNameIdentifiers()} instead
   */
  @Deprecated
  public final MyReadOnlySet getAttributeNames()
  {
    // Builds a new set of strings on every call by converting each name-identifier.
    return new MyReadOnlySet(new CollectionTransformer(NameIdentifierToStringTransformer.getInstance()).transformToSet(attributeNameIdentifiers));
  }
  
  public final MyReadOnlySet getAttributeNameIdentifiers()
  {
    return attributeNameIdentifiers;
  }
    
  @Override
  public final int hashCode()
  {
    return hash;
  }
}
