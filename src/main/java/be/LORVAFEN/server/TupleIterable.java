/*
 * A plain LinkedList subclass that adds only a serialization version.
 */
package be.LORVAFEN.server;

import java.util.LinkedList;

final class TupleIterable extends LinkedList {
	private static final long serialVersionUID = -9016795948880863120L;
}
