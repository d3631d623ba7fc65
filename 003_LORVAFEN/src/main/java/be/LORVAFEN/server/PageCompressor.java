package be.LORVAFEN.server;

/**
 * Extra methods for compressible pages.
 */
interface PageCompressor {
	
	/**
	 * Compresses the page.
	 */
	void compress(EvaluationContext context);
	
	/**
	 * Decompresses the page.
	 */
	void decompress(EvaluationContext context);
	
} // PageCompressor
