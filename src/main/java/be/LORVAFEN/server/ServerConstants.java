package be.LORVAFEN.server;

/**
 * Constants used in the server to identify objects and such.
 */
interface ServerConstants {

	/**
	 * Page type code for header pages, shared by the server classes through this interface.
	 */
	final static int HEADER_PAGE_TYPE= 4;

} // ServerConstants
