/*
 * Version 1.0 end-transaction message whose transaction ID is always fixed at -1, because this
 * format has none.
 */
package be.LORVAFEN.messages;

/**
 * <p>Version 1.0 Implementation of <code>EndTransactionMessage</code>.</p>
 *
 */

final class EndTransactionMessageV1_0 extends EndTransactionMessage {
    EndTransactionMessageV1_0(EndTransactionMessageTypeV1_0 endTransactionMessageType, boolean commit) {
	super(endTransactionMessageType, commit, -1L);
    }
}
