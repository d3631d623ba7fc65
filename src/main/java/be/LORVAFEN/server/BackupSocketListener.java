/*
 * Listens on a given address, port and backlog, accepting clients until the server engine reports
 * it is shutting down. Each accepted socket records activity and is wrapped in a ServerConnection.
 * If the engine accepts the connection, it is served on its own thread named after the class and
 * the current time; otherwise it is closed with the connection-refused text. An accept failure is
 * logged and the loop goes on. A failure to open the socket is logged and also shown on the
 * console, or in a pop-up box when no console exists.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.Console;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

final class BackupSocketListener implements Runnable {
	private int port;
	private InetAddress address;
	private int backlog;

	BackupSocketListener(InetAddress address, int port, int backlog) { 
		this.address = address;
		this.port = port;
		this.backlog = backlog;
	}

	public void run() {
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port, backlog, address);
			ServerEngine.log(MyMessageFormat.format(Messages.getString("BackupServerSocket.Created"), new Object[] { serverSocket.getInetAddress(), Integer.toString(serverSocket.getLocalPort())}), getClass().getName(), Level.INFO); //$NON-NLS-1$
			// The shutdown flag is only checked between accepts, so a blocked accept keeps the
			// loop waiting until a client arrives or accept fails.
			while (!ServerEngine.isShuttingDown()) {
				try {
					Socket client = serverSocket.accept();
					ServerEngine.getInstance().registerActivity();
					ServerConnection connection = new ServerConnection(client);
					if (ServerEngine.addConnection(connection)) {
						new Thread(connection, ServerConnection.class.getName() + ' ' + System.currentTimeMillis()).start();
					} else {
						connection.closeWithError(ServerEngine.connectionRefused.getErrorText());
					}
				} catch (IOException e) {
					ServerEngine.log(Messages.getString("BackupServerSocket.ShuttingDown"), getClass().getName(), Level.SEVERE); //$NON-NLS-1$
					ServerEngine.log(e, Level.SEVERE);
				}
			}
			// the port is given back when the engine shuts down
			serverSocket.close();
		} catch (IOException e) {
			String message = MyMessageFormat.format(Messages.getString("BackupServerSocket.FailedToStart"), new String[] { e.getClass().getSimpleName()}); //$NON-NLS-1$
			ServerEngine.log(message, getClass().getName(), Level.SEVERE);
			ServerEngine.log(e, Level.SEVERE);
			Console console = System.console();
			if (console != null) {
				console.writer().print(message);
			} else {
				PopUpDisplayBox.showMessage(message);
			}
		}
	}
}
