package be.LORVAFEN.dbrowser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The statement path of a server tab when no server listens: the connection the factory opens
 * fails, the window shows that error, and the statements stay in the history, newest first.
 */
class ServerWindowTest {

	@Test
	void statementWithoutServerShowsConnectionErrorAndGoesIntoHistory() throws Exception {
		final int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final CommandHistory history = new CommandHistory();
		history.setSize(10);
		final ServerWindow window = new ServerWindow(null, "", new DBConnectionFactory("localhost", port, port, 0L), false,
				new HashSet<String>(), history);

		window.executeStatement("SYS_RELVARS");
		window.executeStatement("SYS_TYPES");
		window.executeStatement("SYS_RELVARS");

		assertTrue(window.messageLabel.getText().startsWith("Error: " + ConnectException.class.getName()), window.messageLabel.getText());
		assertEquals(Color.RED, window.messageLabel.getForeground());
		assertArrayEquals(new String[] {"SYS_RELVARS", "SYS_TYPES"}, history.getItems());
	}
}
