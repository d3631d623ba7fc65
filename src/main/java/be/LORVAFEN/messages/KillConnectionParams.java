/*
 * Carries the connection ID that the kill-connection message type copies into the message it
 * builds.
 */
package be.LORVAFEN.messages;

public class KillConnectionParams extends MessageParams {
	
	private String connectionID;

	public KillConnectionParams(String connectionID) {
		this.connectionID = connectionID;
	}
	
	public final String getConnectionID() {
		return connectionID;
	}
}
