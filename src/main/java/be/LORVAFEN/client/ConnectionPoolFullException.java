package be.LORVAFEN.client;

/**
 * Thrown when a connection pool already holds its maximum number of connections and none of them
 * can be reused. The message names the server of the pool.
 */
public class ConnectionPoolFullException extends Exception {
	/**
	 * Kept fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = -6209357016731849032L;

	/**
	 * The message is the server's name only.
	 */
	public ConnectionPoolFullException(String server) {
		super(server);
	}
}
