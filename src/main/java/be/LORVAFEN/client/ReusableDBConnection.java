package be.LORVAFEN.client;

import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.messages.EndConnectionMessageType;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.Signer;

import java.io.IOException;
import java.util.Set;

/**
 * A connection that stays open across transactions. close() only aborts the open transactions and gives it back to its pool;
 * kill() ends the connection itself.
 */
public final class ReusableDBConnection extends DBConnection {

  /**
   * The constructors add no state. Each one passes its arguments straight to the DBConnection
   * constructor with the same parameter list.
   */
  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, boolean give_non_repudiation_of_origin, long maxTimeWithoutActionForInitiatingHeartbeat, Set allowedSignatureAlgorithms, Signer proveIdentityToServerOrNull) {
    super(server, allowedCiphers, databaseName, give_non_repudiation_of_origin, maxTimeWithoutActionForInitiatingHeartbeat, allowedSignatureAlgorithms, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, boolean give_non_repudiation_of_origin, long maxTimeWithoutActionForInitiatingHeartbeat, Signer proveIdentityToServerOrNull) {
    super(server, allowedCiphers, databaseName, give_non_repudiation_of_origin, maxTimeWithoutActionForInitiatingHeartbeat, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, boolean give_non_repudiation_of_origin, Set allowedSignatureAlgorithms, Signer proveIdentityToServer) {
    super(server, allowedCiphers, databaseName, give_non_repudiation_of_origin, allowedSignatureAlgorithms, proveIdentityToServer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, boolean give_non_repudiation_of_origin, Signer proveIdentityToServer) {
    super(server, allowedCiphers, databaseName, give_non_repudiation_of_origin, proveIdentityToServer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, long maxTimeWithoutActionForInitiatingHeartbeat, Set allowedSignatureAlgorithms, Signer proveIdentityToServerOrNull) {
    super(server, allowedCiphers, databaseName, maxTimeWithoutActionForInitiatingHeartbeat, allowedSignatureAlgorithms, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, long maxTimeWithoutActionForInitiatingHeartbeat, Signer proveIdentityToServerOrNull) {
    super(server, allowedCiphers, databaseName, maxTimeWithoutActionForInitiatingHeartbeat, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, Set allowedSignatureAlgorithms, Signer proveIdentityToServerOrNull) {
    super(server, allowedCiphers, databaseName, allowedSignatureAlgorithms, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, Set allowedCiphers, String databaseName, Signer proveIdentityToServerOrNull) {
    super(server, allowedCiphers, databaseName, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, boolean give_non_repudiation_of_origin, long maxTimeWithoutActionForInitiatingHeartbeat, Set allowedSignatureAlgorithms, Signer proveIdentityToServerOrNull) {
    super(server, databaseName, give_non_repudiation_of_origin, maxTimeWithoutActionForInitiatingHeartbeat, allowedSignatureAlgorithms, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, boolean give_non_repudiation_of_origin, long maxTimeWithoutActionForInitiatingHeartbeat, Signer proveIdentityToServerOrNull) {
    super(server, databaseName, give_non_repudiation_of_origin, maxTimeWithoutActionForInitiatingHeartbeat, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, boolean give_non_repudiation_of_origin, Set allowedSignatureAlgorithms, Signer proveIdentityToServer) {
    super(server, databaseName, give_non_repudiation_of_origin, allowedSignatureAlgorithms, proveIdentityToServer);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, boolean give_non_repudiation_of_origin, Signer proveIdentityToServer) {
    super(server, databaseName, give_non_repudiation_of_origin, proveIdentityToServer);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, long maxTimeWithoutActionForInitiatingHeartbeat, Set allowedSignatureAlgorithms, Signer proveIdentityToServerOrNull) {
    super(server, databaseName, maxTimeWithoutActionForInitiatingHeartbeat, allowedSignatureAlgorithms, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, long maxTimeWithoutActionForInitiatingHeartbeat, Signer proveIdentityToServerOrNull) {
    super(server, databaseName, maxTimeWithoutActionForInitiatingHeartbeat, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, Set allowedSignatureAlgorithms, Signer proveIdentityToServerOrNull) {
    super(server, databaseName, allowedSignatureAlgorithms, proveIdentityToServerOrNull);
  }

  public ReusableDBConnection(LorvaFenServer server, String databaseName, Signer proveIdentityToServerOrNull) {
    super(server, databaseName, proveIdentityToServerOrNull);
  }

  public void close() {

    // Calling close() on a connection that is not open does nothing.
    if (isOpen()) {

      // The connection is deliberately left up after this, so it can be used again; only kill()
      // disconnects.
      abortTransactions();
      if (pool != null) {
        pool.giveBack(this);
      }

    }

  }

  /** The pool that handed this connection out, which close gives it back to. */
  ServerConnectionPool pool;

  /**
   * Does nothing if the connection is already closed.
   */
  void kill() {

    if (isOpen()) {

      try {

        // Transactions are aborted before the server is told the connection ends. The
        // end-connection message type is looked up for this server's specification version.
        abortTransactions();
        
        ((EndConnectionMessageType)ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(EndConnectionMessageType.MESSAGETYPEID, this.getSpecificationVersionForServer())).message().sendMessage(this.getOutputStream(), getSignature(), getSigner(), getCipher());

      }
      catch (IOException 
             |CommunicationProtocolException
             |NotFoundException ie) {
            
        // can't send message, but we can still disconnect
        
      }
      finally {

        // Runs even if the abort or the message send failed, so the connection is always dropped.
        disconnect();

      }

    }

  }

}
