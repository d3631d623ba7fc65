package be.LORVAFEN.server;

/**
 * Limits used by the server.
 */
interface ServerLimits {
	
	final static int MAX_DEPTH= 4;

} // ServerLimits
