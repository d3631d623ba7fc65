package be.LORVAFEN.util;

import java.util.TreeMap;
import java.util.Map;
import java.util.Set;

/**
 * A TreeMap (keys in their natural order) that is an IntersectableMap. Subclasses with state of
 * their own override copy(), so that intersect, minus and union return instances of the subclass.
 */
public class IntersectableTreeMap<K, V> extends TreeMap<K, V> implements IntersectableMap<K, V> {

	/**
	 * Neither constructor takes a comparator, so keys must be mutually Comparable, and copies are
	 * always in natural order.
	 */
	private static final long serialVersionUID = -7311985204432806112L;

	public IntersectableTreeMap() {
		super();
	}

	public IntersectableTreeMap(Map<? extends K, ? extends V> aMap) {
		super(aMap);
	}

	/**
	 * A new map of this class holding the same entries.
	 */
	protected IntersectableMap<K, V> copy() {
		// A shallow copy in natural key order: keys and values are shared with this map, not
		// duplicated.
		return new IntersectableTreeMap<K, V>(this);
	}

	@Override
	public IntersectableTreeMap<K, V> intersect(Set keys) {
		// The cast requires copy() to return an IntersectableTreeMap; an override returning
		// another type would give ClassCastException here.
		IntersectableTreeMap<K, V> ret = (IntersectableTreeMap<K, V>) copy();
		ret.keySet().retainAll(keys);
		return ret;
	}

	@Override
	public Map intersect(Set keys, Class mapType) throws InstantiationException, IllegalAccessException {
		return MyMap.intersect(this, keys, mapType);
	}

	@Override
	public IntersectableTreeMap<K, V> minus(Set keys) {
		IntersectableTreeMap<K, V> ret = (IntersectableTreeMap<K, V>) copy();
		ret.keySet().removeAll(keys);
		return ret;
	}

	@Override
	public Map minus(Set keys, Class mapType) throws InstantiationException, IllegalAccessException {
		return MyMap.minus(this, keys, mapType);
	}

	@Override
	public IntersectableTreeMap<K, V> union(Map other) throws EqualKeyUnequalValuesException {
		IntersectableTreeMap<K, V> ret = (IntersectableTreeMap<K, V>) copy();
		// ret already holds all of this map's entries before other is merged in, so this map is
		// never the one written into.
		MyMap.unionIntoMap(this, other, ret);
		return ret;
	}
}
