/*
 * Passes hasNext and next through to a wrapped iterator and refuses remove; all three are final,
 * so subclasses cannot allow removal.
 */
package be.LORVAFEN.util;

import java.util.Iterator;

public class MyReadOnlyIterator implements Iterator
{
    private Iterator delegate;

    public MyReadOnlyIterator(Iterator o)
    {
        this.delegate = o;
    }

    public final boolean hasNext()
    {
        return this.delegate.hasNext();
    }

    public final Object next()
    {
        return this.delegate.next();
    }

    /**
     * <p>This operation not supported for unmodifiable view.</p>
     */
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }
}
