/*
 * Holds the host, port, monitor port and keep-alive for one server and builds a new connection
 * from them each time getDBConnection is called. The getters expose the same values, which
 * DBrowser copies into client properties when that server's tab is selected.
 */
package be.LORVAFEN.dbrowser;

import be.LORVAFEN.client.DBConnection;
import be.LORVAFEN.client.DBException;
import be.LORVAFEN.client.OneShotDBConnection;
import be.LORVAFEN.client.LorvaFenServer;
import be.LORVAFEN.messages.CommunicationProtocolException;

import java.io.IOException;
import java.util.HashSet;

final class DBConnectionFactory {

  private final long connectionKeepAlive;
  private final int monitorPort;
  private final int port;
  private final String server;

  DBConnectionFactory(String server, int port, int monitorport, long connectionKeepAlive) {
    this.server = server;
    this.port = port;
    this.monitorPort = monitorport;
    this.connectionKeepAlive = connectionKeepAlive;
  }

  long getConnectionKeepAlive() {
    return connectionKeepAlive;
  }

  /**
   * No connection is cached, so every call opens a new OneShotDBConnection, passing an empty set,
   * an empty string and null for its remaining arguments; IO, protocol and database exceptions go
   * straight to the caller.
   */
  DBConnection getDBConnection() throws IOException, CommunicationProtocolException, DBException {
    return new OneShotDBConnection(
            new LorvaFenServer(server, port, monitorPort),
            new HashSet<>(),
            "",
            connectionKeepAlive,
            null
    );
  }

  final int getMonitorPort() {
    return monitorPort;
  }

  final int getPort() {
    return port;
  }

  final String getServer() {
    return server;
  }
}
