package be.LORVAFEN.server;

/**
 * This interface contains size-related constants.
 * 
 *
 */
interface SizeConstants {

	/**
	 * Interface fields are implicitly public, static and final.
	 */
	int BUFFER_PAGES = 16;

	int SMALL_SIZE = 8;

	int LARGE_SIZE = 20;

	int TINY_SIZE = 4;

	int MEDIUM_SIZE = 12;
}
