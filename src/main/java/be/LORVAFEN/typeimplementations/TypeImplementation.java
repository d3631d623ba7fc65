package be.LORVAFEN.typeimplementations;

import java.util.Set;

/**
 * Implementation of a scalar type, as the server of the older generation sees it: its
 * possreps, and the logical sizes of its values with the physical sizes they take. The
 * types of the current generation derive from AbstractTypeImplementation_V0105 instead.
 */
public interface TypeImplementation
{
  /**
   * @return The possible representations of the type.
   */
  public Set getPossrepImplementations();

  /**
   * @param componentName The name of a possrep or of one of its components
   * @return The possrep of that name, or the one having that component.
   */
  public PossRepImplementation getPossrepImplementation(String componentName);

  /**
   * @return The possrep through which values are read and written by default.
   */
  public PossRepImplementation getDefaultPossrepImplementation();

  /**
   * @return The least logical size a value of the type may be declared with.
   */
  public int getMinLogicalSize();

  /**
   * @return The greatest logical size a value of the type may be declared with.
   */
  public int getMaxLogicalSize();

  /**
   * @return The logical size of a value when none is declared.
   */
  public int getDfltLogicalSize();

  /**
   * @param logicalSizeInBytes A logical size
   * @return The number of bytes a value of that logical size takes.
   */
  public int getPhysicalSizeFor(int logicalSizeInBytes);
}
