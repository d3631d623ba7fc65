package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.Map;

/**
 * <p>
 * Possrep implementation version 0105: next to the String-keyed component
 * maps of PossRepImplementation, its components are also known by
 * NameIdentifier, and values are built from and split into
 * NameIdentifier-keyed component maps.
 * @see be.LORVAFEN.typeimplementations.PossRepImplementation14
 */

public interface PossRepImplementation_V0105
extends PossRepImplementation14 {

    /**
     * @return the map from component NameIdentifier to the TypeDeclaration of
     *         that component, in the order of the components.
     */
    public ReadOnlyMap getComponentIdentifierTypeDeclarationsMap();

    /**
     * Gets the value of a component of a value of this possrep.
     * @param componentName The component name
     * @param value A value of this possrep
     * @param heading The heading of the value, for non-scalar values; null otherwise
     * @return The component value
     */
    public ValueBuffer getComponentValue(String componentName, ValueBuffer value, Heading heading);

    /**
     * @param value A value of this possrep
     * @param heading The heading of the value, for non-scalar values; null otherwise
     * @return the component values of the value, keyed by component NameIdentifier
     */
    public MyReadOnlyMap getIdentifierComponentValues(ValueBuffer value, Heading heading);

    /**
     * Creates a value of this possrep from its component values.
     * @param identifierComponentValues The component values, keyed by component NameIdentifier
     * @return The value
     * @throws InvalidValueException
     */
    public ValueBuffer valueFromIdentifierComponentValues(Map identifierComponentValues) throws InvalidValueException;
}
