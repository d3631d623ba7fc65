package be.LORVAFEN.dbrowser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import be.LORVAFEN.server.ServerProcesses;

/**
 * The statement path of a server tab, against a server started as a user starts it on a fresh database: a query
 * shows its relation, a server error is shown in red and the next statement still runs; with no server on the port
 * the connection error is shown. A kept connection past its idle time is replaced. Statements go into the history,
 * newest first.
 */
class ServerWindowTest {

	@TempDir
	static Path dir;
	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		File install = dir.resolve("install").toFile();
		install.mkdirs();
		ServerProcesses.sysgen(install, dir.resolve("data"));
		server = ServerProcesses.startServer(install);
	}

	@AfterAll
	static void stopServer() throws InterruptedException {
		// Forced stop; waitFor blocks until the process has ended.
		server.destroyForcibly().waitFor();
	}

	private static JTable table(Container container) {
		for (Component c : container.getComponents()) {
			// Depth first, the first JTable found wins; null if the container has none.
			JTable t = c instanceof JTable ? (JTable) c : c instanceof Container ? table((Container) c) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	void statementsShowTheirRelationOrTheServersError() throws Exception {
		// as DBrowser opens a tab after NewServer: its connection, kept here for two seconds
		DBConnectionFactory factory = new DBConnectionFactory("localhost", 50000, 50002, 2000L);
		CommandHistory history = new CommandHistory();
		history.setSize(150);
		ServerWindow window = new ServerWindow(factory.getDBConnection(), System.getProperty("user.name"), factory, true,
				new HashSet<String>(Arrays.asList("TYPENAME", "INFERREDKEYS")), history);

		window.executeStatement("INQUIRE RESTRICT(RELVAR,EQ(RELVARNAME,NAME(CLIENT)))");
		JTable table = table(window);
		// The message label is the failure text, so a failed query shows its server error.
		assertEquals(1, table.getRowCount(), window.messageLabel.getText());
		// Column headers read NAME:TYPE.
		int column = table.getColumnModel().getColumnIndex("RELVARNAME:NAME");
		assertEquals("CLIENT", table.getValueAt(0, column));

		window.executeStatement("INQUIRE NOSUCHRELVAR");
		assertTrue(window.messageLabel.getText().startsWith("Server error 325: NOSUCHRELVAR cannot be resolved"), window.messageLabel.getText());
		assertEquals(Color.RED, window.messageLabel.getForeground());

		window.showExpressionInfo("RELVAR");
		// Two blanks is the label with no message.
		assertEquals("  ", window.messageLabel.getText());
		assertEquals("RELATION", table(window).getValueAt(0, table(window).getColumnModel().getColumnIndex("TYPENAME:NAME")));

		Thread.sleep(3000); // the server drops the idle connection; the next statement runs on a new one
		window.executeStatement("INQUIRE RESTRICT(RELVAR,EQ(RELVARNAME,NAME(CLIENT)))");
		assertEquals("  ", window.messageLabel.getText());
	}

	@Test
	void statementWithoutServerShowsConnectionErrorAndGoesIntoHistory() throws Exception {
		final int port;
		// The port was free when asked for and its socket is closed at once, so nothing listens
		// there and connecting fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final CommandHistory history = new CommandHistory();
		history.setSize(10);
		// No connection yet: each statement asks the factory for one and fails.
		final ServerWindow window = new ServerWindow(null, "", new DBConnectionFactory("localhost", port, port, 0L), false,
				new HashSet<String>(), history);

		window.executeStatement("SYS_RELVARS");
		window.executeStatement("SYS_TYPES");
		window.executeStatement("SYS_RELVARS");

		assertTrue(window.messageLabel.getText().startsWith("Error: " + ConnectException.class.getName()), window.messageLabel.getText());
		assertEquals(Color.RED, window.messageLabel.getForeground());
		// Failed statements are still kept, newest first and once each: the repeated SYS_RELVARS
		// moves to the front rather than being added twice.
		assertArrayEquals(new String[] {"SYS_RELVARS", "SYS_TYPES"}, history.getItems());
	}
}
