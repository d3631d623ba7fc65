/*
 * Holds distinct elements in a LinkedList, so iteration follows insertion order and membership is
 * a linear scan. Mutators that change the list raise hashDirty. The iterator from iterator() calls
 * markModified after a removal, so hashCode knows when the hash stored at construction is out of
 * date.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/*
 * A set that keeps its elements in insertion order, backed by a list.
 */
public final class MyListSet implements Set {

	private LinkedList elements;

	private int cachedHashCode;
	
	private boolean hashDirty;
	
	public MyListSet(Collection c) {
		// The HashSet copy drops duplicates, so the starting order is that set's iteration order,
		// not the collection's.
		this(new HashSet(c));
	}
	
	public MyListSet(Set s) {
		elements = new LinkedList(s);
		
		cachedHashCode = s.hashCode();
		hashDirty = false;
	}
	
	private int computeHashCode() {
		// A HashSet gives the standard Set hash, the sum of element hashes, matching what the
		// constructor stored from s.
		return (new HashSet(elements)).hashCode();
	}
	
	void markModified() {
		hashDirty = true;
	}
	
	/// From Collection ///
	
	public boolean add(Object o) {
		// A duplicate is not appended, returns false and leaves hashDirty unchanged.
		boolean result = !contains(o);
		if (result) {
			elements.addLast(o);
		}
		
		hashDirty |= result;
		return result;
	}
	
	public boolean addAll(Collection c) {
		boolean result = false;
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			result |= add(iter.next());
		}
		
		hashDirty |= result;
		return result;
	}
	
	public void clear() {
		if (elements.size() > 0) {
			elements.clear();
			markModified();
		}
	}
	
	public boolean contains(Object o) {
		return elements.contains(o);
	}
	
	public boolean containsAll(Collection c) {
		return elements.containsAll(c);
	}
	
	public boolean equals(Object o) {
		// Any Set of equal size containing every element counts as equal, whatever its order.
		if (!(o instanceof Set) || (((Set)o).size() != elements.size()) || !((Set)o).containsAll(elements)) {
			return false;
		}	
		
		return true;
	}

	public int hashCode() {
		int result;
		// While hashDirty is false the constructor's value is returned; otherwise the hash is
		// rebuilt and stored.
		if (hashDirty) {
			result = computeHashCode();
			cachedHashCode = result;
		} else {
			result = cachedHashCode;
		}

		return result;
	}
	
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public Iterator iterator() {
		return new MyListSetIterator(this, elements.iterator());
	}
	
	public boolean remove(Object o) {
		boolean result = elements.remove(o);
		hashDirty |= result;
		return result;
	}

	public boolean removeAll(Collection c) {
		boolean result = elements.removeAll(c);
		hashDirty |= result;
		return result;
	}

	public boolean retainAll(Collection c) {
		boolean result = elements.retainAll(c);
		hashDirty |= result;
		return result;
	}
		
	public int size() {
		return elements.size();
	}
	
	public Object[] toArray() {
		return elements.toArray();
	}
	
	public Object[] toArray(Object[] a) {
		return elements.toArray(a);
	}
	
	public String toString() {
		return elements.toString();
	}
}
