/*
 * Tells whether the key attributes are all covered by a scan, and maps the key values of a tuple
 * to a hash bucket number.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

final class OrderedTupleSet2 extends KeyValueExtractor {
    
    OrderedTupleSet2(LinkedHashSet keyAttributes) {
        super(keyAttributes);
    }

    @Override
    boolean matchesSets(Set scanAttributes, Set sortAttributes) {
        // A match requires that every key attribute shall be a scan attribute. 
        HashSet matches = new HashSet();
        Iterator keyAttributeIterator = this.getKeyAttributes().iterator();
        while (keyAttributeIterator.hasNext()) {
            NameIdentifier attribute = (NameIdentifier)keyAttributeIterator.next();
            if (scanAttributes.contains(attribute)) {
                matches.add(attribute);
            }
            else {
                // A single missing key attribute rejects the match; an empty key attribute set
                // accepts any scan.
                return false;
            }
        }
        return true;
    }

    static int hashBucket(LinkedHashMap keyMap, int bucketCount) {
        // combines the hash codes of the key values into a bucket number
        int result = 0;
        Iterator attributeValueIterator = keyMap.values().iterator();
        while (attributeValueIterator.hasNext()) {
            ValueBuffer v = (ValueBuffer)attributeValueIterator.next();
            // Shifting by 4 and adding gives result*17 + hashCode, in the map's insertion order;
            // values hashing 1 then 2 give 1, then 19.
            result = (result << 4) + result + v.hashCode();
        }
        // Masking clears the sign bit so the remainder lies in 0..bucketCount-1; 19 with 8 buckets
        // gives 3, and bucketCount zero throws.
        return (result & 0x7fffffff) % bucketCount;
    }
}
