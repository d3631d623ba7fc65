package be.LORVAFEN.messages;

/**
 * <p>A message class for the <code>EndTransactionMessageType</code>.</p>
 *
 */

public abstract class EndTransactionMessage extends ServerInputMessage {
    private boolean commit;
    /**
     * Set to -1 by version 1.0 messages, which carry no transaction identifier.
     */
    private long transactionID;

    EndTransactionMessage(EndTransactionMessageType t, boolean commit,
			  long transactionID) {
	super(t);
	this.commit = commit;
	this.transactionID = transactionID;
    }

    /**
     * <p>Gets the transactionID for this message. This is only
     * meaningful for 1.1 connections. For 1.0 messages it is -1.</p>
     */
    public final long getTransactionID() {
	return transactionID;
    }

    /**
     * <p>Returns true when this message is a commit, false when this message
     * is a rollback</p>
     */
    public final boolean isCommit() {
	return commit;
    }
}
