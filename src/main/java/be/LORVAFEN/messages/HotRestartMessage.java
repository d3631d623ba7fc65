/*
 * A hot restart request that carries only the user credentials it passes to its compiled monitor
 * command base class, with no fields of its own.
 */
package be.LORVAFEN.messages;

public abstract class HotRestartMessage extends ExecuteCompiledMonitorCommandMessage {
	HotRestartMessage(HotRestartMessageType type,  String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
			super(type, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}

//Local Variables:
//mode: java
//c-basic-offset: 4
//tab-width: 4
//End:
