package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.util.CollectionTransformer;
import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * {@link NameIdentifier} counterparts of the name list helpers of
 * {@link MyString}.
 */
public final class MyNameIdentifier {

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private MyNameIdentifier() {
    }

    /**
     * Splits a list of names on the separator and returns their identifiers
     * in the order written. Names are trimmed and empty names are skipped, so
     * "a, b,,c" gives [A, B, C].
     */
    public static LinkedList getNameIdentifiersInEntryOrder(String names, char separator) {
        // Each name goes through StringToNameIdentifierTransformer, so the identifiers come back
        // uppercased.
        return new CollectionTransformer(StringToNameIdentifierTransformer.getInstance())
            .transformToList(MyString.getNamesInEntryOrder(names, separator));
    }

    /**
     * Same as {@link #getNameIdentifiersInEntryOrder(String, char)}, but a
     * name given more than once (in any letter case) is kept only where it
     * first occurs.
     */
    public static LinkedHashSet getNameIdentifiersInEntryOrderWithoutDuplicates(String names, char separator) {
        // Identifiers are uppercased, so "a,B,A" gives [A, B]. LinkedHashSet keeps each one at its
        // first position.
        return new LinkedHashSet(getNameIdentifiersInEntryOrder(names, separator));
    }
}
