/*
 * Action that takes the records of one record type out of a tuple index, first feeding each record
 * to the record type's IndexBuilder.
 */
package be.LORVAFEN.server;

import java.util.Iterator;

final class DeleteTupleIndexAction extends Action {
	private Value indexName;
	private Value recordTypeName;
	private Value relvarName;

	DeleteTupleIndexAction(Restriction deleteTupleIndex) {
		this.relvarName = deleteTupleIndex.getAttributeValue("RELVARNAME");
		this.recordTypeName = deleteTupleIndex.getAttributeValue("RECORDTYPENAME");
		this.indexName = deleteTupleIndex.getAttributeValue("INDEXNAME");
	}
	
	/**
	 * Combining with another action does nothing here.
	 */
	@Override
	void combineWith(Action action, Session session) {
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
	
	@Override
	void execute(Session session) {
		IndexSpace ir;
		try {
			ir = (IndexSpace) session.lookupIndexSpace(relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new ExecutionException(e);
		} catch (IndexSpaceException e) {
			throw new ExecutionException(e);
		}
		RelationVar idr = ir.getIndex(indexName.asString());
		// A missing index makes the action do nothing.
		if (idr != null) {
			IndexSpace ris = session.getIndexSpace(relvarName);
			RecordType rt;
			try {
				// A record type that cannot be found becomes error 353 with the relvar and record
				// type names.
				rt = ris.findRecordType(recordTypeName);
			} catch (IndexLookupException e) {
				throw new DbmsRuntimeException(353L, new Object[] { relvarName, recordTypeName }, e);
			}
			IndexBuilder h = rt.getHistory();
			RecordCollection ri = rt.collectRecords(session);
			// Two passes over the same collection: every record goes to the builder before any
			// index entry is removed.
			for (Iterator<Record> i = ri.iterator(); i.hasNext(); ) {
				Record rv = i.next();
				h.add(session, rv);
			}
			for (Iterator<Record> i = ri.iterator(); i.hasNext(); ) {
				Record rv = i.next();
				idr.removeEntry((SessionState)session, rv);
			}
		}
	}

	@Override
	void rollback(Session transaction) {
	}

}
