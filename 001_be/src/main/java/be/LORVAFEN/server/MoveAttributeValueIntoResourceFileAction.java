/*
 * Copies one attribute's value from every record of a record type into per-record image files, as
 * an Action run against a session. The relvar, record type and attribute names come from the
 * restriction's RELVARNAME, RECORDTYPENAME and ATTRIBUTENAME attributes at construction.
 * combineWith and rollback do nothing.
 */
package be.LORVAFEN.server;

final class MoveAttributeValueIntoResourceFileAction extends Action {

	private Value relvarName;
	private Value recordTypeName;
	private Value attributeName;

	MoveAttributeValueIntoResourceFileAction(Restriction restriction) {
		this.relvarName = restriction.getAttributeValue("RELVARNAME");
		this.recordTypeName = restriction.getAttributeValue("RECORDTYPENAME");
		this.attributeName = restriction.getAttributeValue("ATTRIBUTENAME");
	}
	
	Value getAttributeName() {
		return this.attributeName;
	}
	
	String getRelvarName() {
		return this.relvarName.asString();
	}

	@Override
	void combineWith(Action action, Session session) {
	}

	@Override
	void execute(Session session) {
		// Records are read through this index space; the writable one fetched next supplies the
		// column list and the image file keys.
		final IndexSpace relvarSpace = session.getIndexSpace(this.relvarName);
		final IndexSpace indexSpace;
		try {
			indexSpace = (IndexSpace)session.getIndexSpaceForUpdate(this.relvarName);
		} catch (IndexSpaceNotFoundException e) {
			throw new ExecutionException(e);
		} catch (IndexSpaceException e) {
			throw new ExecutionException(e);
		}
		final String columnName = this.attributeName.asString();
		// When the writable space lacks the column, execute does nothing.
		if (indexSpace.getAttributeNames().contains(columnName)) {
			try {
				final RecordType recordType = relvarSpace.getRecordType(this.recordTypeName);
				for (Record r : (Iterable<Record>)recordType.getRecords(session)) {
					// Each image file is keyed by column name and record position, so every record
					// gets its own file for that column.
					final ImageFileValue imageFileValue = ServerEngine.openImageFileValue(
							indexSpace.getImageFileKey(columnName, r.getLocation().getPosition()),
							session
					);
					imageFileValue.setValue((Value)recordType.toColumns(r).get(columnName), session);
					session.addImageFileValue(imageFileValue);
				}
			} catch (IndexLookupException e) {
				// A failed lookup of the record type becomes error 353, carrying the relvar and
				// record type names.
				throw new ServerRuntimeException(353L, new Object[] {relvarName, recordTypeName}, e);
			}
		}
	}

	@Override
	void rollback(Session session) {
	}

}
