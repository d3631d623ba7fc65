/*
 * Opens a server socket on the given address, port and backlog, logs the address and port it is
 * listening on, then accepts clients in a loop until the server status reports a shutdown request.
 * Each accepted socket is recorded as server activity and wrapped in a ClientConnection. Admitted
 * connections run on a new thread of their own, and refused ones are sent the connection policy's
 * refusal message as a fatal error. If the socket cannot be opened, the failure is logged and also
 * printed to the console, or through ErrorPrinter when there is no console.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.net.InetAddress;
import java.util.logging.Level;

final class ConnectionListener implements Runnable {
  private int port, backlog;
  private InetAddress bindAddress;

  ConnectionListener(InetAddress bindAddress, int port, int backlog) {
    this.bindAddress = bindAddress; this.port = port; this.backlog = backlog;
  }

  @Override
  public void run() {
    try {
      final java.net.ServerSocket sock =
        new java.net.ServerSocket(port, backlog, bindAddress);
      final String fmt = Messages.getString("BackupServerSocket.Created"); //$NON-NLS-1$
      final Object[] args = new Object[] { sock.getInetAddress(),
        Integer.toString(sock.getLocalPort()) };
      ServerEngine.log(
            MyMessageFormat.format(fmt, args),
          this.getClass().getName(), Level.INFO);
      // The shutdown flag is checked only between accepts, so a request takes effect once the
      // blocked accept returns with a client or throws.
      while (!ServerEngine.getServerStatus().isShutdownRequested()) {
        java.net.Socket clientSock = null;
        try {
          clientSock = sock.accept();
          ServerEngine.getServerStatus().registerActivity();
          final ClientConnection cc =
            new ClientConnection(clientSock);
          if (ServerEngine.admitConnection(cc)) {
            final Thread t = new Thread(cc);
            t.start();
          } else {
            // Connection refused.
            cc.sendFatalError(ServerEngine.connectionPolicy.getRefusalMessage());
          }
        } catch (java.io.IOException e) {
          // shutting down?
          ServerEngine.log(Messages.getString("BackupServerSocket.ShuttingDown"), //$NON-NLS-1$
            this.getClass().getName(), Level.SEVERE);
          // A failed accept is logged and the loop goes round again, so the listener keeps running
          // unless shutdown has been requested.
          ServerEngine.logThrowable(e, Level.SEVERE);
        }
      }
    } catch (java.io.IOException e) {
      final String msg = MyMessageFormat.format(
          Messages.getString("BackupServerSocket.FailedToStart"), //$NON-NLS-1$
          new String[] { e.getClass().getSimpleName() });
      ServerEngine.log(msg, this.getClass().getName(),Level.SEVERE);
      ServerEngine.logThrowable(e, Level.SEVERE);
      final java.io.Console cons = java.lang.System.console();
      // System.console() returns null when the JVM has no interactive console, for example when
      // input or output is redirected.
      if (cons != null) {
        cons.writer().print(msg);
      } else {
        ErrorPrinter.print(msg);
      }
    }
  }
}
