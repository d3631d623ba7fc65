/*
 * A connection meant for reuse: close leaves it open for its pool, and only kill sends the
 * end-connection message and disconnects. The constructors only choose which DBConnection
 * constructor runs, so idle time, the auto-commit default and the algorithm sets can be omitted.
 * The package-private pool field links close to ServerConnectionPool.giveBack, and kill is
 * package-private too, so only code in this package can end the connection for good.
 */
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
   * Each of the sixteen constructors passes its arguments unchanged to the DBConnection
   * constructor with the same parameter list. None of them sets pool, which stays null until code
   * in the package assigns it.
   */
  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, long idleTime, Set cryptoAlgorithmNames, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, idleTime, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, long idleTime, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, idleTime, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, Set cryptoAlgorithmNames, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, boolean defaultTransactionAutoCommit, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, long idleTime, Set cryptoAlgorithmNames, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, idleTime, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, long idleTime, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, idleTime, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, Set cryptoAlgorithmNames, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, Set signatureAlgorithmNames, String clientID, Signer signer) {
    super(server, signatureAlgorithmNames, clientID, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, long idleTime, Set cryptoAlgorithmNames, Signer signer) {
    super(server, clientID, defaultTransactionAutoCommit, idleTime, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, long idleTime, Signer signer) {
    super(server, clientID, defaultTransactionAutoCommit, idleTime, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, Set cryptoAlgorithmNames, Signer signer) {
    super(server, clientID, defaultTransactionAutoCommit, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, boolean defaultTransactionAutoCommit, Signer signer) {
    super(server, clientID, defaultTransactionAutoCommit, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, long idleTime, Set cryptoAlgorithmNames, Signer signer) {
    super(server, clientID, idleTime, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, long idleTime, Signer signer) {
    super(server, clientID, idleTime, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, Set cryptoAlgorithmNames, Signer signer) {
    super(server, clientID, cryptoAlgorithmNames, signer);
  }

  public ReusableDBConnection(LorvaFenServer server, String clientID, Signer signer) {
    super(server, clientID, signer);
  }

  /**
   * Does nothing on a connection that is no longer open.
   */
  public void close() {

    if (isOpen()) {

      // Abort runs before giveBack, so the pool gets the connection back only after the abort step
      // has run.
      abortTransactions();
      // With no pool set, close only aborts the transactions, and the connection remains open.
      if (pool != null) {
        pool.giveBack(this);
      }

    }

  }

  /** The pool that handed this connection out, which close gives it back to. */
  ServerConnectionPool pool;

  /**
   * Ends the connection even if telling the server fails: aborting and the end message are best
   * effort, while disconnecting is not.
   */
  void kill() {

    if (isOpen()) {

      // Checked IO, protocol and not-found failures in this block are swallowed. The first one
      // skips the rest of the block and goes straight to disconnect.
      try {

        // After aborting, the end-connection message type for the server's specification version
        // is fetched, and its message is sent on the output stream with this connection's
        // signature, signer and cipher.
        abortTransactions();
        
        ((EndConnectionMessageType)ServerMessageTypes.getInstance().getServerMessageTypeForLorvaFenVersion(EndConnectionMessageType.MESSAGETYPEID, this.getSpecificationVersionForServer())).message().sendMessage(this.getOutputStream(), getSignature(), getSigner(), getCipher());

      }
      catch (IOException 
             |CommunicationProtocolException
             |NotFoundException ie) {
            
        // can't send message, but we can still disconnect
        
      }
      finally {

        // Placed in finally, so disconnect also runs when an unchecked exception escapes; that
        // exception still propagates to the caller afterwards.
        disconnect();

      }

    }

  }

}
