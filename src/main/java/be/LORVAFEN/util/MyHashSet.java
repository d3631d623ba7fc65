package be.LORVAFEN.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Both methods accept null elements, as HashSet does; a second null counts as a repeat.
 */
public class MyHashSet
{
    @SafeVarargs
    public static HashSet createSet(Object ...elements)
    {
        // Duplicates are dropped silently.
        return new HashSet(Arrays.asList(elements));
    }

    /**
     * Fails on the first repeated element, e.g. (a, b, a), and reports the whole argument array.
     */
    @SafeVarargs
    public static HashSet validateDistinctAndCreateSet(Object ...elements) throws DuplicateException
    {
        HashSet hashSet = new HashSet();

        for (Object element : elements)
        {
            if (!hashSet.add(element))
            {
                throw new DuplicateException(elements);
            }
        }

        return hashSet;
    }

    private MyHashSet()
    {
    }
}
