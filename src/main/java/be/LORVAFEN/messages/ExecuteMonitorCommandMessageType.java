/*
 * Base for the wire forms of monitor command messages; it fixes the shared type ID and declares
 * the factory that builds a message from command text and the user's credentials.
 */
package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

public abstract class ExecuteMonitorCommandMessageType extends ServerInputMessageType {

	public static final int MESSAGETYPEID = 241092620;

	ExecuteMonitorCommandMessageType(Version version, Version minimumThatSupportsThisType) {
		super(ExecuteMonitorCommandMessageType.MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	public abstract ExecuteMonitorCommandMessage message(String monitorCommandText, byte[] signature,
			String userAuthenticationAlgorithm, boolean userAuthenticatedByClient, String userID);
}

//	  Local Variables:
//	  mode: java
//	  c-basic-offset: 4
//	  tab-width: 4
//	  End:
