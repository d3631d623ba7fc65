package be.LORVAFEN.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only view of a collection: queries go to the wrapped collection, later changes to it show
 * through, and every mutator throws UnsupportedOperationException.
 */
public class MyReadOnlyCollection<E> implements Collection<E> {

	private Collection<E> delegate;

	/**
	 * Only the reference is kept. Elements are not copied, and because the parameter is raw, their
	 * type is not checked.
	 */
	public MyReadOnlyCollection(Collection aCollection) {
		delegate = aCollection;
	}

	/**
	 * Package-private, so subclasses here can build their own iterators and arrays from the
	 * wrapped collection.
	 */
	final Collection<E> getDelegate() {
		return delegate;
	}

	@Override
	public final boolean add(E o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean addAll(Collection<? extends E> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean contains(Object o) {
		return delegate.contains(o);
	}

	@Override
	public final boolean containsAll(Collection<?> c) {
		return delegate.containsAll(c);
	}

	/**
	 * Equal to itself, to the wrapped collection, and to anything the wrapped collection equals,
	 * so a read-only set equals a set with the same elements.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || o == delegate || delegate.equals(o);
	}

	@Override
	public int hashCode() {
		// Taken from the wrapped collection, which keeps it consistent with equals.
		return delegate.hashCode();
	}

	@Override
	public final boolean isEmpty() {
		return delegate.isEmpty();
	}

	/**
	 * The iterator blocks remove, so the wrapped collection cannot be changed through it.
	 */
	@Override
	public Iterator<E> iterator() {
		// Not final, unlike the mutators, so MyReadOnlyEntrySet can hand out wrapped entries
		// instead.
		return new MyReadOnlyIterator(delegate.iterator());
	}

	@Override
	public final boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int size() {
		return delegate.size();
	}

	@Override
	public Object[] toArray() {
		// Elements are returned as they are, so mutable elements can still be changed through the
		// array.
		return delegate.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return delegate.toArray(a);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}
}
