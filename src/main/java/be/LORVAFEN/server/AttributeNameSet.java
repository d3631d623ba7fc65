/*
 * Set of attribute names usable as a hash key. The names are wrapped read-only once, and their
 * hash is computed once in the constructor.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyListSet;
import be.LORVAFEN.util.MyReadOnlySet;

import java.util.Collection;
import java.util.Set;

class AttributeNameSet {
    final Set getAttributeNames() {
        return attributeNames;
    }

    private Set attributeNames;

    private int cachedHash;

    AttributeNameSet(Collection attributeNames) {
        this.attributeNames = new MyReadOnlySet(new MyListSet(attributeNames));
        this.cachedHash = this.attributeNames.hashCode();
    }

    @Override
    public final int hashCode() {
        return cachedHash;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof AttributeNameSet) {
            AttributeNameSet otherSet = (AttributeNameSet) other;

            // Comparing the cached hashes first skips the full set comparison when they differ.
            // Equal hashes still need the set check.
            if (otherSet.cachedHash == cachedHash && otherSet.attributeNames.equals(attributeNames))
                return true;
        }

        return false;
    }
}
