/*
 * Holds the header fields of one storage page, either fresh for a new page or rebuilt from stored
 * fields after a compatibility check.
 */
package be.LORVAFEN.server;

final class PageHeader {
	
	private static final int HEADER_SIZE = 16;
	
	int pageId;
	int freeOffset;
	int entryCount;
	int capacity;
	
	private static final int ENTRY_SIZE = 20;	
	
	PageHeader(int pageSize) {
		this.pageId = ServerEngine.storageVersion;
		this.freeOffset = 0;
		this.entryCount = 0;
		// Example: a 4096-byte page holds (4096 - 16) / 20 = 204 entries; integer division drops
		// the leftover bytes.
		this.capacity = (pageSize - HEADER_SIZE) / ENTRY_SIZE;
	}

	/**
	 * The argument order puts capacity before entryCount. An incompatible pageId raises
	 * DbmsException 267 naming it.
	 */
	PageHeader(int pageId, int freeOffset, int capacity, int entryCount) {
		if (ConcreteSpaceContext.isCompatible(pageId, ServerEngine.storageVersion) == false) {
			throw new DbmsException(267L, new String[] {Integer.toString(pageId)});
		}

		this.pageId = pageId;
		this.freeOffset = freeOffset;
		this.entryCount = entryCount;
		this.capacity = capacity;
	}

}
