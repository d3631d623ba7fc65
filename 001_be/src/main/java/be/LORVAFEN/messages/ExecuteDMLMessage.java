package be.LORVAFEN.messages;

/**
 * <p>Represents the ExecuteDML message, which represents a messages
 * that can be sent by clients to the server to execute a DML statement.</p>
 *
 */

public abstract class ExecuteDMLMessage extends ServerInputMessage {
    private String dmlCommand;

    ExecuteDMLMessage(ExecuteDMLMessageType t, String dmlCommand) {
	super(t);
	// Kept as the raw DML text.
	this.dmlCommand = dmlCommand;
    }

    public String getDmlCommand() {
	return dmlCommand;
    }
}
