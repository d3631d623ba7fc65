/*
 * A request to kill one connection, naming it by a connection ID string on top of the user
 * credentials held by the compiled monitor command base class.
 */
package be.LORVAFEN.messages;

public abstract class KillConnectionMessage extends ExecuteCompiledMonitorCommandMessage {
    private String connectionID;

    KillConnectionMessage(String connectionID, KillConnectionMessageType type, String userID,
                          boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
        super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);

        this.connectionID = connectionID;
    }

    public final String getConnectionID() {
        return connectionID;
    }
}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
