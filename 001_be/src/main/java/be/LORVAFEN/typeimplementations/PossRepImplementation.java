package be.LORVAFEN.typeimplementations;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a possible representation of a scalar type.
 */
public interface PossRepImplementation
{
  /**
   * Gets the value of a component of a value of this possrep.
   * @param compName The component name
   * @param pason A value of this possrep
   * @return The component value
   */
  public ValueBuffer getComponentValue(String compName, ScalarValueBuffer pason);

  /**
   * @return The map of the components of this possrep, keyed by component name.
   */
  public Map getComponentNameMap();

  /**
   * @return The name of this possrep.
   */
  public String getPossrepName();

  /**
   * Converts an external representation into a value.
   * @param s The external representation
   * @return The value
   * @throws InvalidValueException
   */
  public ValueBuffer valueFromExternalRepresentation(String s) throws InvalidValueException;

  /**
   * Converts an external representation into a value.
   * @param s The external representation
   * @param type 
   * @return The value
   * @throws InvalidValueException
   */
  public ValueBuffer valueFromExternalRepresentation(String s, int type) throws InvalidValueException;

  /**
   * Converts a value into its external representation.
   * @return The external representation
   */
  public String valueToExternalRepresentation(ValueBuffer value);

  /**
   * Converts a value into its external representation in escaped form, as opposed to the plain
   * form returned by valueToExternalRepresentation. The escaping itself is left to each
   * implementation.
   */
  public String valueToEscapedExternalRepresentation(ValueBuffer value);

  /**
   * Creates a value of this possrep from its component values.
   * @param componentValues The component values, keyed by component name
   * @return The value
   */
  public ValueBuffer valueFromComponentValues(HashMap componentValues, int apim);
}
