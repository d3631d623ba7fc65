/*
 * A read-only list over a LinkedList that adds getFirst and getLast.
 */
package be.LORVAFEN.util;

import java.util.LinkedList;

public final class MyReadOnlyLinkedList extends MyReadOnlyList
{
    private LinkedList linkedDelegate;

    public MyReadOnlyLinkedList(LinkedList linkedList)
    {
        super(linkedList);

        // Kept with its LinkedList type because the superclass field is private and typed List; on
        // an empty list getFirst and getLast throw NoSuchElementException.
        this.linkedDelegate = linkedList;
    }

    public Object getFirst()
    {
        return this.linkedDelegate.getFirst();
    }

    public Object getLast()
    {
        return this.linkedDelegate.getLast();
    }
}
