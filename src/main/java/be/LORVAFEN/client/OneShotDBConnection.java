/*
 * Closes a connection to a LORVAFEN server in a single step, and adds nothing else to the base
 * connection. Every constructor passes its arguments unchanged to the superclass constructor with
 * the same parameter list and sets no state of its own. When the connection is open, close()
 * aborts its transactions, then sends an end-connection message chosen for the server's
 * specification version, and finally disconnects whether or not those steps succeed.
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
 * This class represents a one shot database connection to a LORVAFEN
 * server.
 */
public final class OneShotDBConnection extends be.LORVAFEN.client.DBConnection {

    /**
     * The constructor overloads differ only in which optional arguments are supplied: signature
     * algorithm names, default auto-commit, idle time and crypto algorithm names. Whatever the
     * superclass does for an omitted argument applies unchanged here.
     */
    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, boolean defaultTransactionAutoCommit,
                               long idleTime, Set cryptoAlgorithmNames, Signer signer) {

        super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, idleTime, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, boolean defaultTransactionAutoCommit,
                               long idleTime, Signer signer) {

        super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, idleTime, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, boolean defaultTransactionAutoCommit,
                               Set cryptoAlgorithmNames, Signer signer) {

        super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, boolean defaultTransactionAutoCommit,
                               Signer signer) {

        super(server, signatureAlgorithmNames, clientID, defaultTransactionAutoCommit, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, long idleTime,
                               Set cryptoAlgorithmNames, Signer signer) {

        super(server, signatureAlgorithmNames, clientID, idleTime, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, long idleTime,
                               Signer signer) {

        super(server, signatureAlgorithmNames, clientID, idleTime, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, Set cryptoAlgorithmNames, Signer signer) {
        super(server, signatureAlgorithmNames, clientID, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, Set signatureAlgorithmNames,
                               String clientID, Signer signer) {
        super(server, signatureAlgorithmNames, clientID, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               boolean defaultTransactionAutoCommit, long idleTime, Set cryptoAlgorithmNames,
                               Signer signer) {

        super(server, clientID, defaultTransactionAutoCommit, idleTime, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               boolean defaultTransactionAutoCommit, long idleTime, Signer signer) {

        super(server, clientID, defaultTransactionAutoCommit, idleTime, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               boolean defaultTransactionAutoCommit, Set cryptoAlgorithmNames, Signer signer) {

        super(server, clientID, defaultTransactionAutoCommit, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               boolean defaultTransactionAutoCommit, Signer signer) {
        super(server, clientID, defaultTransactionAutoCommit, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               long idleTime, Set cryptoAlgorithmNames, Signer signer) {
        super(server, clientID, idleTime, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               long idleTime, Signer signer) {
        super(server, clientID, idleTime, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               Set cryptoAlgorithmNames, Signer signer) {
        super(server, clientID, cryptoAlgorithmNames, signer);
    }

    public OneShotDBConnection(LorvaFenServer server, String clientID,
                               Signer signer) {
        super(server, clientID, signer);
    }

    /**
     * Closes this connection with the LORVAFEN server.
     */
    @Override
    public void close() {
        // When isOpen() reports the connection as closed, the whole body is skipped, disconnect()
        // included. A second call to close() therefore sends no further end message.
        if (true == isOpen()) {
            try {
                // Aborting comes first, so open transactions are ended while the stream can still
                // carry messages. If this call throws one of the caught exceptions, the end
                // message is never sent, but the finally block still disconnects.
                abortTransactions();

                //Get the server message to handle a correct ending of the connection.
                EndConnectionMessageType m = (EndConnectionMessageType) ServerMessageTypes.getInstance()
                        .getServerMessageTypeForLorvaFenVersion(EndConnectionMessageType.MESSAGETYPEID, getSpecificationVersionForServer());

                // The end message goes out over the connection's own output stream. It uses the
                // same signature, signer and cipher as the rest of the connection's traffic, so it
                // is signed and encrypted like any other message on this link.
                m.message().sendMessage(getOutputStream(), getSignature(), getSigner(), getCipher());

            } catch (IOException ioe) {
                //ignored, the connection is being closed anyway
            } catch (CommunicationProtocolException e) {
                //ignored
            } catch (NotFoundException e) {
                //ignored
            } finally {
                // Because this runs in finally, the local connection is torn down even when
                // aborting, the message lookup or the send fails. That includes unchecked
                // exceptions, which still propagate to the caller after disconnect() runs.
                disconnect();
            }
        }
    }
}
