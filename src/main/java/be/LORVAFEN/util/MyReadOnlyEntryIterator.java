/*
 * Passes iteration through to a wrapped iterator of map entries, handing out each entry wrapped in
 * a new MyReadOnlyEntry and refusing remove.
 */
package be.LORVAFEN.util;

import java.util.Iterator;
import java.util.Map;

public class MyReadOnlyEntryIterator implements Iterator
{
    
    private Iterator delegate;

    public MyReadOnlyEntryIterator(Iterator iteratorToWrap)
    {
        this.delegate = iteratorToWrap;
    }
    
    @Override
    public final boolean hasNext()
    {
        return this.delegate.hasNext();
    }
    
    @Override
    public final MyReadOnlyEntry next()
    {
        // An element that is not a Map.Entry fails here with ClassCastException.
        return new MyReadOnlyEntry((Map.Entry) this.delegate.next());
    }
    
     /**
     * <p>This operation not supported for unmodifiable view.</p>
     */
    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }
    
    
}
