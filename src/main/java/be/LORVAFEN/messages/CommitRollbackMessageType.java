package be.LORVAFEN.messages;

import be.LORVAFEN.util.Version;

/**
 * Commits or rolls back the transactions up to the one with the given id, which stays open. A
 * negative id means the current transaction.
 */
public abstract class CommitRollbackMessageType extends ServerInputMessageType {
	public static final int MESSAGETYPEID = -1070354415;	// = 0xC033B011

	CommitRollbackMessageType(Version version, Version minimumThatSupportsThisType) {
		super(MESSAGETYPEID, version, minimumThatSupportsThisType);
	}

	/**
	 * A subclass that cannot carry an id may reject a non-negative transactionID with
	 * IllegalArgumentException.
	 */
	public abstract CommitRollbackMessage message(boolean commit, long transactionID);
}
