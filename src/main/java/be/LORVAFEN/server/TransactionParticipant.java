/*
 * Declares prepare, commit and isPrepared, each taking the Transaction concerned.
 */
package be.LORVAFEN.server;

interface TransactionParticipant
{
	public void	prepare(Transaction txn);
	public void	commit(Transaction txn);
	public boolean	isPrepared(Transaction txn);
}
