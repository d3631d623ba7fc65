package be.LORVAFEN.util;

import java.util.Iterator;
import java.util.Set;

/**
 * Read-only view of a map's entry set. Entries are handed out as MyReadOnlyEntry copies, so
 * setValue cannot reach the map either.
 */
public class MyReadOnlyEntrySet extends MyReadOnlyCollection implements Set {

	public MyReadOnlyEntrySet(Set anEntrySet) {
		super(anEntrySet);
	}

	@Override
	public Iterator iterator() {
		return new MyReadOnlyEntryIterator(getDelegate().iterator());
	}

	@Override
	public Object[] toArray() {
		// Filled through iterator(), so the array holds read-only copies rather than the map's own
		// entries.
		Object[] ret = new Object[size()];
		int i = 0;
		for (Iterator iter = iterator(); iter.hasNext();)
			ret[i++] = iter.next();
		return ret;
	}

	@Override
	public Object[] toArray(Object[] a) {
		// Follows the toArray(T[]) rule: a is reused when it is big enough, and the slot after the
		// last element is set to null.
		Object[] ret = a.length >= size() ? a : (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size());
		int i = 0;
		for (Iterator iter = iterator(); iter.hasNext();)
			ret[i++] = iter.next();
		if (ret.length > i)
			ret[i] = null;
		return ret;
	}
}
