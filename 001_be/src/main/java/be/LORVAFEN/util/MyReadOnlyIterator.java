/*
 * Wraps an Iterator so traversal passes straight to the delegate, while remove always throws
 * UnsupportedOperationException.
 */
package be.LORVAFEN.util;

import java.util.Iterator;

public final class MyReadOnlyIterator implements Iterator {

	private Iterator delegate;
	
	public MyReadOnlyIterator(Iterator delegate) {
		this.delegate = delegate;
	}
	
	public boolean hasNext() {
		return delegate.hasNext();
	}
	
	public Object next() {
		return delegate.next();
	}
	
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
}
