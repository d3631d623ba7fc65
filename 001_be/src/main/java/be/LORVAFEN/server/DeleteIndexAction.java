/*
 * Action that drops one index of a relvar, built from a tuple whose attributes name the relvar,
 * record type, index, file and storage space.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

final class DeleteIndexAction extends Action {
	private Value indexName;
	private Value relvarName;
	private Value recordTypeName;
	private Value fileName;
	private int storageSpaceId;
	
	DeleteIndexAction(Restriction delete) {
		this.recordTypeName = delete.getAttributeValue("RECORDTYPENAME");
		this.relvarName = delete.getAttributeValue("RELVARNAME");
		this.indexName = delete.getAttributeValue("INDEXNAME");
		this.fileName = delete.getAttributeValue("FILENAME");
		// The storage space id is read once here as a Java int; the other attributes stay as
		// Values.
		storageSpaceId = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) delete.getAttributeValue("STORAGESPACEID").getBuffer());
	}
	
	@Override
	void combineWith(Action action, Session session) {
		if (action instanceof AddIndexAction) {
			// Pairing with an AddIndexAction is handled by that action, so this one just hands
			// itself over.
			action.combineWith(this, session);
		}
	}

	Value getFileName() {
		return fileName;
	}
	
	String getIndexName() {
		return indexName.asString();
	}

	String getRecordTypeName() {
		return recordTypeName.asString();
	}

	String getRelvarName() {
		return relvarName.asString();
	}

	int getStorageSpaceID() {
		return storageSpaceId;
	}
	
	@Override
	void execute(Session transaction) {
		// The index space is found by relvar name and the index by its name before it is dropped;
		// rollback does nothing.
		IndexSpace rel = transaction.getIndexSpace(relvarName);
		RelationVar ind = rel.getIndex(indexName.asString());
		ind.drop(transaction);
	}

	@Override
	void rollback(Session transaction) {
	}
}
