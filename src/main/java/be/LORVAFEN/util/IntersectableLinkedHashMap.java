package be.LORVAFEN.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A LinkedHashMap (keeping insertion order) that is an IntersectableMap. Subclasses with state of
 * their own override copy(), so that intersect, minus and union return instances of the subclass.
 */
public class IntersectableLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements IntersectableMap<K, V> {

	private static final long serialVersionUID = 6622708318924958571L;

	public IntersectableLinkedHashMap() {
		super();
	}

	public IntersectableLinkedHashMap(Map<? extends K, ? extends V> aMap) {
		super(aMap);
	}

	/**
	 * A new map of this class holding the same entries.
	 */
	protected IntersectableMap<K, V> copy() {
		// The copy keeps this map's insertion order, so intersect, minus and union results iterate
		// in the same order.
		return new IntersectableLinkedHashMap<K, V>(this);
	}

	@Override
	public IntersectableLinkedHashMap<K, V> intersect(Set keys) {
		// The cast requires copy() to return an IntersectableLinkedHashMap; an override returning
		// another type would give ClassCastException here.
		IntersectableLinkedHashMap<K, V> ret = (IntersectableLinkedHashMap<K, V>) copy();
		// Removing through the key view keeps the surviving entries in their original order.
		ret.keySet().retainAll(keys);
		return ret;
	}

	@Override
	public Map intersect(Set keys, Class mapType) throws InstantiationException, IllegalAccessException {
		return MyMap.intersect(this, keys, mapType);
	}

	@Override
	public IntersectableLinkedHashMap<K, V> minus(Set keys) {
		IntersectableLinkedHashMap<K, V> ret = (IntersectableLinkedHashMap<K, V>) copy();
		ret.keySet().removeAll(keys);
		return ret;
	}

	@Override
	public Map minus(Set keys, Class mapType) throws InstantiationException, IllegalAccessException {
		return MyMap.minus(this, keys, mapType);
	}

	@Override
	public IntersectableLinkedHashMap<K, V> union(Map other) throws EqualKeyUnequalValuesException {
		IntersectableLinkedHashMap<K, V> ret = (IntersectableLinkedHashMap<K, V>) copy();
		// ret already holds all of this map's entries before other is merged in, so this map is
		// never the one written into.
		MyMap.unionIntoMap(this, other, ret);
		return ret;
	}
}
