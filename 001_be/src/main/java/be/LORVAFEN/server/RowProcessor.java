package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

/**
 * Per-tuple callback; the caller supplies the column lookup and the output queue.
 */
interface RowProcessor {
	/**
	 * Processes a single tuple.
	 * @param transaction the transaction under which the operation is conducted.
	 */
	public void process(Transaction transaction, IntersectableHashMap tuple, IntersectableHashMap columnLookup, TupleQueue queue);
}
