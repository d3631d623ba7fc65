package be.LORVAFEN.server;

/**
 * Extra methods for compressible pages.
 */
interface PageCompressor {
	
	/**
	 * Compresses the page.
	 */
	void compress(Transaction context);
	
	/**
	 * Decompresses the page.
	 */
	void decompress(Transaction context);
	
} // PageCompressor
