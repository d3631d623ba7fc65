/*
 * Single shared inserter that records a storage space by inserting one tuple of the four given
 * values into the index space named DATASPACE, through tryInsertTuple in the given scope.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class StorageSpaceCreator extends IndexSpaceInserter
{
	private static IndexSpaceInserter instance = new StorageSpaceCreator();
	
	static IndexSpaceInserter getDefault()
	{
		return instance;
	}
	
	private StorageSpaceCreator()
	{
	}
	
	void visit(Value filename, Value storageSpaceId, Value maxGaps, Value gapCompressionThreshold, ActionContext scope)
	{
		// The lookup is made with a null transaction, and the tuple is built against the
		// relation's own heading.
		IndexSpace relation = (IndexSpace) ServerEngine.lookupIndexSpace(ServerEngine.nameType.parseValueOrFail("DATASPACE"), null);
		IntersectableHashMap values = new IntersectableHashMap();
		values.put("FILENAME", filename);
		values.put("STORAGESPACEID", storageSpaceId);
		values.put("MAXIMUMGAPS", maxGaps);
		values.put("GAPCOMPRESSIONTHRESHOLD", gapCompressionThreshold);
		relation.tryInsertTuple(new Tuple2(values, relation.getRelvarHeading()), scope);
	}
}
