package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyHashMap {

	/**
	 * Builds a HashMap from Map.Entry elements. A repeated key throws IllegalArgumentException
	 * naming it.
	 */
	public static HashMap createMap(final Collection aList) {
		final HashMap ret = new HashMap();
		for (Iterator iter = aList.iterator(); iter.hasNext();) {
			// An element that is not a Map.Entry throws ClassCastException.
			Map.Entry entry = (Map.Entry) iter.next();
			putNew(ret, entry);
		}
		return ret;
	}

	@SafeVarargs
	public static <K, V> HashMap<K, V> createMap(final Map.Entry<K, V> ... aEntries) {
		final HashMap<K, V> ret = new HashMap<K, V>();
		for (Map.Entry<K, V> entry: aEntries)
			putNew(ret, entry);
		return ret;
	}

	/**
	 * containsKey is checked rather than put's result, so a repeat of a key first mapped to null
	 * is detected too.
	 */
	private static <K, V> void putNew(final Map<K, V> aMap, final Map.Entry<K, V> anEntry) {
		if (aMap.containsKey(anEntry.getKey()))
			throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("MyHashMap.DuplicateKey"), new String[] { String.valueOf(anEntry.getKey())}));
		aMap.put(anEntry.getKey(), anEntry.getValue());
	}

	private MyHashMap() {}

}
