package be.LORVAFEN.server;

/**
 * Offsets of values and the respective bytes
 */
interface StorageLayoutConstants {
	
	/**
	 * Same sizes as PageHeader's HEADER_SIZE and ENTRY_SIZE; keep both in step.
	 */
	static final int PAGE_HEADER_SIZE = 16;
	
	static final int PAGE_ENTRY_SIZE = 20;
	static final int RELVARID = 8;
	static final int RECORDTYPEID = 24;
	
}
