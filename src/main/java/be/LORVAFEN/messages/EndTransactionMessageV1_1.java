/*
 * Version 1.1 end-transaction message that keeps the commit flag and transaction ID it is given.
 */
package be.LORVAFEN.messages;

/**
 * <p>Version 1.1 Implementation of <code>EndTransactionMessage</code>.</p>
 *
 */

final class EndTransactionMessageV1_1 extends EndTransactionMessage{
    EndTransactionMessageV1_1(EndTransactionMessageTypeV1_1 t, boolean commit,
			      long transactionID) {
	super(t, commit, transactionID);
    }
}
