package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlySet;

/**
 * The exception thrown if closure atributes are omitted. 
 */
public final class ClosureAttributesOmittedException
  extends RelationalAlgebraException {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 9206109314331761898L;

  /**
   * Constructor.
   */
  ClosureAttributesOmittedException(MyReadOnlySet attributeNameIdentifiers) {
    // The message is the text form of the omitted attribute name set.
    super(attributeNameIdentifiers.toString());
  }
}
