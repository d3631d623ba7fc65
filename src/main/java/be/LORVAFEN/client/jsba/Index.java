/*
 * Describes an index by relvar, index name, record type, file name and storage space id. It serves
 * two database views that read the same fields: the Index getters expose all five, while the
 * Tupleindex getters expose only relvar, index name and record type. The FromDB setters parse
 * incoming strings and upper-case the names. setPreUpdateState snapshots the current state for
 * getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

public final class Index extends AbstractUpdatableDBObject implements
		DBObjectToIndex, DBObjectToTupleindex, IndexToDBObject,
		TupleindexToDBObject {
	private String fileName;
	private String name;
	private Index preUpdateState;
	private String recordTypeName;
	private String relvarName;
	private int storageSpaceId;

	/**
	 * Starts with empty names and storage space id -1 without calling the other constructor.
	 */
	public Index() {
		relvarName = "";
		name = "";
		recordTypeName = "";
		fileName = "";
		storageSpaceId = -1;
	}

	public Index(String relvarName, String indexName, String recordTypeName,
			String fileName, int storageSpaceId) {
		this.relvarName = relvarName.toUpperCase();
		name = indexName.toUpperCase();
		this.recordTypeName = recordTypeName.toUpperCase();
		// The file name is upper-cased here, like the other names.
		this.fileName = fileName.toUpperCase();
		this.storageSpaceId = storageSpaceId;
	}

	public final String getFileName() {
		return fileName;
	}

	@Override
	public String getIndexFilename() {
		return fileName;
	}

	@Override
	public String getIndexIndexname() {
		return name;
	}

	@Override
	public String getIndexRecordtypename() {
		return recordTypeName;
	}

	@Override
	public String getIndexRelvarname() {
		return relvarName;
	}

	@Override
	public String getIndexStoragespaceid() {
		// The id is sent as decimal text, for example 7 becomes "7".
		return Integer.toString(storageSpaceId);
	}

	public final String getName() {
		return name;
	}

	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateState;
	}

	public final String getRecordTypeName() {
		return recordTypeName;
	}

	public final String getRelvarName() {
		return relvarName;
	}

	public final int getStorageSpaceID() {
		return storageSpaceId;
	}

	@Override
	public String getTupleindexIndexname() {
		return name;
	}

	@Override
	public String getTupleindexRecordtypename() {
		return recordTypeName;
	}

	@Override
	public String getTupleindexRelvarname() {
		return relvarName;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName.toUpperCase();
	}

	@Override
	public final void setFilenameFromDB(String fileName) {
		this.fileName = fileName.toUpperCase();
	}

	@Override
	public final void setIndexnameFromDB(String indexName) {
		name = indexName.toUpperCase();
	}

	public final void setName(String name) {
		this.name = name.toUpperCase();
	}

	@Override
	public final void setPreUpdateState() {
		// Copies all five values; the copy is a separate Index, so later setter calls on this
		// object do not change it.
		preUpdateState = new Index(relvarName, name, recordTypeName, fileName,
				storageSpaceId);
	}

	public final void setRecordTypeName(String recordTypeName) {
		this.recordTypeName = recordTypeName.toUpperCase();
	}

	@Override
	public final void setRecordtypenameFromDB(String recordTypeName) {
		this.recordTypeName = recordTypeName.toUpperCase();
	}

	public final void setRelvarName(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}

	@Override
	public final void setRelvarnameFromDB(String relvarName) {
		this.relvarName = relvarName.toUpperCase();
	}

	public final void setStorageSpaceID(int storageSpaceId) {
		this.storageSpaceId = storageSpaceId;
	}

	@Override
	public final void setStoragespaceidFromDB(String storageSpaceId) {
		// Integer.parseInt throws NumberFormatException for text that is not a valid int.
		this.storageSpaceId = Integer.parseInt(storageSpaceId);
	}
}
