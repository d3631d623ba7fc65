/*
 * Builds a new LinkedList holding the varargs elements in argument order, copied out of the array.
 */
package be.LORVAFEN.util;

import java.util.Arrays;
import java.util.LinkedList;

public class MyLinkedList
{
    @SafeVarargs
    public static LinkedList createList(Object ...elements)
    {
        return new LinkedList(Arrays.asList(elements));
    }
}
