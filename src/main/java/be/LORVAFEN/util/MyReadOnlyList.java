/*
 * Adds List's index methods to MyReadOnlyCollection: lookups go to the delegate, index mutators
 * throw UnsupportedOperationException, and list iterators and sublists come back wrapped. All its
 * methods are final.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class MyReadOnlyList extends MyReadOnlyCollection implements List
{
    private List delegate;

    public MyReadOnlyList(List delegate)
    {
        super(delegate);
        
        // The superclass holds the same list; this reference serves the List-only calls.
        this.delegate = delegate;
    }

    public final void add(int index, Object element)
    {
        throw new UnsupportedOperationException();
    }

    public final boolean addAll(int index, Collection c)
    {
        throw new UnsupportedOperationException();
    }

    public final Object get(int index)
    {
        return this.delegate.get(index);
    }

    public final int indexOf(Object o)
    {
        return this.delegate.indexOf(o);
    }

    public final int lastIndexOf(Object o)
    {
        return this.delegate.lastIndexOf(o);
    }

    public final ListIterator listIterator()
    {
        return new MyReadOnlyListIterator(this.delegate.listIterator());
    }

    public final ListIterator listIterator(int index)
    {
        return new MyReadOnlyListIterator(this.delegate.listIterator(index));
    }

    public final Object remove(int index)
    {
        throw new UnsupportedOperationException();
    }

    public final Object set(int index, Object element)
    {
        throw new UnsupportedOperationException();
    }

    public final List subList(int fromIndex, int toIndex)
    {
        // The sublist is the delegate's view, so later changes to the delegate show through it;
        // bad bounds throw from the delegate's subList.
        return new MyReadOnlyList(this.delegate.subList(fromIndex, toIndex));
    }
}
