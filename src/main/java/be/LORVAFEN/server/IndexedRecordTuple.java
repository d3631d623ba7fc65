package be.LORVAFEN.server;

import java.nio.ByteBuffer;

/**
 * A Tuple2 tagged with the page id of its record type.
 */
final class IndexedRecordTuple extends ValueBlob {

	private PageId recordType;

	/**
	 * Takes relvar, id and buffer from baseTuple. The buffer is read through the given context.
	 */
	IndexedRecordTuple(ValueBlob baseTuple, PageId recordTypeId, Transaction context) {
		super(baseTuple.getStorage(), baseTuple.getId(), baseTuple.getBuffer(context));
		this.recordType = recordTypeId;
	}

	IndexedRecordTuple(PagedRelvarStore relvar, RecordKey id, ByteBuffer data, boolean deleted, PageId recordTypeId) {
		super(relvar, id, data, deleted);
		this.recordType = recordTypeId;
	}

	final PageId getRecordType() {
		return recordType;
	}
	
	/**
	 * Prints as the base text, then '/', then the record type. The record type must be non-null.
	 */
	@Override
	public String toString() {
		return new StringBuilder(super.toString()).append('/').append(recordType.toString()).toString();
	}
}
