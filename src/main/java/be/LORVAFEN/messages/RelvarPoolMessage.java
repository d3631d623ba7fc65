/*
 * Base for relvar-pool messages; it passes the user ID, authentication flag, algorithm name and
 * signature unchanged to the monitor-command base.
 */
package be.LORVAFEN.messages;

public abstract class RelvarPoolMessage extends ExecuteCompiledMonitorCommandMessage {
	RelvarPoolMessage (RelvarPoolMessageType mt, String userID, boolean userAuthenticatedByClient, String userAuthenticationAlgorithm, byte[] signature) {
		super(mt, userID, userAuthenticatedByClient, userAuthenticationAlgorithm, signature);
	}
}
