package be.LORVAFEN.server;

import java.util.TreeSet;

/**
 * Sorted set holding one canonical String per distinct value.
 */
final class StringInterner extends TreeSet {

    private static final long serialVersionUID = 7098341262772181201L;

    StringInterner() {
        super();
    }

    // Returns the single stored instance equal to the given name, adding a copy first if absent
    String getName(String name) {
        // Stores a fresh copy so the caller's instance is not the one kept.
        if(!this.contains(name))
            this.add(new String(name));
        // The tail set begins at the equal element, so its first element is the stored instance.
        return (String) this.tailSet(name).iterator().next();
    }
}
