package be.LORVAFEN.util;

import java.util.AbstractMap;
import java.util.Map;

/**
 * An immutable key/value pair: setValue throws UnsupportedOperationException. Equality and hash
 * code follow the Map.Entry contract, so it equals any entry with equal key and value.
 */
public class MyReadOnlyEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

	private static final long serialVersionUID = -3361543106436213424L;

	/**
	 * Key and value may be null. Equality and hash code then treat null as a value.
	 */
	public MyReadOnlyEntry(final K aKey, final V aValue) {
		super(aKey, aValue);
	}

	/**
	 * Copies key and value; later changes to the given entry are not seen.
	 */
	public MyReadOnlyEntry(final Map.Entry<? extends K, ? extends V> anEntry) {
		super(anEntry);
	}
}
