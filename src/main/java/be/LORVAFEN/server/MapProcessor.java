/*
 * Single-method callback that receives a transaction, a source map, a destination map and a
 * TupleStreamReader.
 */
package be.LORVAFEN.server;

import java.util.Map;

interface MapProcessor {
	public void process(Transaction tx, Map sourceMap, Map destinationMap, TupleStreamReader reader);
}
