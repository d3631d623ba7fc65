package be.LORVAFEN.server;

/**
 * A checked exception carrying a server message.
 */
final class ServerMessageException2 extends Exception {
	private static final long serialVersionUID = 1236235038534574908L;

	/**
	 * The message text is the only state this exception carries.
	 */
	ServerMessageException2(String a_message) {
		super(a_message);
	}
}
