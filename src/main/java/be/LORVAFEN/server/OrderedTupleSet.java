/*
 * A plain TreeSet, so its elements keep natural order and must be mutually comparable.
 */
package be.LORVAFEN.server;

import java.util.TreeSet;

final class OrderedTupleSet extends TreeSet {

	OrderedTupleSet() {
		super();
	}

	private static final long serialVersionUID = 7098341262772181201L;

}
