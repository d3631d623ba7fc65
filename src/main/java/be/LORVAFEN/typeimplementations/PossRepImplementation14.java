package be.LORVAFEN.typeimplementations;

/**
 * Possrep implementation whose component values can be taken from any value buffer.
 * @see be.LORVAFEN.typeimplementations.PossRepImplementation
 */
public interface PossRepImplementation14 extends PossRepImplementation
{
  /**
   * @param compName The component name
   * @param pason A value of this possrep
   * @return The component value
   */
  public ValueBuffer getComponentValue(String compName, ValueBuffer pason);
}
