/*
 * Wraps a ListIterator so forward and backward traversal and index queries pass to the delegate,
 * while add, remove and set each throw UnsupportedOperationException.
 */
package be.LORVAFEN.util;

import java.util.ListIterator;

public final class MyReadOnlyListIterator implements ListIterator {

	private ListIterator delegate;
	
	public MyReadOnlyListIterator(ListIterator delegate) {
		this.delegate = delegate;
	}

	/**
	 * Each mutator throws before touching the delegate, so the underlying list never changes
	 * through this wrapper.
	 */
	public void add(Object o) {
		throw new UnsupportedOperationException();
	}

	public boolean hasNext() {
		return delegate.hasNext();
	}

	public boolean hasPrevious() {
		return delegate.hasPrevious();
	}
	
	public Object next() {
		return delegate.next();
	}
	
	public int nextIndex() {
		return delegate.nextIndex();
	}
	
	public Object previous() {
		return delegate.previous();
	}
	
	public int previousIndex() {
		return delegate.previousIndex();
	}
	
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public void set(Object o) {
		throw new UnsupportedOperationException();
	}
	
}
