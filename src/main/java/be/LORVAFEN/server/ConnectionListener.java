package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

/**
 * Implements the SIRAP server connection listener.
 */
final class ConnectionListener implements Runnable {
	private InetAddress host;
	private int port;
	private int maximumQueuedConnections;

	/**
	 * Creates a connection listener at a specific socket address.
	 * 
	 * @param host
	 *            the IP address of the server.
	 * @param port
	 *            the port number on which to start the listener.
	 * @param maximumQueuedConnections
	 *            the maximum queue length of incoming connection requests.
	 */
	ConnectionListener(final InetAddress host, final int port, final int maximumQueuedConnections) {
		super();
		this.host = host;
		this.port = port;
		this.maximumQueuedConnections = maximumQueuedConnections;
	}

	/**
	 * Creates a new {@link java.net.ServerSocket}on the configured port and starts listening for
	 * client connections. If a connection is made, a new {@link MonitorConnectionHandler}thread
	 * is created to handle the remote calls that are made from the client.
	 * 
	 * @see MonitorConnectionHandler
	 */
	public void run() {
		try {
			// Binds only to the given host address. maximumQueuedConnections is the accept
			// backlog, and ServerSocket uses its own default when it is zero or less. A failure to
			// bind falls through to the outer catch.
			final ServerSocket serverSocket = new ServerSocket(port, maximumQueuedConnections, host);
			ServerEngine.log(MyMessageFormat.format(Messages
					.getString("Monitor.Created"), new Object[] { serverSocket.getInetAddress(), Integer.toString(serverSocket //$NON-NLS-1$
					.getLocalPort()) }), ConnectionListener.class.getName(), Level.INFO);
			ServerEngine.updateShutdownStatus();
			// Shutdown is checked only between accepts. Because accept blocks, the loop ends only
			// after a connection arrives or accept throws.
			while (!ServerEngine.isShuttingDown()) {
				try {
					final Socket socket = serverSocket.accept();
					// The status is refreshed after accept returns, so a connection that arrives
					// during shutdown gets no handler thread.
					ServerEngine.updateShutdownStatus();
					if (!ServerEngine.isShuttingDown()) {
						ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.Connected"), new Object[] {socket.getInetAddress(),
														Integer.toString(socket.getPort())}), ConnectionListener.class.getName(),
								Level.INFO);
						(new Thread(new MonitorConnectionHandler(socket), MonitorConnectionHandler.class.getName() + ' '
								+ Long.toString(System.currentTimeMillis()))).start();
					}
				} catch (IOException e) {
					// An IOException from a single accept is logged, and the loop continues unless
					// shutdown is reported.
					ServerEngine.log(e, Level.SEVERE);
					ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.ShuttingDown"),	//$NON-NLS-1$
									new String[] { host.getHostAddress(), Integer.toString(port) }), ConnectionListener.class.getName(), Level.SEVERE);
				}
			}
			// the port is given back when the engine shuts down
			serverSocket.close();
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.Closed"),	//$NON-NLS-1$
							new String[] { host.getHostAddress(), Integer.toString(port) }), ConnectionListener.class.getName(), Level.INFO);
		} catch (Exception fatal) {
			// Any other exception, including a failure to create the socket, ends the listener.
			ServerEngine.log(fatal, Level.SEVERE);
			ServerEngine.log(MyMessageFormat.format(Messages.getString("Monitor.NotStarted"),	//$NON-NLS-1$
					new String[] { host.getHostAddress(), Integer.toString(port) }), ConnectionListener.class.getName(), Level.SEVERE);
		}
	}
}
