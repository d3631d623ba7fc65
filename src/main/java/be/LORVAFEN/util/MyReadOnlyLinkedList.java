package be.LORVAFEN.util;

import java.util.LinkedList;

public final class MyReadOnlyLinkedList extends MyReadOnlyList
{
    /**
     * The same list as the superclass delegate, kept with its LinkedList type for getFirst and
     * getLast. Both throw NoSuchElementException when the list is empty.
     */
    private LinkedList delegate2;

    public MyReadOnlyLinkedList(LinkedList linkedList)
    {
        super(linkedList);

        this.delegate2 = linkedList;
    }

    public Object getFirst()
    {
        return this.delegate2.getFirst();
    }

    public Object getLast()
    {
        return this.delegate2.getLast();
    }
}
