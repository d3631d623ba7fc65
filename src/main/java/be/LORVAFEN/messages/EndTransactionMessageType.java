package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * <p>A message type that represents the end of a transaction (either commit
 * or rollback).<p>
 * <p>Use this class as a factory to create messages of this type.</p>
 *
 */

public abstract class EndTransactionMessageType extends ServerInputMessageType {
    /**
     * Type identifier shared by the 1.0 and 1.1 variants.
     */
    public static final int MESSAGETYPEID = -523138475;

    EndTransactionMessageType(Version version, Version minimumThatSupportsThisType) {
	super(MESSAGETYPEID, version, minimumThatSupportsThisType);
    }

    /**
     * <p>Returns a transaction message for which the <code>isCommit()</code>
     * returns the specified value.</p>
     */
    public final EndTransactionMessage message(boolean commit) {
	// -1 marks that there is no transaction identifier, which the 1.0 factory insists on.
	return message(commit, -1L);
    }

    /**
     * <p>Returns a transaction message for which the <code>isCommit()</code>
     * returns the specified value and for which the transactionID equals the
     * specified value. This is only usefull for 1.1 connections.</p>
     */
    public abstract EndTransactionMessage message(boolean commit,
						  long transactionID);
}
