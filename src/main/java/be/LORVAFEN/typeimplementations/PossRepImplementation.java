package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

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
   * Gets the value of a component of a value of this possrep, scalar or not.
   * @param compName The component name
   * @param value A value of this possrep
   * @return The component value
   */
  public ValueBuffer getComponentValue(String compName, ValueBuffer value);

  /**
   * @return The map of the components of this possrep, keyed by component name.
   */
  public MyReadOnlyMap getComponentNameMap();

  /**
   * @return The map of the type declarations of the components of this possrep, keyed by component name.
   */
  public ReadOnlyMap getComponentTypeDeclarationsMap();

  /**
   * @param value A value of this possrep
   * @param heading The heading of the value, for non-scalar values; null otherwise
   * @return The component values of the value, keyed by component name.
   */
  public MyReadOnlyMap getComponentValues(ValueBuffer value, Heading heading);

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
  public default ValueBuffer valueFromExternalRepresentation(String s) throws InvalidValueException {
    return valueFromExternalRepresentation(s, (Heading) null);
  }

  /**
   * Converts an external representation into a value.
   * @param s The external representation
   * @param heading The heading of the value, for non-scalar values; null otherwise
   * @return The value
   * @throws InvalidValueException
   */
  public ValueBuffer valueFromExternalRepresentation(String s, Heading heading) throws InvalidValueException;

  /**
   * Converts an external representation into a value.
   * @param s The external representation
   * @param type 
   * @return The value
   * @throws InvalidValueException
   */
  public default ValueBuffer valueFromExternalRepresentation(String s, int type) throws InvalidValueException {
    return valueFromExternalRepresentation(s, (Heading) null);
  }

  /**
   * Converts a value into its external representation.
   * @return The external representation
   */
  public default String valueToExternalRepresentation(ValueBuffer value) {
    return valueToExternalRepresentation(value, null);
  }

  /**
   * Converts a value into its external representation.
   * @param heading The heading of the value, for non-scalar values; null otherwise
   * @return The external representation
   */
  public String valueToExternalRepresentation(ValueBuffer value, Heading heading);

  /**
   * @return The external representation prefixed with the type name, as in INT(5).
   */
  public String valueToExternalRepresentationVerbose(ValueBuffer value, Heading heading);

  /**
   * Converts a value into its external representation in escaped form, as opposed to the plain
   * form returned by valueToExternalRepresentation. The escaping itself is left to each
   * implementation.
   */
  public default String valueToEscapedExternalRepresentation(ValueBuffer value) {
    return valueToEscapedExternalRepresentation(value, null);
  }

  /**
   * Converts a value into its external representation in escaped form.
   * @param heading The heading of the value, for non-scalar values; null otherwise
   */
  public String valueToEscapedExternalRepresentation(ValueBuffer value, Heading heading);

  /**
   * @return The escaped external representation prefixed with the type name, as in STRING(a\(b\)).
   */
  public String valueToEscapedExternalRepresentationVerbose(ValueBuffer value, Heading heading);

  /**
   * Creates a value of this possrep from its component values.
   * @param componentValues The component values, keyed by component name
   * @return The value
   */
  public default ValueBuffer valueFromComponentValues(HashMap componentValues, int apim) {
    try {
      return valueFromComponentValues(componentValues);
    } catch (InvalidValueException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * Creates a value of this possrep from its component values.
   * @param componentValues The component values, keyed by component name
   * @return The value
   * @throws InvalidValueException
   */
  public ValueBuffer valueFromComponentValues(Map componentValues) throws InvalidValueException;
}
