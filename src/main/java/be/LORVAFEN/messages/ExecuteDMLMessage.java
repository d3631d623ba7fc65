/*
 * Carries one DML command text for the server; the constructor sets it once and the wire form
 * reads it back when writing.
 */
package be.LORVAFEN.messages;

public abstract class ExecuteDMLMessage extends ServerInputMessage {
	private String dmlCommand;

	ExecuteDMLMessage(ExecuteDMLMessageType type, String dmlCommand) {
		super(type);

		this.dmlCommand = dmlCommand;
	}

	public String getDmlCommand() {
		return this.dmlCommand;
	}

}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
