package be.LORVAFEN.server;

import java.util.Iterator;
import java.util.Set;

/**
 * This is used by a transaction to synchronize with the completion of a set of other processes.
 */

final class CompletionCounter implements Waiter {
	private int completedCount = 0;
	private Set waitingSet;
	private Transaction owner;

	/**
	 * Creates a completion counter that will count the completion of
	 * all processes given in the waitingSet.
	 * @param waitingSet Whose completion will be counted
	 * @param owner To be notified upon termination of the waitingSet
	 */
	CompletionCounter(Set waitingSet, Transaction owner) {
		// The caller's set is kept and changed in place: the owner is removed from it here, and it
		// is cleared on completion. Its elements must be Transactions.
		this.waitingSet = waitingSet;
		this.owner = owner;
		// Stop the counter from waiting for itself, if ever given
		for (Iterator iter = this.waitingSet.iterator(); iter.hasNext();) {
			Transaction waiting = (Transaction) iter.next();
			if (waiting != owner)
				waiting.addWaiter(this);
			else
				iter.remove();
		}
	}

	/**
	 * Removes the given completion counter as a waiter from all
	 * the processes in its set to wait for. Should be called when we are
	 * sure that we will never use this counter again (no longer interested in
	 * the result)
	 */
	void detach() {
		// After completion the set is empty, so a later detach removes nothing.
		for (Iterator iter = waitingSet.iterator(); iter.hasNext();) {
			Transaction waiting = (Transaction) iter.next();
			waiting.removeWaiter(this);
		}
	}

	/**
	 * Counts one completed process and notifies the owner once all
	 * processes in the waiting set have completed.
	 */
	@Override
	public synchronized void wakeUp() {
		completedCount++;
		// After the clear the size is 0 while the count is already positive, so the owner is woken
		// at most once. With an empty set no waiter is registered, so the owner is never woken
		// here.
		if (completedCount == waitingSet.size()) {
			owner.wakeUp();
			waitingSet.clear();
		}
	}

	/**
	 * Gets the transaction that owns this completion counter.
	 * @return The transaction
	 */
	@Override
	public final Transaction getTransaction() {
		return owner;
	}
	
	/**
	 * Returns a human-readable version of this object
	 * that may be displayed to users
	 */
	@Override
	public String toString() {
		return waitingSet.toString();
	}
}
