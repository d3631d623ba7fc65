package be.LORVAFEN.typeimplementations;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts a map keyed by NameIdentifier into the same map keyed by the Strings
 * of those identifiers; the values are kept.
 *
 * @see StringMapToNameIdentifierMapConverter
 */
public final class NameIdentifierMapToStringMapConverter {

    /**
     * Returns a new map in the iteration order of the given one.
     */
    public Map transform(Map nameIdentifierMap) {
        // LinkedHashMap keeps the iteration order of the given map.
        Map result = new LinkedHashMap();
        for (Iterator iterator = nameIdentifierMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Equal identifiers have equal strings and distinct ones have distinct strings, so no
            // two entries collide on a String key.
            result.put(((NameIdentifier) entry.getKey()).getString(), entry.getValue());
        }
        return result;
    }
}
