package be.LORVAFEN.util;

import java.util.Map;
import java.util.Set;

/**
 * A map that can be restricted to, or stripped of, a set of keys, and united with another map.
 * The results are new maps of the same class as the receiver (each class's copy() makes them),
 * so a subclass can cast them back to its own type; the receiver is not changed.
 */
public interface IntersectableMap<K, V> extends Map<K, V> {

	/**
	 * The entries whose key is in keys. Keys absent from this map are ignored.
	 */
	IntersectableMap<K, V> intersect(Set keys);

	/**
	 * As intersect(keys), but the result is a new instance of mapType, which must have an
	 * accessible no-argument constructor.
	 */
	Map intersect(Set keys, Class mapType) throws InstantiationException, IllegalAccessException;

	/**
	 * The entries whose key is not in keys.
	 */
	IntersectableMap<K, V> minus(Set keys);

	/**
	 * As minus(keys), but the result is a new instance of mapType, with the same constructor
	 * requirement as intersect.
	 */
	Map minus(Set keys, Class mapType) throws InstantiationException, IllegalAccessException;

	/**
	 * The entries of both maps. A key present in both must carry equal values (a null value is
	 * compatible with anything and the non-null one is kept), or EqualKeyUnequalValuesException is
	 * thrown.
	 */
	IntersectableMap<K, V> union(Map other) throws EqualKeyUnequalValuesException;
}
