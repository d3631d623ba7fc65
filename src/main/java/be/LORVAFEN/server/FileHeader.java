package be.LORVAFEN.server;

/**
 * Header information of a storage space file.
 */
final class FileHeader {
    
    /**
     * Magic number identifying the file format.
     */
    int magic = 2893309;
    
    int firstPage = 0;
    
	int recordCount = 0;
	
    int entryCount;
	
    /**
     * Fixed part of the header, in bytes.
     */
    private static final int FIXED_HEADER_BYTES = 16;
	
    /**
     * Size of one entry, in bytes.
     */
    private static final int ENTRY_SIZE_BYTES = 20;
    
    FileHeader(int pageSize) {
		// For a 4096-byte page: (4096 - 16) / 20 = 204 entries, with the remainder unused.
		entryCount = (pageSize - FIXED_HEADER_BYTES) / ENTRY_SIZE_BYTES;
	}
	
    /**
	 * @throws DbmsRuntimeException if magic is not compatible with the expected magic number
	 */
	FileHeader(int magic, int firstPage, int entryCount, int recordCount, String fileName) {
		// A magic number not compatible with 2893309 raises error 180 and no header is built.
		if (CachedBufferPage.isCompatible(magic, 2893309)) {
			this.magic = magic;
			this.firstPage = firstPage;
			this.recordCount = recordCount;
			this.entryCount = entryCount;
		}
		else
			throw(new DbmsRuntimeException(180L, new String[] { "-", "-", fileName, CachedBufferPage.formatAddress(magic), CachedBufferPage.formatAddress(2893309) }));
	}
}
