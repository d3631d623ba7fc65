/*
 * Builds a TreeMap from map entries, given as a collection or as varargs, and throws
 * IllegalArgumentException naming any key that repeats. Keys use natural ordering, so they must be
 * mutually comparable.
 */
package be.LORVAFEN.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MyTreeMap {
	
	public static TreeMap createMap(final Collection aList) {
        final TreeMap ret = new TreeMap();
        for (Iterator iter = aList.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // A repeat is caught through put returning the old value, so it is seen only when the
            // earlier value was non-null.
            if (ret.put(entry.getKey(), entry.getValue()) != null)
                throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("MyHashMap.DuplicateKey"), new String[] { entry.getKey().toString()}));
        }
        return ret;
    }
	
	@SafeVarargs
	public static TreeMap createMap(final Map.Entry ... aEntries) {
        final TreeMap ret = new TreeMap();
        for (Map.Entry entry: aEntries) {
            if (ret.put(entry.getKey(), entry.getValue()) != null)
                throw new IllegalArgumentException(MyMessageFormat.format(Messages.getString("MyHashMap.DuplicateKey"), new String[] { entry.getKey().toString()}));
        }
        return ret;
    }
	
	private MyTreeMap() {}

}
