/*
 * Action that removes every record of one record type of a relvar; its rollback only checks that a
 * relvar with key constraints is not left without record types.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.util.Iterator;

final class DeleteRecordTypeAction extends Action {
	private Value recordTypeName;
	private Value relvarName;
	private Relation keyconstraints;
	private long storageSpaceId;

	DeleteRecordTypeAction(Restriction delete, Relation keyconstraints, Value storageSpaceId) {
		this.recordTypeName = delete.getAttributeValue("RECORDTYPENAME");
		this.relvarName = delete.getAttributeValue("RELVARNAME");
		this.keyconstraints = keyconstraints;
		// The storage space id comes as a separate Value and is kept as a long; it, not the record
		// type name, selects the record type in execute.
		this.storageSpaceId = DbmsLongImplementation.getJavaLong((ScalarValueBuffer) storageSpaceId.getBuffer());
	}
	
	@Override
	void combineWith(Action action, Session session) {
		if (action instanceof AddRecordTypeAction) {
			// Pairing with an AddRecordTypeAction is left to that action.
			action.combineWith(this, session);
		}
	}

	String getRecordTypeName() {
		return recordTypeName.asString();
	}

	String getRelvarName() {
		return relvarName.asString();
	}

	@Override
	void execute(Session session) {
		// Every record currently of this type is removed, one at a time.
		RecordType rt = session.getIndexSpace(relvarName).getRecordType(storageSpaceId);
		// Records are collected first and then removed one by one by record id through the record
		// type.
		RecordCollection t = rt.collectRecords(session);
		for (Iterator<Record> i = t.iterator(); i.hasNext();) {
			Record r = i.next();
			rt.removeRecord(r.getRecordId(), session);
		}
	}

	@Override
	void rollback(Session transaction) {
		IndexSpace ir;
		try {
			ir = (IndexSpace) transaction.lookupIndexSpace(relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new ExecutionException(e);
		} catch (IndexSpaceException e) {
			throw new ExecutionException(e);
		}
		// key constraints need at least one remaining record type
		if ((keyconstraints.size() > 0) && (ir.getRecordTypes().size() < 1)) {
			// Example: with one key constraint and zero record types left, this raises error 240
			// with the relvar name.
			throw new DbmsRuntimeException(240L, new String[] { relvarName.asString() });
		}
	}
	
}
