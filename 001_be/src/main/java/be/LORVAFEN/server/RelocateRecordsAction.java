/*
 * Copies every record of the held record type into the same-named record type of the relvar's
 * writable index space, keeping each record's position.
 */
package be.LORVAFEN.server;

final class RelocateRecordsAction extends Action {

	private RecordType recordType;
	private Value relvarName;

	RelocateRecordsAction(Value relvarName, RecordType recordType) {
		this.relvarName = relvarName;
		this.recordType = recordType;
	}

	String getRecordTypeName() {
		return this.recordType.getRecordTypeName();
	}

	String getRelvarName() {
		return this.relvarName.asString();
	}

	@Override
	void combineWith(Action action, Session session) {
	}

	@Override
	void execute(Session session) {
		// Records are read from the record type held by the action, not from the one looked up by
		// name below.
		final TupleIterable iterable = this.recordType.readRecords(session);
		final IndexSpace indexSpace;
		try {
			indexSpace = (IndexSpace)session.getIndexSpaceForUpdate(this.relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new ExecutionException(e);
		} catch (IndexSpaceException e) {
			throw new ExecutionException(e);
		}
		final RecordType recordType;
		try {
			// If no record type of that name exists, execution ends with an unchecked
			// RuntimeException.
			recordType = indexSpace.getRecordTypeByName(this.getRecordTypeName());
		} catch (IndexLookupException e) {
			throw new RuntimeException(e);
		}
		for (Record record : (Iterable<Record>)iterable) {
			// Columns are extracted with the source type and inserted at the original position, so
			// record locations match across the two types.
			recordType.insertRecord(this.recordType.toColumns(record), record.getLocation().getPosition(), session);
		}
	}

	@Override
	void rollback(Session session) {
	}

}
