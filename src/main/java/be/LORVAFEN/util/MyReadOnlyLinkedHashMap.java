/*
 * A map over a LinkedHashMap that answers queries from it and throws UnsupportedOperationException
 * from clear, put, putAll and remove. Its entry, key and value views come back wrapped in the
 * MyReadOnly types, built anew on each call.
 */
package be.LORVAFEN.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MyReadOnlyLinkedHashMap implements ReadOnlyMap
{
    private LinkedHashMap delegate;

    private int cachedHashCode;

    public MyReadOnlyLinkedHashMap(LinkedHashMap delegate)
    {
        super();

        // Integer.MIN_VALUE marks the hash code as not yet computed.
        this.cachedHashCode = Integer.MIN_VALUE;
        this.delegate = delegate;
    }

    public void clear()
    {
        throw new UnsupportedOperationException();
    }

    public boolean containsKey(Object key)
    {
        return this.delegate.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return this.delegate.containsValue(value);
    }

    public Set entrySet()
    {
        return new MyReadOnlyEntrySet(this.delegate.entrySet());
    }

    public boolean equals(Object o)
    {
        // True for this map, for the delegate itself, or whatever the delegate's equals says about
        // o.
        return ((o == this) || (o == this.delegate) || this.delegate.equals(o));
    }

    public Object get(Object o)
    {
        return this.delegate.get(o);
    }

    public int hashCode()
    {
        // Computed once and reused, so it reflects the delegate at the first call; a delegate hash
        // equal to Integer.MIN_VALUE is recomputed every time.
        if (this.cachedHashCode == Integer.MIN_VALUE)
        {
            this.cachedHashCode = this.delegate.hashCode();
            return this.cachedHashCode;
        }
        else
        {
            return this.cachedHashCode;
        }
    }

    public boolean isEmpty()
    {
        return this.delegate.isEmpty();
    }

    public MyReadOnlySet keySet()
    {
        return new MyReadOnlySet(this.delegate.keySet());
    }

    public Object put(Object key, Object value)
    {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map t)
    {
        throw new UnsupportedOperationException();
    }


    public Object remove(Object key)
    {
        throw new UnsupportedOperationException();
    }

    public int size()
    {
        return this.delegate.size();
    }
    
    public String toString()
    {
        return this.delegate.toString();
    }

    public MyReadOnlyCollection values()
    {
        return new MyReadOnlyCollection(this.delegate.values());
    }

}
