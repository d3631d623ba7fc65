/*
 * Presents a Map as read only. Queries, size, toString and hashCode read the wrapped map live, so
 * changes made to it elsewhere show through. The key, value and entry views are wrapped anew on
 * each call. put, putAll, remove and clear always throw UnsupportedOperationException.
 */
package be.LORVAFEN.util;

import java.util.Map;
import java.util.Set;

public class MyReadOnlyMap implements ReadOnlyMap {

	private Map map;
	
	public MyReadOnlyMap(Map aMap) {
		map = aMap;
	} 
	
	
	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	
	@Override
	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	
	@Override
	public Set entrySet() {
		return new MyReadOnlyEntrySet(map.entrySet());
	}

	
	@Override
	public boolean equals(Object obj) {
		// Equal to itself, to the very map it wraps, or to anything that map calls equal.
		if (obj == this || obj == map || map.equals(obj)) {
            return true;
        }
        return false;
	}

	
	@Override
	public Object get(Object key) {
		return map.get(key);
	}

	
	@Override
	public int hashCode() {
		// Taken from the wrapped map on every call, as equals is, so a change to it shows in both.
		return map.hashCode();
	}

	
	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	
	@Override
	public MyReadOnlySet keySet() {
		// map.keySet() is typed Set, so the Set constructor is chosen, not the one that copies
		// into a HashSet.
		return new MyReadOnlySet(map.keySet());
	}

	
	@Override
	public Object put(Object key, Object value) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public void putAll(Map t) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public int size() {
		return map.size();
	}

	@Override
	public String toString() {
		return map.toString();
	}
	
	
	@Override
	public MyReadOnlyCollection values() {
		return new MyReadOnlyCollection(map.values());
	}
	
	

}
