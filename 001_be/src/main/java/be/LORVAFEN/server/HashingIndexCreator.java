/*
 * Catalog visitor that records a storage space as a tuple of the HASHINGINDEXSPACE relvar. The
 * first value becomes FILENAME and the second becomes STORAGESPACEID. The insert goes through
 * tryInsertTuple under the given session.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class HashingIndexCreator extends IndexSpaceInserter {
	private static IndexSpaceInserter instance = new HashingIndexCreator();

	static IndexSpaceInserter getInstance() {
		return instance;
	}

	private HashingIndexCreator() {}

	@Override
	void visit(Value first, Value second, Value third, Value fourth, Session session) {
		// The relvar name is qualified with the catalog names and looked up without a session
		// state.
		Relvar hashingindexspace = (Relvar) ServerEngine.lookupVariable(ServerEngine.catalogNames.qualify("HASHINGINDEXSPACE"), null);
		IntersectableHashMap im = new IntersectableHashMap();
		im.put("FILENAME", first);
		im.put("STORAGESPACEID", second);
		hashingindexspace.tryInsertTuple(new Restriction(im, hashingindexspace.getHeading()), session);
	}
}
