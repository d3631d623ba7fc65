/*
 * A LinkedList that also keeps a HashMap from each element to its number of occurrences, so
 * contains is a hash lookup instead of a scan. Each mutating override calls the superclass first
 * and then adjusts the counts, keeping a key's count in step with the equal elements in the list.
 * A super call that throws leaves the counts as they were. Because lookups go through the map,
 * elements need hashCode consistent with equals.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class MyLinkedListBackedByHash extends LinkedList
{
    private static final long serialVersionUID = 1365378984860452259L;

    /**
     * An element with no occurrences has no key at all rather than a zero count.
     */
    private HashMap counts = new HashMap();

    public MyLinkedListBackedByHash()
    {
    }

    public boolean add(Object element)
    {
        boolean result = super.add(element);

        if (result)
        {
            incrementCount(element);
        }

        return result;
    }

    private void incrementCount(Object element)
    {
        if (this.counts.containsKey(element))
        {
            this.counts.put(element, new Integer(1 + ((Integer)counts.get(element)).intValue()));
        }
        else
        {
            this.counts.put(element, new Integer(1));
        }
    }

    private void decrementCount(Object element)
    {
        // An absent key is ignored. From {x=2}, two calls give {x=1} and then no key, after which
        // contains("x") is false.
        if (this.counts.containsKey(element))
        {
            int count = ((Integer)this.counts.get(element)).intValue();

            if (count > 1)
            {
                this.counts.put(element, new Integer(count - 1));
            }
            else
            {
                this.counts.remove(element);
            }
        }
    }

    public boolean addAll(Collection collection)
    {
        // Goes straight to the superclass's indexed addAll at the end; the overridden addAll(int,
        // Collection) counts too, so reaching it as well would count each element twice. An empty
        // collection returns false and skips counting.
        boolean result = super.addAll(size(), collection);

        if (result)
        {
            // The loop body is empty: each next() is counted in the update clause, walking the
            // collection a second time after the superclass copied it.
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); incrementCount(iterator.next()));
        }

        return result;
    }

    public Object removeFirst()
    {
        Object element = super.removeFirst();

        decrementCount(element);

        return element;
    }

    public Object removeLast()
    {
        Object element = super.removeLast();

        decrementCount(element);

        return element;
    }

    public void addFirst(Object element)
    {
        super.addFirst(element);

        incrementCount(element);
    }

    public void addLast(Object element)
    {
        super.addLast(element);

        incrementCount(element);
    }

    public boolean contains(Object element)
    {
        // Average constant time through the counts map instead of the list's linear scan.
        return this.counts.containsKey(element);
    }

    public boolean remove(Object element)
    {
        boolean result = super.remove(element);

        if (result)
        {
            decrementCount(element);
        }

        return result;
    }

    public boolean addAll(int index, Collection collection)
    {
        boolean result = super.addAll(index, collection);

        if (result)
        {
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); incrementCount(iterator.next()));
        }

        return result;
    }

    public void clear()
    {
        super.clear();

        this.counts.clear();

    }

    public Object set(int index, Object element)
    {

            Object replacedElement = super.set(index, element);

            // Replacing "y" with "x" turns {y=1} into {x=1}; setting an element to itself leaves
            // its count unchanged.
            decrementCount(replacedElement);

            incrementCount(element);

            return replacedElement;
    }

    public void add(int index, Object element)
    {
        super.add(index, element);

        incrementCount(element);
    }

    public Object remove(int index)
    {
        Object element = super.remove(index);

        decrementCount(element);

        return element;
    }

    public Object clone()
    {
        // A field-by-field copy would share this counts map between two lists, so cloning is
        // refused.
        throw new UnsupportedOperationException();
    }

    public Object poll()
    {
        Object result = super.poll();

        // A null result is taken as an empty list and leaves the counts as they are.
        if (result != null)
        {
            decrementCount(result);
        }

        return result;

    }

    public Object remove()
    {
        // Calls the superclass's removeFirst, not this class's, so the element is decremented here
        // once and not again by the overridden removeFirst.
        Object result = super.removeFirst();

        decrementCount(result);

        return result;
    }

    public Object pollFirst()
    {
        Object result = super.pollFirst();

        if (result != null)
        {
            decrementCount(result);
        }

        return result;
    }

    public Object pollLast()
    {
        Object result = super.pollLast();

        if (result != null)
        {
            decrementCount(result);
        }

        return result;
    }

    public ListIterator listIterator(int index)
    {
        // iterator, removeAll, retainAll, removeIf and a sublist's clear all change the list
        // through this iterator, so its remove, set and add keep the counts in step as well.
        final ListIterator iterator = super.listIterator(index);

        return new ListIterator()
        {
            // Element last returned by next or previous, which remove and set decrement; set
            // stores the new element here so a later remove decrements the right one.
            private Object lastReturned;

            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            public Object next()
            {
                return lastReturned = iterator.next();
            }

            public boolean hasPrevious()
            {
                return iterator.hasPrevious();
            }

            public Object previous()
            {
                return lastReturned = iterator.previous();
            }

            public int nextIndex()
            {
                return iterator.nextIndex();
            }

            public int previousIndex()
            {
                return iterator.previousIndex();
            }

            public void remove()
            {
                // The underlying call runs first, so an illegal remove throws
                // IllegalStateException with the counts untouched.
                iterator.remove();
                decrementCount(lastReturned);
            }

            public void set(Object element)
            {
                iterator.set(element);
                decrementCount(lastReturned);
                incrementCount(lastReturned = element);
            }

            public void add(Object element)
            {
                iterator.add(element);
                incrementCount(element);
            }
        };
    }

    public Iterator descendingIterator()
    {
        // The inherited one removes through a list iterator of its own, which the counts miss.
        final ListIterator iterator = listIterator(size());

        // Walks the counting list iterator backwards from the end, so remove goes through the
        // counting wrapper.
        return new Iterator()
        {
            public boolean hasNext()
            {
                return iterator.hasPrevious();
            }

            public Object next()
            {
                return iterator.previous();
            }

            public void remove()
            {
                iterator.remove();
            }
        };
    }

    public boolean removeLastOccurrence(Object element)
    {
        boolean result = super.removeLastOccurrence(element);

        if (result)
        {
            decrementCount(element);
        }

        return result;
    }
}
