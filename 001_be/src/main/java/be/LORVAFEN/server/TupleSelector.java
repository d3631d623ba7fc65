/*
 * Page-level context whose subclasses supply three ways to read an Index: all rows, rows matching
 * an IntersectableMap, or keys. writeRows feeds fetchRows into an AttributeDistributionCollector,
 * reading the Index from the collector itself, and expects every element to be an IndexEntry.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

import java.nio.ByteBuffer;
import java.util.Collection;

abstract class TupleSelector extends ConcreteSpaceContext {
	TupleSelector(IndexedStorageSpace space,ByteBuffer innerBuffer,PageId id) {
		super(space,innerBuffer,id);
	}
	TupleSelector(int pageSize) {
		super(pageSize);
	}
	
	abstract Collection fetchRows(Index r);
	abstract Collection fetchRowsMatching(Index innerRelvarVar,IntersectableMap im);
	abstract Collection fetchKeys(Index r);
	// Hands every fetched row to the collector, then records how many there were.
	final void writeRows(AttributeDistributionCollector c) {
		Collection rows = fetchRows(c.getRelationVar());
		for (IndexEntry v:(Iterable<IndexEntry>)rows) {
			c.tally(v);
		}
		c.addCount(rows.size());
	}
}
