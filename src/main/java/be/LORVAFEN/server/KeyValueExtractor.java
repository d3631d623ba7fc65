package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A helper class specifying methods to (1) test if a special requirement holds
 * between two sets and (2) extract a map containing the key attributes' values,
 * in key order, up to the first missing one.
 */
abstract class KeyValueExtractor {
    private LinkedList keyAttributes = new LinkedList();
    /**
     * Key order follows the iteration order of the given set.
     */
    KeyValueExtractor(final LinkedHashSet keyAttributeNames) {
        for (Iterator ai = keyAttributeNames.iterator(); ai.hasNext();) {
            keyAttributes.addLast((NameIdentifier) ai.next());
        }
    }
    abstract boolean matchesSets(final Set o, final Set v);
    final LinkedHashMap extractKeyValues(final Map cachedMap) {
        final LinkedHashMap result = new LinkedHashMap();
        for (Iterator ki = keyAttributes.iterator(); ki.hasNext();) {
            NameIdentifier keyAttrName = (NameIdentifier) ki.next();
            ValueBuffer value = (ValueBuffer) cachedMap.get(keyAttrName);
            // Stops at the first missing key attribute, so the result is always a leading prefix
            // of the key. For keys (a,b,c) with b absent, only a is returned even if c is present.
            if (value == null) break;
            result.put(keyAttrName, value);
        }
        // No attributes found -> empty keymap
        return result;
    }
    final LinkedHashMap extractFrom(final ValueBlob record, final Transaction cx) {
        return extractKeyValues(record.getCachedMap(cx));
    }
    final LinkedList getKeyAttributes() {
        return keyAttributes;
    }
}
