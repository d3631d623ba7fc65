package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.MyReadOnlyMap;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Static helpers for possrep implementations: the conversions between the
 * NameIdentifier-keyed component maps of version 0105 and the String-keyed
 * maps of PossRepImplementation, and access in version 0105 terms to
 * possreps that do not implement PossRepImplementation_V0105.
 */

public final class MyPossrepImplementation {

    /**
     * <p>
     * @param typeDeclarationsMap map from component name (String) to the
     *        TypeDeclaration of the component
     * @return the map from component name to the name of the type of the
     *         component, in the same order
     */
    public static MyReadOnlyMap convertFromTypeDeclarationsMapToComponentNameMap(
        Map typeDeclarationsMap) {
        // LinkedHashMap keeps the iteration order of the given map, so component order survives.
        LinkedHashMap result = new LinkedHashMap();
        for (Iterator i = typeDeclarationsMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // Each value is cast to TypeDeclaration, so any other value throws ClassCastException.
            // The keys are copied as they are.
            result.put(entry.getKey(), ((TypeDeclaration) entry.getValue()).getTypeNameIdentifier().getString());
        }
        return new MyReadOnlyMap(result);
    }

    /**
     * <p>
     * @param identifierTypeDeclarationsMap map from component NameIdentifier
     *        to the TypeDeclaration of the component
     * @return the same map keyed by the component names as Strings, in the
     *         same order
     */
    public static ReadOnlyMap convertFromIdentifierTypeDeclarationsMapToTypeDeclarationsMap(
        Map identifierTypeDeclarationsMap) {
        LinkedHashMap result = new LinkedHashMap();
        for (Iterator i = identifierTypeDeclarationsMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // getString is uppercased, so a component identifier made from "x" is keyed "X" here.
            result.put(((NameIdentifier) entry.getKey()).getString(), entry.getValue());
        }
        return new MyReadOnlyMap(result);
    }

    /**
     * <p>
     * @return the map from component NameIdentifier to component
     *         TypeDeclaration of the possrep, also for a possrep that only
     *         knows its components by String name.
     */
    public static ReadOnlyMap getComponentIdentifierTypeDeclarationsMap(
        PossRepImplementation possrepImplementation) {
        // A 0105 possrep answers directly. Any other possrep has its String-keyed map rebuilt with
        // identifier keys.
        if (possrepImplementation instanceof PossRepImplementation_V0105)
            return ((PossRepImplementation_V0105) possrepImplementation).getComponentIdentifierTypeDeclarationsMap();
        LinkedHashMap result = new LinkedHashMap();
        for (Iterator i = possrepImplementation.getComponentTypeDeclarationsMap().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // NameIdentifier.get uppercases, so names differing only in case give one key, and the
            // later entry replaces the earlier one.
            result.put(NameIdentifier.get((String) entry.getKey()), entry.getValue());
        }
        return new MyReadOnlyMap(result);
    }

    /**
     * <p>
     * Creates a value of the possrep from component values keyed by
     * component NameIdentifier, also for a possrep that only takes component
     * values keyed by String name.
     * <p>
     * @throws InvalidValueException<br>
     */
    public static ValueBuffer valueFromIdentifierComponentValues(
        PossRepImplementation possrepImplementation,
        Map identifierComponentValues)
        throws InvalidValueException {
        // A 0105 possrep takes identifier keys directly. Any other possrep gets String keys built
        // below.
        if (possrepImplementation instanceof PossRepImplementation_V0105)
            return ((PossRepImplementation_V0105) possrepImplementation).valueFromIdentifierComponentValues(identifierComponentValues);
        LinkedHashMap componentValues = new LinkedHashMap();
        for (Iterator i = identifierComponentValues.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // The older possrep receives uppercased component names as keys.
            componentValues.put(((NameIdentifier) entry.getKey()).getString(), entry.getValue());
        }
        return possrepImplementation.valueFromComponentValues(componentValues);
    }

    private MyPossrepImplementation() {
    }
}
