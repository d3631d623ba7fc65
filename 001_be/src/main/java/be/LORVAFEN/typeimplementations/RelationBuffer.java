/*
 * Wraps an AbstractRelation as a ValueBuffer. Equality and hashing are delegated to the relation,
 * so two buffers over equal relations match.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.server.DbmsRelationImplementation;

/**
 * Value buffer that holds a relation.
 */
public final class RelationBuffer extends ValueBuffer
{
  /** The encapsulated relation. */
  private AbstractRelation relation;

  public RelationBuffer(AbstractRelation relation)
  {
    this.relation = relation;
  }

  public boolean equals(Object obj)
  {
    // The relation is dereferenced here and in hashCode, so the buffer must hold a non-null
    // relation.
    if (obj instanceof RelationBuffer &&
        relation.equals(((RelationBuffer) obj).getRelation()))
      return true;
    return false;
  }

  /**
   * Gets the encapsulated relation.
   * @return Relation
   */
  public AbstractRelation getRelation()
  {
    return relation;
  }

  public int hashCode()
  {
    // Consistent with equals, since both defer to the relation.
    return relation.hashCode();
  }

  public String toString()
  {
    // Prints as RELATION(...) around the relation type's external representation.
    return "RELATION(" + DbmsRelationImplementation.getInstance().valueToExternalRepresentation(this) + ')';
  }
}
