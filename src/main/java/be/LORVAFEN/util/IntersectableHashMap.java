package be.LORVAFEN.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap that is an IntersectableMap. Subclasses with state of their own override copy(), so
 * that intersect, minus and union return instances of the subclass.
 */
public class IntersectableHashMap<K, V> extends HashMap<K, V> implements IntersectableMap<K, V> {

	private static final long serialVersionUID = -2151493326364931740L;

	public IntersectableHashMap() {
		super();
	}

	public IntersectableHashMap(Map<? extends K, ? extends V> aMap) {
		super(aMap);
	}

	/**
	 * A new map of this class holding the same entries.
	 */
	protected IntersectableMap<K, V> copy() {
		// A shallow copy: keys and values are shared with this map, not duplicated.
		return new IntersectableHashMap<K, V>(this);
	}

	@Override
	public IntersectableHashMap<K, V> intersect(Set keys) {
		// The cast requires copy() to return an IntersectableHashMap; an override returning
		// another type would give ClassCastException here.
		IntersectableHashMap<K, V> ret = (IntersectableHashMap<K, V>) copy();
		// retainAll on the copy's key view removes entries from the copy only, so this map keeps
		// all its entries.
		ret.keySet().retainAll(keys);
		return ret;
	}

	@Override
	public Map intersect(Set keys, Class mapType) throws InstantiationException, IllegalAccessException {
		return MyMap.intersect(this, keys, mapType);
	}

	@Override
	public IntersectableHashMap<K, V> minus(Set keys) {
		IntersectableHashMap<K, V> ret = (IntersectableHashMap<K, V>) copy();
		ret.keySet().removeAll(keys);
		return ret;
	}

	@Override
	public Map minus(Set keys, Class mapType) throws InstantiationException, IllegalAccessException {
		return MyMap.minus(this, keys, mapType);
	}

	@Override
	public IntersectableHashMap<K, V> union(Map other) throws EqualKeyUnequalValuesException {
		IntersectableHashMap<K, V> ret = (IntersectableHashMap<K, V>) copy();
		// ret already holds all of this map's entries before other is merged in, so this map is
		// never the one written into.
		MyMap.unionIntoMap(this, other, ret);
		return ret;
	}
}
