package be.LORVAFEN.typeimplementations;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts a map keyed by String into the same map keyed by the NameIdentifiers
 * of those Strings; the values are kept.
 *
 * @see NameIdentifierMapToStringMapConverter
 */
public final class StringMapToNameIdentifierMapConverter {

    /**
     * Returns a new map in the iteration order of the given one. Keys that
     * differ only in letter case give one identifier, the value of the last of
     * them is kept.
     */
    public Map transform(Map stringMap) {
        // LinkedHashMap keeps the input's iteration order; an empty map gives an empty map.
        Map result = new LinkedHashMap();
        for (Iterator iterator = stringMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // A key that is not a String throws ClassCastException.
            result.put(NameIdentifier.get((String) entry.getKey()), entry.getValue());
        }
        return result;
    }
}
