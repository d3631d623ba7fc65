/*
 * Puts a wrapper around a Map that forwards lookups, size, equality and toString to the backing
 * map and throws UnsupportedOperationException from clear, put, putAll and remove.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class MyReadOnlyMap implements Map {

	/**
	 * Holds the caller's map itself rather than a copy, so later changes made directly to that map
	 * show through this wrapper.
	 */
	private Map backingMap;
	
	public MyReadOnlyMap(Map backingMap) {
		this.backingMap = backingMap;
	}

	public void clear() {
		throw new UnsupportedOperationException();
	}

	public boolean containsKey(Object key) {
		return backingMap.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return backingMap.containsValue(value);
	}

	/**
	 * The entry, key and value views are wrapped in MyReadOnlySet or MyReadOnlyCollection instead
	 * of being handed out directly.
	 */
	public Set entrySet() {
		return new MyReadOnlySet(backingMap.entrySet());
	}

	/**
	 * Equality and hash code both come from the backing map, so this wrapper equals any map equal
	 * to the one it wraps.
	 */
	public boolean equals(Object otherMap) {
		return backingMap.equals(otherMap);
	}

	public Object get(Object key) {
		return backingMap.get(key);
	}

	public int hashCode() {
		return backingMap.hashCode();
	}

	public boolean isEmpty() {
		return backingMap.isEmpty();
	}

	public Set keySet() {
		return new MyReadOnlySet(backingMap.keySet());
	}

	public Object put(Object key, Object value) {
		throw new UnsupportedOperationException();
	}

	public void putAll(Map t) {
		throw new UnsupportedOperationException();
	}

	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	public int size() {
		return backingMap.size();
	}

	public String toString() {
		return backingMap.toString();
	}

	public Collection values() {
		return new MyReadOnlyCollection(backingMap.values());
	}

}
