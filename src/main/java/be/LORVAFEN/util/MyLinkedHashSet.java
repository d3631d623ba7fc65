/*
 * Builds LinkedHashSets from varargs in first-occurrence order; one builder drops repeats
 * silently, the other rejects them.
 */
package be.LORVAFEN.util;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class MyLinkedHashSet
{
    @SafeVarargs
    public static LinkedHashSet createSet(Object ...elements)
    {
        return new LinkedHashSet(Arrays.asList(elements));
    }

    @SafeVarargs
    public static LinkedHashSet validateDistinctAndCreateInOrderSet(Object ...elements) throws DuplicateException
    {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        
        for (Object element : elements)
        {
            if (linkedHashSet.contains(element))
            {
                // The whole argument array goes into the exception; for (a, b, a) it is thrown at
                // the third element.
                throw new DuplicateException(elements);
            }
            
            linkedHashSet.add(element);
        }
        
        return linkedHashSet;
    }
}
