package be.LORVAFEN.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Helper class that builds different implementations of the Collection
 * interface or its subinterfaces by applying a transformation on each element
 * in a given collection.
 */
public class CollectionTransformer {
	private Transformer transformer;
	
	public CollectionTransformer(Transformer t) {
		transformer = t;
	}
	
	/**
	 * Keeps the source's iteration order and one result per element, duplicates included.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList transformToList(Collection c) {
		LinkedList ret = new LinkedList();
		Iterator i = c.iterator();
		while (i.hasNext()) {
			Object nxt = i.next();
			ret.addLast(transformer.transform(nxt));
		}
		return ret;
	}
	
	/**
	 * Equal transformed results collapse into one, and the HashSet gives no order.
	 */
	@SuppressWarnings("unchecked")
	public Set transformToSet(Collection c) {
		Set ret = new HashSet();
		Iterator i = c.iterator();
		while (i.hasNext()) {
			Object nxt = i.next();
			ret.add(transformer.transform(nxt));
		}
		return ret;
	}
	
	/**
	 * Equal transformed results collapse, and the first one seen keeps its place in the source
	 * order.
	 */
	public LinkedHashSet transformToLinkedHashSet(LinkedHashSet c) {
		LinkedHashSet ret = new LinkedHashSet();
		Iterator i = c.iterator();
		while (i.hasNext()) {
			Object nxt = i.next();
			ret.add(transformer.transform(nxt));
		}
		return ret;
	}
}
