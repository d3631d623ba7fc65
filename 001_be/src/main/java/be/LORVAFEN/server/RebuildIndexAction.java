/*
 * Rebuilds one named index of a relvar. It saves the current keys, drops the index, and finds the
 * owning record type through the record-type/index catalog relvar. It then recreates the index
 * file and re-adds each record. The names come from the restriction's INDEXNAME and RELVARNAME;
 * combineWith and rollback do nothing.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.LinkedList;

final class RebuildIndexAction extends Action {

	private Value indexName;
	private Value relvarName;

	RebuildIndexAction(Restriction restriction) {
		this.indexName = restriction.getAttributeValue("INDEXNAME");
		this.relvarName = restriction.getAttributeValue("RELVARNAME");
	}

	String getIndexName() {
		return indexName.asString();
	}

	String getRelvarName() {
		return relvarName.asString();
	}

	@Override
	void combineWith(Action action, Session session) {
	}

	@Override
	void execute(Session session) {
		final IndexSpace relvarSpace = session.getIndexSpace(this.relvarName);
		final Index index = relvarSpace.getIndex(this.indexName.asString());
		// The keys must be captured before drop, because the records are found again through these
		// keys once the old index is gone.
		final LinkedList<IndexKey> indexKeys = index.getKeys(session);
		index.drop(session);
		final IndexSpace indexSpace;
		try {
			indexSpace = (IndexSpace)session.getIndexSpaceForUpdate(this.relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new ExecutionException(e);
		} catch (IndexSpaceException e) {
			throw new ExecutionException(e);
		}
		final IntersectableHashMap restrictionMap = new IntersectableHashMap();
		restrictionMap.put("RELVARNAME", this.relvarName);
		restrictionMap.put("INDEXNAME", this.indexName);
		// Selects the catalog rows that match both the relvar name and the index name.
		final Relation selectedRelation = (Relation)ServerEngine.recordTypeIndexRelvar.select(session, restrictionMap, null);
		// Only the first matching row is used; an empty result makes next throw
		// NoSuchElementException.
		final Value recordTypeId = ((Restriction)selectedRelation.iterator().next()).getAttributeValue("RECORDTYPEID");
		// The id is read as a Java long and resolved in the writable index space, so the new index
		// belongs to the updatable record type.
		final RecordType oldRecordType = indexSpace.getRecordTypeById(DbmsLongImplementation.getJavaLong((ScalarValueBuffer)recordTypeId.getValueBuffer()));
		final Index newIndex = oldRecordType.getIndex(this.indexName.asString());
		// The file is created before any record is added; records are then re-added in the order
		// of the saved key list.
		newIndex.getIndexFile().create(session);
		Record newRecord;
		for (IndexKey key : indexKeys) {
			newRecord = oldRecordType.getRecord(session, key);
			newIndex.addRecord((SessionState)session, newRecord);
		}
	}

	@Override
	void rollback(Session session) {
	}

}
