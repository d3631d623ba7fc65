/*
 * Version 1.0 monitor command message; the constructor forwards the type, user ID, authentication
 * flag, algorithm name, signature and command text unchanged to the superclass, which stores them.
 */
package be.LORVAFEN.messages;

/**
 * <p>Version 1.0 Implementation of <code>ExecuteMonitorCommandMessage</code>.</p>
 *
 */

final class ExecuteMonitorCommandMessageV1_0 extends ExecuteMonitorCommandMessage {
    
    ExecuteMonitorCommandMessageV1_0(ExecuteMonitorCommandMessageTypeV1_0 t,
				     String userID,
				     boolean userAuthenticatedByClient,
				     String userAuthenticationAlgorithm,
				     byte[] signature,
				     String monitorCommandText) {
	super(t, userID, userAuthenticatedByClient,
	      userAuthenticationAlgorithm, signature, monitorCommandText);
    }
}
