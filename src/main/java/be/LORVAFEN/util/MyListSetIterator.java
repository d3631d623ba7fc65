/*
 * Forwards traversal to the backing list's iterator and, after a successful remove, calls
 * markModified on the owning MyListSet so its hash is recomputed.
 */
package be.LORVAFEN.util;

import java.util.Iterator;

public final class MyListSetIterator implements Iterator {

	private MyListSet owner;
	
	private Iterator delegate;
	
	public MyListSetIterator(MyListSet owner, Iterator delegate) {
		this.delegate = delegate;
		this.owner = owner;
	}
	
	public boolean hasNext() {
		return delegate.hasNext();
	}

	public Object next() {
		return delegate.next();
	}

	public void remove() {
		delegate.remove();
		owner.markModified();
	}

}
