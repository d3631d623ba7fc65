package be.LORVAFEN.server;

import java.nio.ByteBuffer;

/**
 * A ValueBlob tagged with the id of the page that holds it.
 */
final class IndexedRecordTuple extends ValueBlob {

	private PageId pageId;

	/**
	 * Takes relvar, id and buffer from baseTuple. The buffer is read through the given context.
	 */
	IndexedRecordTuple(ValueBlob baseTuple, PageId pageId, Transaction context) {
		super(baseTuple.getStorage(), baseTuple.getId(), baseTuple.getBuffer(context));
		this.pageId = pageId;
	}

	IndexedRecordTuple(PagedRelvarStore relvar, RecordKey id, ByteBuffer data, boolean deleted, PageId pageId) {
		super(relvar, id, data, deleted);
		this.pageId = pageId;
	}

	final PageId getPageId() {
		return pageId;
	}
	
	/**
	 * Prints as the base text, then '/', then the page id. The page id must be non-null.
	 */
	@Override
	public String toString() {
		return new StringBuilder(super.toString()).append('/').append(pageId.toString()).toString();
	}
}
