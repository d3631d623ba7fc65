/*
 * Wraps a ListIterator so it can be walked both ways and its indexes read, but add and set always
 * throw UnsupportedOperationException.
 */
package be.LORVAFEN.util;

import java.util.ListIterator;

public class MyReadOnlyListIterator extends MyReadOnlyIterator implements ListIterator {

	 /**
	  * Kept here as well as handed to super, because the backward and index methods need the
	  * ListIterator type.
	  */
	 private ListIterator iterator;
	
	
	public MyReadOnlyListIterator(ListIterator aIterator) {
		super(aIterator);
		iterator = aIterator;
		
	}
	
	@Override
	public final void add(Object o) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public final boolean hasPrevious() {
		return iterator.hasPrevious();
	}
	
	@Override
	public final int nextIndex() {
		return iterator.nextIndex();
	}
	
	@Override
	public final Object previous() {
		return iterator.previous();
	}
	
	@Override
	public final int previousIndex() {
		return iterator.previousIndex();
	}
	
	@Override
	public final void set(Object o) {
		throw new UnsupportedOperationException();
	
	}


}
